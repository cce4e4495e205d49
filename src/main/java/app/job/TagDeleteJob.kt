package app.job

import android.text.TextUtils
import android.util.Log
import app.api.ApiClient
import app.format.Prefs
import app.util.AppUtils
import k.e.a.a.b
import k.e.a.a.h_2
import k.e.a.a.j_2
import org.json.JSONObject

class TagDeleteJob() : b() {
    override fun a(params: b.b_2): b.c_2 {
        // Load the job extras from the request if they are not cached yet
        if (params.b == null) {
            val request = params.a
            if (j_2.c_2.a(request.a_4) == null && !TextUtils.isEmpty(j_2.c_2.b(request.a_4))) {
                val builder = request.a_4
                builder.p = k.e.a.a.p.f.b.a(j_2.c_2.b(builder))
            }
            params.b = j_2.c_2.a(request.a_4)
            if (params.b == null) {
                params.b = k.e.a.a.p.f.b()
            }
        }
        val value = params.b.a.get("tags_delete_server")
        val tagId: Int = if (value is Int) value else -1
        if (tagId == -1) {
            Log.e("tags_delete_server", "invalid tag id")
            return b.c_2.FAILURE
        }
        val apiClient = ApiClient.getInstance()
        val deleteTag = apiClient.navigationService.deleteTag(Prefs.getUserId(this.a()), 118, "delete", tagId)
        try {
            val response = deleteTag.execute()
            if (response.isSuccessful) {
                val s = AppUtils.getString(response!!.body()!!.byteStream())
                val o = JSONObject(s)
                val status = o.getInt("status")
                if (status == 150) {
                    return b.c_2.SUCCESS
                } else {
                    return b.c_2.RESCHEDULE
                }
            } else {
                return b.c_2.RESCHEDULE
            }
        } catch (e: Exception) {
            Log.e("tags_delete_server", "exception " + e.localizedMessage)
            return b.c_2.RESCHEDULE
        }
    }

    companion object {
        fun scheduleDelete(tagId: Int) {
            Log.i("tags_delete_server", "Jobs cancelled count:" + h_2.a().a("tags_delete_server"))
            val params = k.e.a.a.p.f.b()
            params.a.put("tags_delete_server", tagId)
            val builder = j_2.c_2("tags_delete_server")
            builder.o = j_2.e.CONNECTED
            builder.a(1000L, 180000L)
            builder.i = true
            builder.p = k.e.a.a.p.f.b(params)
            builder.a().f()
        }
    }
}
