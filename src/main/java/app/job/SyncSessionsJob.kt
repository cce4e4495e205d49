/*
 * Downloads the user's sessions once, gives each a state by comparing its progress with its goal,
 * and saves each one locally. A flag in the "lechalPref" preferences records a finished download,
 * so later runs return SUCCESS at once until the flag is cleared. `schedule()` replaces any
 * pending request under its tag.
 */
package app.job

import android.content.Context
import android.util.Log
import app.api.ApiClient
import app.data.LocalDataStore
import app.format.Prefs
import app.route.util.AppUtils
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import java.io.IOException

class SyncSessionsJob : Job() {


    override fun onRunJob(params: Params): Result {
        val prefs = context.getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
        // The flag is set only after a successful, non-empty download, so an empty list or a
        // failed call leaves it false.
        if (prefs.getBoolean("sessions_synchronized_status", false)) {
            return Result.SUCCESS
        } else {
            val dataStore = LocalDataStore(context)
            dataStore.sessions
            val client = ApiClient.getInstance()
            val call = client.fitnessService.getSessions(Prefs.getUserId(context), 114)
            try {
                val response = call.execute()
                val sessions = response.body()
                // A null or empty body also counts as failure: the error body is logged and the
                // job is rescheduled instead of being marked done.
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
                        // Example: a steps target with 800 steps and a goal of 1000 gets state 5,
                        // and 1000 or more gets 4. An unknown target type leaves progress at 0, so
                        // it gets 5 unless the goal is zero or below.
                        session.state = if (progress < session.goalValue.toDouble())
                            5
                        else
                            4
                        val store = LocalDataStore(context)
                        store.saveSession(session)
                    }
                    prefs.edit().putBoolean("sessions_synchronized_status", true).apply()
                    return Result.SUCCESS
                } else {
                    AppUtils.logErrorBody("Sessions sync", response.errorBody())
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(SyncSessionsJob::class.java.simpleName, "IO Exception")
            }

            // Both a failed response and an IOException end here, so the library runs the job
            // again later.
            return Result.RESCHEDULE
        }
    }

    companion object {
        fun schedule() {
            Log.i(SyncSessionsJob::class.java.simpleName, "Jobs cancelled count:" + JobManager.instance().cancelAllForTag("workouts_from_server"))
            // The job runs between one second and three minutes after scheduling, and only while a
            // network connection is available.
            JobRequest.Builder("workouts_from_server")
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setExecutionWindow(1000L, 180000L)
                    .setRequirementsEnforced(true)
                    .build().schedule()
        }
    }
}
