/*
 * Deletes one tag on the server, identified by the id stored in the job's extras under the
 * "tags_delete_server" key. `scheduleDelete` cancels any pending delete for the same id and queues
 * a request that needs a network connection. `onRunJob` reads the id back and calls the delete
 * endpoint. Only a JSON status of 150 counts as done.
 */
package app.job

import android.util.Log
import app.api.ApiClient
import app.format.Prefs
import app.route.util.AppUtils
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import org.json.JSONObject

class TagDeleteJob() : Job() {
    override fun onRunJob(params: Params): Result {
        val tagId: Int = params.extras.getInt("tags_delete_server", -1)
        // A missing id reads as -1 and yields FAILURE, which the library does not retry.
        if (tagId == -1) {
            Log.e("tags_delete_server", "invalid tag id")
            return Result.FAILURE
        }
        val apiClient = ApiClient.getInstance()
        val deleteTag = apiClient.navigationService.deleteTag(Prefs.getUserId(context), 118, "delete", tagId)
        try {
            val response = deleteTag.execute()
            if (response.isSuccessful) {
                val s = AppUtils.readStream(response!!.body()!!.byteStream())
                val o = JSONObject(s)
                val status = o.getInt("status")
                // Any other status, a non-2xx response or an exception returns RESCHEDULE, so the
                // delete is tried again later.
                if (status == 150) {
                    return Result.SUCCESS
                } else {
                    return Result.RESCHEDULE
                }
            } else {
                return Result.RESCHEDULE
            }
        } catch (e: Exception) {
            Log.e("tags_delete_server", "exception " + e.localizedMessage)
            return Result.RESCHEDULE
        }
    }

    companion object {
        fun scheduleDelete(tagId: Int) {
            // Only a pending delete of the same tag is replaced; deletes of other tags still run.
            Log.i("tags_delete_server", "Jobs cancelled count:" + JobManager.instance().getAllJobRequestsForTag("tags_delete_server")
                    .filter { it.extras.getInt("tags_delete_server", -1) == tagId }.count { JobManager.instance().cancel(it.jobId) })
            // The id is stored under the same key that `onRunJob` and the cancel filter above
            // read.
            val params = PersistableBundleCompat()
            params.putInt("tags_delete_server", tagId)
            JobRequest.Builder("tags_delete_server")
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setExecutionWindow(1000L, 180000L)
                    .setRequirementsEnforced(true)
                    .setExtras(PersistableBundleCompat(params))
                    .build().schedule()
        }
    }
}
