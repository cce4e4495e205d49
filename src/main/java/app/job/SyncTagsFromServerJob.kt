/*
 * Downloads the user's tags, parses the JSON body by hand, and turns each entry into a Place. Each
 * Place is marked as synced and as a tag, then saved locally. Places whose name matches "Home" or
 * "Work" through `StringUtils.equalsText` are also made favourites. Any exception while reading or
 * parsing ends the run with RESCHEDULE, so a bad entry stops the loop, while entries saved before
 * it stay stored.
 */
package app.job

import android.util.Log
import app.api.ApiClient
import app.data.LocalDataStore
import app.format.Prefs
import app.sync.StringUtils
import app.route.util.AppUtils
import calvinix.lechal.pod.location_data_models.LatLng
import calvinix.lechal.pod.location_data_models.Place
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import org.json.JSONArray
import org.json.JSONObject

class SyncTagsFromServerJob : Job() {
    override fun onRunJob(params: Params): Result {
        val client = ApiClient.getInstance()
        val tags = client.navigationService.getTags(Prefs.getUserId(context), 115)
        try {
            // The call runs synchronously on the job's thread. A non-2xx response returns
            // RESCHEDULE without reading the body.
            val response = tags!!.execute()
            if (response.isSuccessful) {
                val string = AppUtils.readStream(response!!.body()!!.byteStream())
                val jsonResponse = JSONObject(string)
                // A successful body with no "tags" array saves nothing but still returns SUCCESS.
                if (jsonResponse.has("tags")) {
                    val array: JSONArray = jsonResponse.getJSONArray("tags")
                    val listSize = array.length()
                    for (i in 0 until listSize) {
                        val json = array.getJSONObject(i)
                        val serverId = json.getInt("tagId")
                        val tagName = json.getString("tagName")
                        val locationName = json.getString("")
                        val latLng = json.getString("latlng")
                        // The value is split on commas, and trailing empty parts are dropped. For
                        // "12.5,77.6", latitude is 12.5 and longitude is 77.6. A value with no
                        // comma throws on index 1, and the whole run is rescheduled.
                        val latLngArray = latLng.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val latitude = latLngArray[0].toDouble()
                        val longitude = latLngArray[1].toDouble()
                        val latLng1 = LatLng(latitude, longitude)


                        // The text is split on the "!%!" separator that SyncTagsToServerJob writes
                        // between the real name and the secondary name. Trailing empty parts are
                        // dropped, so "Cafe!%!" yields one part.
                        val locationInfo = locationName.split("!%!".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        if (locationName.contains("")) {
                            val place = Place()
                            // With one part, the id is that name and the secondary name is blank.
                            // With two parts, such as "Cafe" and "Main St", the id is "CafeMain
                            // St" and the secondary name is "Main St". Any parts after the second
                            // are ignored.
                            if (locationInfo.size == 1) {
                                place.placeId = locationInfo[0]
                                place.secondaryName = ""
                            } else {
                                place.placeId = locationInfo[0] + locationInfo[1]
                                place.secondaryName = locationInfo[1]
                            }
                            place.serverId = serverId
                            // Setting isSynced keeps SyncTagsToServerJob from uploading these
                            // places again, because it only sends places whose flag is false.
                            place.isSynced = true
                            place.name = locationInfo[0]
                            place.latLng = latLng1
                            place.mockName = tagName

                            Place.makeTag(place, true)
                            if (StringUtils.equalsText(place.mockName, "Home", true)
                                    || StringUtils.equalsText(place.mockName, "Work", true)) {
                                Place.makeFavourite(place, true)
                            }

                            val dataStore = LocalDataStore(context)
                            dataStore.savePlace(place)
                        }
                    }
                }
                return Result.SUCCESS
            } else {
                return Result.RESCHEDULE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(SyncTagsFromServerJob::class.java.simpleName, "Exception")
        }
        return Result.RESCHEDULE
    }


    companion object {
        fun schedule() {
            Log.i(SyncTagsFromServerJob::class.java.simpleName, "Jobs cancelled count:" + JobManager.instance().cancelAllForTag("tags_from_server"))
            // Pending requests under this tag are cancelled first, so calling this again replaces
            // the waiting download instead of adding a second one.
            JobRequest.Builder("tags_from_server")
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setExecutionWindow(1000L, 180000L)
                    .setRequirementsEnforced(true)
                    .build().schedule()
        }
    }


}
