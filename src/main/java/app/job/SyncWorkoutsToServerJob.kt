/*
 * Uploads each locally stored session whose sync column is 0. Each accepted row is replaced by a
 * copy keyed by the server's sessionId and flagged as synced. All rows are read into a list, and
 * the database is closed before any network call. Sessions linked to a challenge then have their
 * result submitted. The job succeeds only when every pending session was uploaded; otherwise it is
 * rescheduled, and the next run picks up only the rows that are still unsynced.
 */
package app.job

import android.util.Log
import app.api.ApiClient
import app.data.LocalDataStore
import app.format.Prefs
import app.sync.StringListTokenHolder
import app.route.util.AppUtils
import com.google.gson.Gson
import calvinix.lechal.pod.retrofit.response.ResponseValidator
import calvinix.lechal.pod.retrofit.response.Session
import calvinix.lechal.pod.retrofit.response.SessionStatus
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import retrofit2.Call

class SyncWorkoutsToServerJob : Job() {
    override fun onRunJob(params: Params): Result {
        val dataStore = LocalDataStore(context)
        val notSyncedWorkouts = ArrayList<Session>()
        val database = dataStore.openReadableDatabase()
        var syncedWorkoutsCount = 0
        // Selects the rows of SESSION whose sync equals "0". The finally block closes the cursor
        // and the database even if `sessionFromCursor` throws.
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
        val userId = Prefs.getUserId(context)
        for (session in notSyncedWorkouts) {
            val calls: Call<SessionStatus>
            val pathPointsList = session.pathPoints
            val pathPointsStringList = ArrayList<String>()
            // Each point becomes "lat,lng", for example "12.5,77.6". Gson then writes the list as
            // a JSON string array, using the type from StringListTokenHolder.
            for (latLng in pathPointsList) {
                pathPointsStringList.add(latLng.latitude.toString() + "," + latLng.longitude)
            }
            val type = StringListTokenHolder().type
            val pathPoints = Gson().toJson(pathPointsStringList, type)
            calls = service.saveSession(userId, 102, session.name, "",
                    session.targetMode, session.targetType, session.calories.toLong(), session.distance.toLong(),
                    session.duration, session.steps.toLong(),
                    session.progress, session.goalValue.toLong(), pathPoints)
            // A failed call is logged and skipped. It is not counted, so the job ends with
            // RESCHEDULE.
            val response = try {
                calls.execute()
            } catch (e: Exception) {
                Log.e("workouts_to_server", "exception " + e.localizedMessage)
                continue
            }
            if (response.isSuccessful && (response.body() != null) && ResponseValidator.isSuccessStatus(response.body()!!.status)) {
                val store = LocalDataStore(context)
                // `deleteSession` receives the local id, so it must run before the id is
                // overwritten with the server's sessionId.
                store.deleteSession(session.id)
                session.id = response.body()!!.sessionId
                session.setSync(true)
                val localDataStore = LocalDataStore(context)
                localDataStore.saveSession(session)
                syncedWorkoutsCount++
                if (session.challengeID != 0L) {
                    try {
                        service.submitChallengeResult(userId, 119, session.challengeID, session.id, session.state).execute()
                    } catch (e: Exception) {
                        Log.e("workouts_to_server", "exception " + e.localizedMessage)
                    }
                }
            } else {
                AppUtils.logErrorBody("workouts_to_server", response.errorBody())
            }
        }
        Log.i("workouts_to_server", "Workouts synced to server " + syncedWorkoutsCount)
        // Example: with 3 pending and 2 uploaded, the result is RESCHEDULE. With none pending, 0
        // equals 0 and the result is SUCCESS.
        return if (syncedWorkoutsCount == notSyncedWorkouts.size)
            Result.SUCCESS
        else
            Result.RESCHEDULE
    }

    companion object {
        fun schedule() {
            Log.i("workouts_to_server", "Jobs cancelled count:" + JobManager.instance().cancelAllForTag("workouts_to_server"))
            JobRequest.Builder("workouts_to_server")
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setExecutionWindow(1000L, 180000L)
                    .setRequirementsEnforced(true)
                    .build().schedule()
        }
    }
}
