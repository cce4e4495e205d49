/*
 * Maps each tag handed over by the job manager to a new instance of the matching job class,
 * creating a fresh object on every call. An unknown tag returns null, which the job library takes
 * to mean this creator can't build that job.
 */
package app.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * This class is responsible for creating jobs according to the tag provided by the job manager.
 */

public class JobFactory implements JobCreator {
    @Override
    public Job create(String tag) {
        // Each case must match the tag its job is scheduled with; for example
        // job_fcm_token_update_tag is the tag FcmTokenUpdateJob schedules under.
        switch (tag) {
            case "job_fcm_token_update_tag":
                return new FcmTokenUpdateJob();
            case "workouts_from_server":
                return new SyncSessionsJob();
            case "workouts_to_server":
                return new SyncWorkoutsToServerJob();
            case "tags_to_server":
                return new SyncTagsToServerJob();
            case "tags_from_server":
                return new SyncTagsFromServerJob();
            case "tags_delete_server":
                return new TagDeleteJob();
            case "updatePreviousSessions":
                return new UpdatePreviousSessionsJob();
            default:
                return null;

        }
    }
}
