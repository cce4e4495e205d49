package app.job

import android.util.Log
import app.api.ApiClient
import app.data.LocalDataStore
import app.format.Prefs
import app.sync.StringListTokenHolder
import app.util.AppUtils
import com.google.gson.Gson
import calvinix.lechal.pod.retrofit.response.ResponseValidator
import calvinix.lechal.pod.retrofit.response.Session
import calvinix.lechal.pod.retrofit.response.SessionStatus
import k.e.a.a.b
import k.e.a.a.h_2
import k.e.a.a.j_2
import retrofit2.Call

class SyncWorkoutsToServerJob : b() {
    override fun a(params: b.b_2): b.c_2 {
        val dataStore = LocalDataStore(this.a())
        val notSyncedWorkouts = ArrayList<Session>()
        val database = dataStore.openReadableDatabase()
        var syncedWorkoutsCount = 0
        val cursor = database.query("SESSION", null,
                "sync=?", arrayOf(0.toString()), null, null, null)
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.count > 0) {
                do {
                    val session = dataStore.sessionFromCursor(cursor)
                    notSyncedWorkouts.add(session)
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
            database.close()
        }
        Log.i("workouts_to_server", "Workouts to be synced with server " + notSyncedWorkouts.size)
        val client = ApiClient.getInstance()
        val service = client.fitnessService
        val userId = Prefs.getUserId(a())
        for (session in notSyncedWorkouts) {
            val calls: Call<SessionStatus>
            val pathPointsList = session.pathPoints
            val pathPointsStringList = ArrayList<String>()
            for (latLng in pathPointsList) {
                pathPointsStringList.add(latLng.latitude.toString() + "," + latLng.longitude)
            }
            val type = StringListTokenHolder().type
            val pathPoints = Gson().toJson(pathPointsStringList, type)
            calls = service.saveSession(userId, 102, session.name, "",
                    session.targetMode, session.targetType, session.calories.toInt(), session.distance,
                    session.duration, session.steps,
                    session.progress, session.goalValue.toInt(), pathPoints)
            val response = calls.execute()
            if (response.isSuccessful && (response.body() != null) && ResponseValidator.isSuccessStatus(response.body()!!.status)) {
                val store = LocalDataStore(a())
                store.deleteSession(session.id)
                session.id = response.body()!!.sessionId
                session.setSync(true)
                val localDataStore = LocalDataStore(a())
                localDataStore.saveSession(session)
                syncedWorkoutsCount++
                if (session.challengeID != 0L) {
                    service.submitChallengeResult(userId, 119, session.challengeID, session.id, session.state).execute()
                }
            } else {
                AppUtils.logErrorBody("workouts_to_server", response.errorBody())
            }
        }
        Log.i("workouts_to_server", "Workouts synced to server " + syncedWorkoutsCount)
        return if (syncedWorkoutsCount == notSyncedWorkouts.size)
            b.c_2.SUCCESS
        else
            b.c_2.RESCHEDULE
    }

    companion object {
        fun schedule() {
            Log.i("workouts_to_server", "Jobs cancelled count:" + h_2.a().a("workouts_to_server"))
            val builder = j_2.c_2("workouts_to_server")
            builder.o = j_2.e.CONNECTED
            builder.a(1000L, 180000L)
            builder.i = true
            builder.a().f()
        }
    }
}
