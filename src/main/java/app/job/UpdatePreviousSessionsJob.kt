package app.job

import android.content.Context
import android.util.Log
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest

class UpdatePreviousSessionsJob() : Job() {

    // Sessions stored by the first schema version are fetched again: SyncSessionsJob runs once
    // more when its synchronized flag is cleared.
    override fun onRunJob(params: Params): Result {
        context.getSharedPreferences("lechalPref", Context.MODE_PRIVATE).edit()
                .putBoolean("sessions_synchronized_status", false).apply()
        SyncSessionsJob.schedule()
        return Result.SUCCESS
    }

    companion object {
        fun schedule() {
            Log.i("updatePreviousSessions", "Jobs cancelled count:" + JobManager.instance().cancelAllForTag("updatePreviousSessions"))
            JobRequest.Builder("updatePreviousSessions")
                    .startNow()
                    .build().schedule()
        }
    }
}
