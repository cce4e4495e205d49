package app.job

import android.util.Log
import app.api.ApiClient
import app.data.LocalDataStore
import app.format.Prefs
import app.util.AppUtils
import k.e.a.a.b
import k.e.a.a.h_2
import k.e.a.a.j_2
import org.json.JSONObject
import p.e0
import retrofit2.Call

class SyncTagsToServerJob : b() {
    override fun a(params: b.b_2): b.c_2 {

        val dataStore = LocalDataStore(this.a())
        val places = dataStore.tags
        val client = ApiClient.getInstance()
        val service = client.navigationService
        val userId = Prefs.getUserId(a())
        for (place in places) {
            if (!place.isSynced) {
                var call: Call<e0>? = null
                val latLng = place.latLng
                val lat = latLng.latitude
                val lng = latLng.longitude
                call = service.saveTag(userId, 105, place.realName + "!%!" + place.secondaryName, "" + lat + " , " + lng, 2, place.name)
                try {
                    val response = call!!.execute()
                    if (response.isSuccessful) {
                        val string = AppUtils.getString(response!!.body()!!.byteStream())
                        val json = JSONObject(string)
                        val status = json.getInt("status")
                        if (status == 150) {
                            place.isSynced = true
                            place.serverId = json.getInt("tagId")
                            val store = LocalDataStore(a())
                            store.savePlace(place)
                            Log.i("tags_to_server", "Tag updated to server")
                        }
                    }
                } catch (e: Exception) {
                    return b.c_2.RESCHEDULE
                }

            }
        }

        return b.c_2.SUCCESS
    }

    companion object {

        fun schedule() {
            Log.i("tags_to_server", "Jobs cancelled count:" + h_2.a().a("tags_to_server"))
            val builder = j_2.c_2("tags_to_server")
            builder.o = j_2.e.CONNECTED
            builder.a(1000L, 180000L)
            builder.i = true
            builder.a().f()
        }
    }


}
