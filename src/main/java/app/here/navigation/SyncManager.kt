/*
 * Keeps the fitness feed, firmware version and Google Fit permission request as LiveData for the
 * UI, using services taken from the app's Dagger component in init. Feed loading passes this class
 * as the Retrofit callback, so the feed result arrives in its own onResponse and onFailure. Google
 * Fit syncing is gated twice: startGoogleSync registers a local broadcast receiver, but the
 * receiver acts only after syncEnabled turns true. That happens when checkFitPermissions finds
 * write access, or when onPermissionGranted runs after the UI has requested the options posted to
 * permissionLiveData. stopSync(true) cancels pending calls and unregisters the receiver.
 */
package app.here.navigation

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.data.AppDatabaseHelper
import app.di.DaggerAppComponent
import app.format.AppUtils
import app.format.Prefs
import app.sync.StringUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.SessionInsertRequest
import calvinix.lechal.pod.LechalApplication
import calvinix.lechal.pod.MainActivity
import calvinix.lechal.pod.retrofit.FitnessService
import calvinix.lechal.pod.retrofit.LechalService
import calvinix.lechal.pod.retrofit.response.Acknowledgement
import calvinix.lechal.pod.retrofit.response.FitnessFeed
import calvinix.lechal.pod.retrofit.response.ResponseValidator
import calvinix.lechal.pod.retrofit.response.Session
import calvinix.lechal.pod.server_models.FirmwareResponse
import calvinix.lechal.pod.server_models.Version
import com.evernote.android.job.JobManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

/**
 * Log tag for this file; each of the other files declares its own private copy with the same
 * value.
 */
private const val TAG = "LechalViewModel"

/**
 * Serves as the Retrofit callback for feed requests only; clear requests use their own anonymous
 * callback.
 */
class SyncManager(application: Application) : AndroidViewModel(application), Callback<List<FitnessFeed>> {
    private val firmwareLiveData = MutableLiveData<Version>()
    private val feedLiveData = MutableLiveData<List<FitnessFeed>>()
    /**
     * Only false is posted here, when the clear request fails in transport.
     */
    private val clearLiveData = MutableLiveData<Boolean>()
    /**
     * Carries the FitnessOptions that the UI must request when the last signed-in account lacks
     * write access.
     */
    private val permissionLiveData = MutableLiveData<FitnessOptions>()

    // Inserts sessions broadcast by the app into Google Fit while sync is enabled
    private val syncReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Both the action name and syncEnabled must match, so sessions broadcast before permission
        // is confirmed are dropped, not queued.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (getSyncAction() == action && syncEnabled) {
                // The intent can't be null here: its action equalled the non-null sync action
                // string.
                val session = intent!!.getParcelableExtra<Session>("session")

                if (session != null) {
                    val sessionInsertRequest: SessionInsertRequest = StringUtils.buildSessionInsertRequest(context, session)
                    // syncEnabled is set only after a permission check on this same last signed-in
                    // account.
                    val account = GoogleSignIn.getLastSignedInAccount(context!!)!!

                    // The insert runs asynchronously; its outcome is only logged by the shared
                    // listener singletons and never reaches the UI.
                    Fitness.getSessionsClient(context, account)
                        .insertSession(sessionInsertRequest)
                        .addOnSuccessListener(SuccessLogger.instance)
                        .addOnFailureListener(FailureLogger.instance)
                }
            }
        }
    }

    /**
     * Kept so stopSync can cancel the latest request; each clearFeed or loadFeed call overwrites
     * its field.
     */
    private var clearCall: Call<Acknowledgement>? = null
    private var feedCall: Call<List<FitnessFeed>>? = null
    /**
     * Set true only by onPermissionGranted and false by the disabled-preference branches; read by
     * the receiver.
     */
    private var syncEnabled: Boolean = false

    private val fitnessService: FitnessService
    private val lechalService: LechalService

    /**
     * A false argument makes this a no-op. Cancelling is null-safe if no call was started, and
     * syncEnabled is left unchanged.
     */
    fun stopSync(stop : Boolean) {
        if (!stop) return
        clearCall?.cancel()
        feedCall?.cancel()
        LocalBroadcastManager.getInstance(getApplication<Application>()).unregisterReceiver(syncReceiver)
    }

    init {
        // The ViewModel must be created with a LechalApplication whose component is the generated
        // DaggerAppComponent.
        val appComponent = (application as LechalApplication).appComponent as DaggerAppComponent
        fitnessService = appComponent.fitnessService.get()
        lechalService = appComponent.lechalService.get()
    }

    /**
     * Registers the receiver before reading the preference, so with sync off the receiver stays
     * registered but drops every broadcast.
     */
    fun startGoogleSync(activity: MainActivity) {
        val filter = IntentFilter(getSyncAction())
        LocalBroadcastManager.getInstance(getApplication<Application>()).registerReceiver(syncReceiver, filter)
        val googleSyncEnabled = Prefs.isGoogleFitSyncEnabled(getApplication<Application>())
        Log.i(TAG, "Google Sync is enabled: $googleSyncEnabled")
        if (googleSyncEnabled) {
            checkFitPermissions(activity)
        } else {
            syncEnabled = false
        }
    }

    /**
     * Re-reads the preference. When it is off, besides clearing syncEnabled, it calls disableFit
     * for the last signed-in account, which startGoogleSync never does.
     */
    fun onGoogleSyncResult(activity: MainActivity) {
        val googleSyncEnabled = Prefs.isGoogleFitSyncEnabled(getApplication<Application>())
        Log.i(TAG, "Google Sync onActivityResult is enabled: $googleSyncEnabled")
        if (googleSyncEnabled) {
            checkFitPermissions(activity)
        } else {
            syncEnabled = false
            val account = GoogleSignIn.getLastSignedInAccount(activity)
            if (account != null) Fitness.getConfigClient(activity, account).disableFit()
        }
    }

    fun clearFeed() {
        clearCall = fitnessService.clearFitnessFeed(Prefs.getUserId(getApplication<Application>()), 116)
        clearCall?.enqueue(object : Callback<Acknowledgement> {
            override fun onFailure(call: Call<Acknowledgement>, t: Throwable) {
                // Only transport failures post false; a server reply without a success status
                // shows a toast and leaves clearLiveData untouched.
                clearLiveData.postValue(false)
                Toast.makeText(getApplication<Application>(), "Cannot clear feed. Try later.${t.message}", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<Acknowledgement>, response: Response<Acknowledgement>) {
                // Success needs all three checks: a 2xx code, a non-null body, and a status that
                // ResponseValidator accepts.
                if (response.isSuccessful && response.body() != null
                    && ResponseValidator.isSuccessStatus(response.body()!!.status)
                ) {
                    // A confirmed clear replaces the shown feed with an empty list instead of
                    // reloading it.
                    feedLiveData.postValue(ArrayList())
                } else {
                    Toast.makeText(getApplication<Application>(), "Please try later", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * The result comes back to this class's onResponse or onFailure because this is passed as the
     * callback.
     */
    fun loadFeed() {
        val userId = Prefs.getUserId(getApplication<Application>())
        feedCall = fitnessService.getFitnessFeed(userId, 110)
        feedCall?.enqueue(this)
    }

    fun getFeedLiveData(): MutableLiveData<List<FitnessFeed>> {
        return feedLiveData
    }

    fun getClearLiveData(): MutableLiveData<Boolean> {
        return clearLiveData
    }

    fun getPermissionLiveData(): MutableLiveData<FitnessOptions> {
        return permissionLiveData
    }

    fun getFirmwareLiveData(): MutableLiveData<Version> {
        return firmwareLiveData
    }

    fun clearLocalData() {
        JobManager.instance().cancelAll()
        // The helper is opened and closed within this call. The rows are deleted but the table
        // schemas remain.
        AppDatabaseHelper(getApplication<Application>()).writableDatabase.run {
            execSQL("DELETE FROM SESSION")
            execSQL("DELETE FROM Challenge")
            execSQL("DELETE FROM Fitness")
            execSQL("DELETE FROM HourlyFitness")
            execSQL("DELETE FROM Tags")
            execSQL("DELETE FROM Trail")
            close()
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        getApplication<Application>().getSharedPreferences("lechalPref", Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * Called by checkFitPermissions when access exists, or by the UI after the user grants the
     * requested options; it is the only place that enables sync.
     */
    fun onPermissionGranted() {
        Log.i(TAG, "Google Sign In has permission")
        syncEnabled = true
    }

    /**
     * feedLiveData keeps its previous value; only a toast reports the failure.
     */
    override fun onFailure(call: Call<List<FitnessFeed>>, t: Throwable) {
        Toast.makeText(getApplication<Application>(),
            "Cannot load Fitness feed.${t.message}", Toast.LENGTH_LONG).show()
    }

    /**
     * A non-2xx reply is ignored silently, while a 2xx reply with no body posts null to observers.
     */
    override fun onResponse(call: Call<List<FitnessFeed>>, response: Response<List<FitnessFeed>>) {
        if (response.isSuccessful) {
            feedLiveData.postValue(response.body())
        }
    }

    /**
     * Checks only write access to TYPE_ACTIVITY_SEGMENT. If access is granted, sync turns on at
     * once; otherwise sync stays off until onPermissionGranted runs.
     */
    fun checkFitPermissions(activity: MainActivity?) {
        val component = FitnessOptions.builder().addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE).build()
        if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(activity), component)) {
            onPermissionGranted()
        } else {
            //If the permissions are not provided, requests for google fit permissions.
            permissionLiveData.postValue(component)
        }
    }

    /**
     * The endpoint is chosen by AppUtils.isNotPm on the MAC id. The version is posted only when
     * the status matches the expected code; other statuses are dropped and errors go to
     * ErrorLogger.
     */
    fun loadFirmware(deviceMacId: String?) {
        val api: Observable<FirmwareResponse>
        if (AppUtils.isNotPm(deviceMacId)) {
            api = lechalService.getFirmwareVersion(Prefs.getUserId(getApplication<Application>()), 102)
        } else {
            api = lechalService.getPremiumVersion(Prefs.getUserId(getApplication<Application>()), 102)
        }
        api
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<FirmwareResponse> {
                if (it.status.contentEquals("150")) {
                    firmwareLiveData.postValue(it.result)
                }
            }, ErrorLogger.instance)
    }

    companion object {
        @JvmStatic
        fun getSyncAction(): String {
            return "syncSessionToGoogleFit"
        }
    }

}
