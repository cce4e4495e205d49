package app.job

import android.content.Context
import android.util.Log
import app.api.ApiClient
import app.data.LocalDataStore
import app.format.Prefs
import app.util.AppUtils
import k.e.a.a.b
import k.e.a.a.h_2
import k.e.a.a.j_2
import java.io.IOException

class SyncSessionsJob : b() {


    override fun a(params: b.b_2): b.c_2 {
        val prefs = a()!!.getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
        if (prefs.getBoolean("sessions_synchronized_status", false)) {
            return b.c_2.SUCCESS
        } else {
            val dataStore = LocalDataStore(this.a())
            dataStore.sessions
            val client = ApiClient.getInstance()
            val call = client.fitnessService.getSessions(Prefs.getUserId(a()), 114)
            try {
                val response = call.execute()
                val sessions = response.body()
                if (response.isSuccessful && (sessions != null) && sessions.size > 0) {
                    for (session in sessions) {
                        // Target type: 0 calories, 1 steps, 2 distance
                        var progress = 0.0
                        when (session.targetType) {
                            0
                            -> progress = session.calories.toDouble()
                            1
                            -> progress = session.steps.toDouble()
                            2
                            -> progress = session.distance.toDouble()
                        }
                        session.state = if (progress < session.goalValue.toDouble())
                            5
                        else
                            4
                        val store = LocalDataStore(a())
                        store.saveSession(session)
                    }
                    prefs.edit().putBoolean("sessions_synchronized_status", true).apply()
                    return b.c_2.SUCCESS
                } else {
                    AppUtils.logErrorBody("Sessions sync", response.errorBody())
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(SyncSessionsJob::class.java.simpleName, "IO Exception")
            }

            return b.c_2.RESCHEDULE
        }
    }

    companion object {
        fun schedule() {
            Log.i(SyncSessionsJob::class.java.simpleName, "Jobs cancelled count:" + h_2.a().a("workouts_from_server"))
            val builder = j_2.c_2("workouts_from_server")
            builder.o = j_2.e.CONNECTED
            builder.a(1000L, 180000L)
            builder.i = true
            builder.a().f()
        }
    }
}
