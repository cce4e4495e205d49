/*
 * Loads profile data from the local database and the server, and publishes it through LiveData for
 * observers to read. Each public method starts one asynchronous Retrofit request, and a matching
 * callback property either posts the result or shows a toast and logs the failure. The step total
 * is the only state shared between calls. loadTotalSteps resets totalSteps and sums local rows
 * into it, and stepsCallback may raise it from the server before splitting it into digits. All
 * results go out with postValue, so the methods can be called from any thread.
 */
package app.here.navigation

import android.app.Application
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.data.AppDatabaseHelper
import app.di.DaggerAppComponent
import app.format.Prefs
import app.route.util.AppUtils
import com.google.gson.Gson
import calvinix.lechal.pod.LechalApplication
import calvinix.lechal.pod.ProfileAchievements
import calvinix.lechal.pod.beans.Achievement
import calvinix.lechal.pod.retrofit.LechalService
import calvinix.lechal.pod.retrofit.response.Acknowledgement
import calvinix.lechal.pod.retrofit.response.FitnessData
import calvinix.lechal.pod.retrofit.response.ResponseValidator
import calvinix.lechal.pod.retrofit.response.TotalFitnessData
import calvinix.lechal.pod.server_models.Friends
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AchievementsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the list from a successful achievements response, posted as it stands.
     */
    val achievements = MutableLiveData<List<Achievement>>()
    /**
     * Receives 1 only after the server confirms the clear, and nothing is posted when the clear
     * fails.
     */
    val cleared = MutableLiveData<Int>()
    var stepCount = MutableLiveData<Int>()
    val digits = MutableLiveData<IntArray>()
    /**
     * Running total shared by loadTotalSteps and stepsCallback, and set back to zero at the start
     * of each load.
     */
    var totalSteps: Long = 0
    /**
     * Hold the latest call of each request; every fetch overwrites the previous reference.
     */
    private var achievementsCall: Call<MutableList<Achievement>>? = null
    private var totalFitnessCall: Call<TotalFitnessData>? = null

    init {
        // The cast throws unless the application is a LechalApplication.
        val lechalApplication = application as LechalApplication
        val apiService: LechalService =
                (lechalApplication.appComponent as DaggerAppComponent).lechalService.get()
    }

    // Stores the digits least significant first in a fixed array of six
    private fun splitStepsIntoDigits(totalSteps: Long) {
        var steps = totalSteps
        val digits = IntArray(6)
        var i = 0
        var digit: Int
        // For 4728 the loop fills [8, 2, 7, 4, 0, 0], and zero leaves six zeros. Above 999999 only
        // the six lowest digits are kept.
        while (steps > 0 && i < digits.size) {
            digit = steps.toInt() % 10
            println(digit)
            digits[i] = digit
            i++
            steps = (steps.toInt() / 10).toLong()
        }
        // The digit array is published with postValue, the same call used for the other LiveData
        // values here.
        this.digits.postValue(digits)
    }

    fun clearAchievements() {
        // The user id is read from Prefs on every call, so the clear targets whichever user is
        // stored at that moment.
        ApiClient.getInstance().fitnessService.clearAchievements(Prefs.getUserId(getApplication<Application>()), 112).enqueue(clearCallback)
    }

    private val clearCallback = object : Callback<Acknowledgement> {
        override fun onFailure(call: Call<Acknowledgement>, t: Throwable) {
            Toast.makeText(getApplication<Application>(), "Cannot clear Achievements...${t.message}", Toast.LENGTH_LONG).show()
            AppUtils.logFailure("Clear Achievements", t)
        }

        override fun onResponse(call: Call<Acknowledgement>, response: Response<Acknowledgement>) {
            // All three checks must pass: HTTP success, a body, and a success status inside that
            // body. Any other outcome falls through to the toast and log below.
            if (response.isSuccessful && response.body() != null) {
                val ack = response.body() as Acknowledgement
                if (ResponseValidator.isSuccessStatus(ack.status)) {
                    cleared.postValue(1)
                    return
                }
            }
            Toast.makeText(getApplication<Application>(), "Please try later", Toast.LENGTH_SHORT).show()
            AppUtils.logErrorBody("Clear Achievements", response.errorBody())
        }
    }

    fun loadTotalSteps() {
        // Reset first so that repeated loads do not add onto an earlier total.
        totalSteps = 0
        var allFitness: MutableList<FitnessData> = ArrayList()

        val dbHelper = AppDatabaseHelper(getApplication<Application>())
        val db = dbHelper.readableDatabase
        // Every row is read and only its json column is used, so the ordering has no effect on the
        // sum.
        val cursor = db.query("Fitness", null, null, null, null, null, "updated DESC")
        if (cursor != null) {
            try {
                // An empty table skips the loop and leaves the total at zero.
                if (cursor.moveToFirst() && cursor.count > 0) {
                    do {
                        var jsonPropertyData = cursor.getString(cursor.getColumnIndex("json"))
                        allFitness.add(Gson().fromJson(jsonPropertyData, FitnessData::class.java))
                    } while (cursor.moveToNext())
                }
            } finally {
                // Closing in finally releases the cursor and the database even if a row fails to
                // parse.
                cursor.close()
                db.close()
            }
        } else {
            db.close()
        }
        // The steps of all rows are added up into the shared totalSteps field.
        for(fitnessData in allFitness){
            totalSteps += fitnessData.steps
        }
        Log.i(ProfileAchievements::class.java.simpleName,"Total steps from local db ${totalSteps}")
        // When offline, the digits are published from the local sum at once. The server request
        // below is still made, and its failure callback publishes the same sum again.
        if(!AppUtils.isNetworkConnected(this.getApplication<Application>())){
            splitStepsIntoDigits(totalSteps)
        }
        totalFitnessCall = ApiClient.getInstance().fitnessService
                .getTotalFitnessData(Prefs.getUserId(getApplication<Application>()), 105)
        totalFitnessCall!!.enqueue(stepsCallback)
    }

    private val stepsCallback = object : Callback<TotalFitnessData> {
        override fun onFailure(call: Call<TotalFitnessData>, t: Throwable) {
            Toast.makeText(getApplication<Application>(), "Cannot load steps.${t.message}", Toast.LENGTH_LONG).show()
            // A network failure falls back to the local sum already computed in loadTotalSteps.
            splitStepsIntoDigits(totalSteps)
            AppUtils.logFailure(ProfileAchievements::class.java.simpleName, t)
        }

        override fun onResponse(call: Call<TotalFitnessData>, response: Response<TotalFitnessData>) {
            if (response.isSuccessful && response.body() != null) {
               var ftd = response.body()!!
                var  stepsFromServer = ftd.steps
                // The larger of the local and server totals wins. Local 5000 against a server
                // value of 4800 stays 5000, and against 6200 it becomes 6200.
                if (stepsFromServer > totalSteps) {
                    totalSteps = ftd.steps
                    Log.i(ProfileAchievements::class.java.simpleName,"Total steps from server ${totalSteps}")
                }
                splitStepsIntoDigits(totalSteps)
            } else {
                Toast.makeText(getApplication<Application>(), "Please try later", Toast.LENGTH_SHORT).show()
                AppUtils.logErrorBody(ProfileAchievements::class.java.simpleName, response.errorBody())
            }
        }
    }

    // The friends count goes out through stepCount, which the profile screen shows as its friends
    // count.
    fun loadFriendsCount() {
        ApiClient.getInstance().lechalService.getFriends(Prefs.getUserId(getApplication<Application>()), "105").enqueue(friendsCallback)
    }

    private val friendsCallback = object : Callback<Array<Friends>> {
        override fun onFailure(call: Call<Array<Friends>>, t: Throwable) {
            AppUtils.logFailure(ProfileAchievements::class.java.simpleName, t)
        }

        override fun onResponse(call: Call<Array<Friends>>, response: Response<Array<Friends>>) {
            if (response.isSuccessful && response.body() != null) {
                // Only the number of friends returned is published, not their contents.
                stepCount.postValue(response.body()!!.size)
            } else {
                AppUtils.logErrorBody(ProfileAchievements::class.java.simpleName, response.errorBody())
            }
        }
    }

    fun fetchAchievements() {
        achievementsCall = ApiClient.getInstance().fitnessService.getAchievements(Prefs.getUserId(getApplication<Application>()), 109)
        achievementsCall!!.enqueue(achievementsCallback)
    }

    private val achievementsCallback = object : Callback<MutableList<Achievement>> {
        override fun onFailure(call: Call<MutableList<Achievement>>, t: Throwable) {
            Toast.makeText(getApplication<Application>(), "Cannot load Achievements...${t.message}", Toast.LENGTH_SHORT).show()
            AppUtils.logFailure(ProfileAchievements::class.java.simpleName, t)
        }

        override fun onResponse(call: Call<MutableList<Achievement>>, response: Response<MutableList<Achievement>>) {
            // Success posts the body unchanged, and other status codes put the error body into the
            // toast.
            if (response.isSuccessful) {
                achievements.postValue(response.body())
            } else {
                Toast.makeText(getApplication<Application>(), "Please try later...${response.errorBody()}", Toast.LENGTH_SHORT).show()
                AppUtils.logErrorBody(ProfileAchievements::class.java.simpleName, response.errorBody())
            }
        }
    }
}
