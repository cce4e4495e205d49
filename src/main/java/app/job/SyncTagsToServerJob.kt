/*
 * Uploads each locally stored tag whose synced flag is false, using one blocking call per place.
 * When the JSON reply carries status 150, the place is marked synced, given the server's tagId and
 * saved again. The location is sent as realName and secondaryName joined by "!%!", the form that
 * SyncTagsFromServerJob splits apart.
 */
package app.job

import android.util.Log
import app.api.ApiClient
import app.data.LocalDataStore
import app.format.Prefs
import app.route.util.AppUtils
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import org.json.JSONObject
import okhttp3.ResponseBody
import retrofit2.Call

class SyncTagsToServerJob : Job() {
    override fun onRunJob(params: Params): Result {

        val dataStore = LocalDataStore(context)
        val places = dataStore.tags
        val client = ApiClient.getInstance()
        val service = client.navigationService
        val userId = Prefs.getUserId(context)
        for (place in places) {
            if (!place.isSynced) {
                var call: Call<ResponseBody>? = null
                val latLng = place.latLng
                val lat = latLng.latitude
                val lng = latLng.longitude
                // Coordinates are sent as "lat , lng" with spaces around the comma, for example
                // "12.5 , 77.6".
                call = service.saveTag(userId, 105, place.realName + "!%!" + place.secondaryName, "" + lat + " , " + lng, 2, place.getName())
                try {
                    val response = call!!.execute()
                    if (response.isSuccessful) {
                        val string = AppUtils.readStream(response!!.body()!!.byteStream())
                        val json = JSONObject(string)
                        val status = json.getInt("status")
                        // Any other status, or a non-2xx response, leaves the place unsynced. The
                        // loop still continues, and the run can still return SUCCESS.
                        if (status == 150) {
                            place.isSynced = true
                            place.serverId = json.getInt("tagId")
                            val store = LocalDataStore(context)
                            store.savePlace(place)
                            Log.i("tags_to_server", "Tag updated to server")
                        }
                    }
                } catch (e: Exception) {
                    // The first exception stops the loop. Places already saved keep their synced
                    // state, and the rest wait for the rescheduled run.
                    return Result.RESCHEDULE
                }

            }
        }

        return Result.SUCCESS
    }

    companion object {

        fun schedule() {
            Log.i("tags_to_server", "Jobs cancelled count:" + JobManager.instance().cancelAllForTag("tags_to_server"))
            JobRequest.Builder("tags_to_server")
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setExecutionWindow(1000L, 180000L)
                    .setRequirementsEnforced(true)
                    .build().schedule()
        }
    }


}
