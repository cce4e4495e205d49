/*
 * Runs a map navigation screen: it follows the device position, looks up the place at that
 * position, plans routes with the HERE router, and runs turn-by-turn guidance with voice, audio
 * focus and a foreground service. Position fixes go to onPositionUpdated, which starts a place
 * search; the result comes back in onCompleted and fills currentPlace and selectedPlace. A chosen
 * destination goes through calculateRoute2 to onCalculateRouteFinished. From there the flow goes
 * either to the ROUTES screen or, when resumeNavigationPending is set, through
 * prepareBackgroundNavigation and the prefetch callback into startNavigation. All methods share
 * destinationPlace, routes, routeIndex, transportMode and the screenState LiveData, and most of
 * them branch on the current screen. startLocationUpdates must run before any routing, because
 * routing reads currentPosition with a non-null assertion.
 */
package app.here.navigation

import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.ui.NavigationScreen
import app.ui.VoiceGuidance
import com.calvinix.lechalapp.R
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPosition
import com.here.android.mpa.common.MapEngine
import com.here.android.mpa.common.PositioningManager
import com.here.android.mpa.guidance.AudioPlayerDelegate
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.guidance.VoiceCatalog
import com.here.android.mpa.prefetcher.MapDataPrefetcher
import com.here.android.mpa.routing.CoreRouter
import com.here.android.mpa.routing.Route
import com.here.android.mpa.routing.RouteOptions
import com.here.android.mpa.routing.RoutePlan
import com.here.android.mpa.routing.RouteResult
import com.here.android.mpa.routing.RouteWaypoint
import com.here.android.mpa.routing.RoutingError
import com.here.android.mpa.search.AroundRequest
import com.here.android.mpa.search.DiscoveryResult
import com.here.android.mpa.search.DiscoveryResultPage
import com.here.android.mpa.search.ErrorCode
import com.here.android.mpa.search.HereRequest
import com.here.android.mpa.search.PlaceLink
import com.here.android.mpa.search.ResultListener
import com.elnevia.sdk.android.W3wAlreadyInitedException
import calvinix.lechal.pod.LechalApplication
import calvinix.lechal.pod.location_data_models.Place
import calvinix.lechal.pod.service.NavigationForegroundService
import app.accessibility.command.AccessibilityNavigationCommand
import app.data.LocalDataStore
import app.format.Prefs
import app.job.SyncTagsToServerJob
import app.route.util.HereConstants
import app.sync.StringUtils
import io.reactivex.Completable
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The ViewModel is itself the listener for position fixes, search results, w3w setup, route
 * results, map prefetch and text-to-speech start-up. Every asynchronous result therefore lands
 * here and updates the same fields.
 */
class HereMapViewModel(application: Application) : AndroidViewModel(application), PositioningManager.OnPositionChangedListener,
    ResultListener<DiscoveryResultPage>, k.n.e.a.W3wSetupListener, CoreRouter.Listener, MapDataPrefetcher.Listener,
    TextToSpeech.OnInitListener {

    /**
     * startNavigation creates these four listeners and registers them with NavigationManager only
     * through WeakReferences. These fields hold the strong references that keep them alive.
     * stopNavigation unregisters them and sets them to null.
     */
    var navigationEventListener: NavigationManager.NavigationManagerEventListener? = null
    var rerouteListener: NavigationManager.RerouteListener? = null
    var trafficRerouteListener: NavigationManager.TrafficRerouteListener? = null
    var newInstructionListener: NavigationManager.NewInstructionEventListener? = null
    /**
     * Set in startLocationUpdates only when no voice id is stored, just before the voice catalog
     * download starts.
     */
    var voiceDownloadListener: VoiceCatalog.OnDownloadDoneListener? = null
    var voiceLoadListener: VoiceCatalog.OnDownloadDoneListener? = null
    /**
     * Both are set in startNavigation and used by stopNavigation to give up focus. The request
     * object exists only on API 26 and above; older versions use the listener on its own.
     */
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    var voicePlayerDelegate: AudioPlayerDelegate? = null

    /**
     * The place to route to. On the SET_HOME and SET_WORK screens it also holds the place being
     * labelled. Back navigation and the end of navigation set it to null.
     */
    private var destinationPlace: Place? = null
    /**
     * An intermediate stop. routeViaPlace sets it to null when it replans, and
     * startViaRouteFromIntent uses it as the middle waypoint.
     */
    private var viaPlace: Place? = null
    /**
     * Results of the last route calculation, in router order, and routeIndex selects one. They are
     * dropped once navigation starts or when going back from ROUTES, so startNavigation cannot be
     * called twice on the same result.
     */
    private var routes: List<Route>? = null
    private var currentRoute: Route? = null
    private var routeIndex: Int = 0
    /**
     * Computed from the chosen route when navigation starts and passed on as
     * VoiceGuidance.alternateOrder.
     */
    private var routeValid: Boolean = false

    /**
     * startNavigation and the position-based place search only proceed while this is 0. Other code
     * sets it through setW3wInitState.
     */
    private var w3wInitState = 0
    /**
     * While true, position updates start no place search. suspendSearch sets it and enableSearch
     * clears it.
     */
    private var searchSuppressed = false
    private var w3wService: k.n.e.a.W3wService? = null
    /**
     * True while replanning during a trip. calculateRoute2 then asks for one route instead of
     * three, and onCalculateRouteFinished goes straight to prefetch or startNavigation instead of
     * showing ROUTES. startNavigation resets it.
     */
    private var resumeNavigationPending = false
    /**
     * Non-null while a place search is in flight, which stops each new fix from starting another
     * search. onCompleted sets it back to null.
     */
    private var pendingSearchRequest: HereRequest? = null

    private var textToSpeech: TextToSpeech? = null
    /**
     * PEDESTRIAN until a route is planned. It then comes from the distance check in
     * calculateRouteToDestination or from setTransportModeFromIntent, and it decides both the
     * route type and how VoiceGuidance treats position updates.
     */
    private var transportMode: RouteOptions.TransportMode = RouteOptions.TransportMode.PEDESTRIAN

    /**
     * Most methods read this value and return early when it is null. All changes go through
     * postValue, so a read straight after a post still sees the old screen.
     */
    var screenState = MutableLiveData<NavigationScreen>()
    var currentPosition = MutableLiveData<GeoPosition>()
    val currentPlace = MutableLiveData<Place>()
    val selectedPlace = MutableLiveData<Place>()
    val locationMocked = MutableLiveData<Boolean>()
    var messageCode = MutableLiveData<Int>()
    val editingLocation = MutableLiveData<Boolean>()
    val avoidanceEnabled = MutableLiveData<Boolean>()
    val voiceEnabled = MutableLiveData<Boolean>()
    val statusMessage = MutableLiveData<String>()
    /**
     * Posted true when a route is ready for background navigation but no restart is pending.
     */
    val prefetchReady = MutableLiveData<Boolean>()

    /**
     * navigateBack posts 1 to homeAction on the two home screens; endNavigationDelayed posts null
     * to menuAction.
     */
    var homeAction = MutableLiveData<Int>()
    var extrasLiveData = MutableLiveData<Bundle>()
    var menuAction = MutableLiveData<Int>()

    /**
     * locationMocked must be set here, because startLocationUpdates and onPositionUpdated read it
     * with a non-null assertion.
     */
    init {
        screenState.value = NavigationScreen.HOME
        locationMocked.value = Prefs.isLocationMocked(getApplication())

        // The setup takes three raw resources and this object as its callback. onReady and
        // onFailed below receive either the ready service or an IOException. If setup fails,
        // only a log entry is written, so w3wService stays null and getW3wAddress returns an empty
        // string.
        try {
            val factory = k.n.e.a.W3wSetup(getApplication(), R.raw.w3w_master, R.raw.w3w_ybuckets, R.raw.w3w_en_words,
                this)
            factory.addEnglish()

            if (factory.started)
                throw W3wAlreadyInitedException("This factory has already called the init() method. Please instance a new one.")
            factory.started = true
            k.n.e.a.W3wSetupTask(factory).execute()
        } catch (e: W3wAlreadyInitedException) {
            Log.e("HereMapViewModel", "Failed to init w3w! " + e.message)
        }
    }

    /**
     * Setting editingLocation to true stops onCompleted from overwriting selectedPlace while the
     * user edits on EDIT_LOCATION. Update mode NONE stops the map from following guidance.
     */
    fun stopMapUpdates() {
        editingLocation.postValue(true)

        NavigationManager.getInstance().mapUpdateMode = NavigationManager.MapUpdateMode.NONE
    }

    /**
     * The ViewModel registers itself only through a WeakReference, so it receives fixes for as
     * long as its owner keeps it. Nothing here removes the listener; only suspendSearch does.
     */
    fun startLocationUpdates() {
        val positionManager = PositioningManager.getInstance()

        if (positionManager != null) {
            positionManager.addListener(WeakReference<PositioningManager.OnPositionChangedListener>(this))
            positionManager.start(PositioningManager.LocationMethod.GPS_NETWORK)

            // In mocked mode the stored place stands in for a live lookup. The stored traffic and
            // voice settings are also pushed to their LiveData here.
            if (locationMocked.value!!)
            {
                val place = Prefs.getPlace(getApplication())

                currentPlace.postValue(place)
                selectedPlace.postValue(place)

                avoidanceEnabled.postValue(Prefs.isTrafficFlowsEnabled(getApplication()))
                voiceEnabled.postValue(Prefs.isVoiceOn(getApplication()))
            }
            else
            {
                // Passes the last known fix through the normal update path right away, so the
                // first place search does not have to wait for a fresh fix.
                onPositionUpdated(
                    PositioningManager.LocationMethod.GPS_NETWORK, positionManager.lastKnownPosition, false)
            }
        }

        // A stored id of -1 means no voice skin is chosen yet, so the catalog is downloaded and
        // VoiceCatalogListener takes over.
        if (Prefs.getVoiceId(getApplication()) == -1L) {
            voiceDownloadListener = VoiceCatalogListener(this)
            VoiceCatalog.getInstance().downloadCatalog(voiceDownloadListener)
        }
    }

    /**
     * HOME moves on to EDIT_LOCATION only once a current place is known. HOME_NAVIGATION returns
     * to NAVIGATION. Every other screen stays where it is.
     */
    fun advanceScreen() {
        when (screenState.value ?: return) {
            NavigationScreen.HOME -> {
                if (currentPlace.value != null)
                    screenState.postValue(NavigationScreen.EDIT_LOCATION)
            }
            NavigationScreen.HOME_NAVIGATION -> screenState.postValue(NavigationScreen.NAVIGATION)
            else -> {}            
        }
    }

    /**
     * Needs both destinationPlace and a position fix, otherwise the non-null assertions throw.
     * Example: 1500 apart gives PEDESTRIAN and later SHORTEST routes; exactly 2000 or more gives
     * CAR and FASTEST.
     */
    fun calculateRouteToDestination() {
        val latLng = destinationPlace!!.latLng
        val destinationCoordinate = GeoCoordinate(latLng.latitude, latLng.longitude)
        val coordinate = currentPosition.value!!.coordinate
        transportMode = if (coordinate.distanceTo(destinationCoordinate) < 2000.0)  RouteOptions.TransportMode.PEDESTRIAN else  RouteOptions.TransportMode.CAR
        calculateRoute2(coordinate, destinationCoordinate)
    }

    fun turnOffVoice() {
        if (Prefs.isVoiceOn(getApplication())) {
            Prefs.setVoiceOn(getApplication(), false)
            voiceEnabled.postValue(false)
        }
    }

    /**
     * Each screen has its own back step. Most of them drop the destination and return to HOME with
     * the current place selected again.
     */
    fun navigateBack() {
        when (screenState.value ?: return) {
            NavigationScreen.DESTINATION -> {
                destinationPlace = null
                screenState.postValue(NavigationScreen.HOME)
                selectedPlace.postValue(currentPlace.value)
            }
            NavigationScreen.EDIT_LOCATION -> {
                screenState.postValue(NavigationScreen.HOME)
                selectedPlace.postValue(currentPlace.value)
            }
            // Going back from ROUTES also drops the route list, so a later startNavigation needs a
            // new calculation.
            NavigationScreen.ROUTES -> {
                destinationPlace = null
                routes = null
                screenState.postValue(NavigationScreen.HOME)
                selectedPlace.postValue(currentPlace.value)
            }
            // During an active or paused trip, back goes to HOME_NAVIGATION while guidance keeps
            // running, with the map held in road view. Any other navigation state leaves the
            // screen as it is.
            NavigationScreen.NAVIGATION -> {
                val navigationManager = NavigationManager.getInstance()
                when (navigationManager.runningState ?: return) {
                    NavigationManager.NavigationState.RUNNING,
                    NavigationManager.NavigationState.PAUSED -> {
                        screenState.postValue(NavigationScreen.HOME_NAVIGATION)
                        navigationManager.mapUpdateMode = NavigationManager.MapUpdateMode.ROADVIEW
                    }
                    else -> {
                    }
                }
            }
            // On the home screens nothing changes here; the observer of homeAction decides what
            // happens.
            NavigationScreen.HOME -> homeAction.postValue(1)
            NavigationScreen.HOME_NAVIGATION -> homeAction.postValue(1)
            NavigationScreen.SET_HOME, NavigationScreen.SET_WORK -> {
                destinationPlace = null
                screenState.postValue(NavigationScreen.HOME)
                selectedPlace.postValue(currentPlace.value)
            }
            else -> {
            }
        }
    }

    /**
     * Runs when the screen comes back into view. It ends edit mode and posts the place that fits
     * the current screen again, so the map redraws it.
     */
    fun resumeScreen() {
        editingLocation.postValue(false)

        when (screenState.value ?: return) {
            NavigationScreen.DESTINATION, NavigationScreen.SET_HOME, NavigationScreen.SET_WORK -> selectedPlace.postValue(destinationPlace)
            NavigationScreen.EDIT_LOCATION, NavigationScreen.ROUTES -> selectedPlace.postValue(currentPlace.value)
            // Guidance may have set the map update mode to NONE while in the background, so road
            // view is restored here.
            NavigationScreen.HOME_NAVIGATION, NavigationScreen.NAVIGATION -> {
                val navigationManager = NavigationManager.getInstance()
                navigationManager.mapUpdateMode = NavigationManager.MapUpdateMode.ROADVIEW
            }
            else -> {
            }
        }
    }

    fun enableSearch() {
        searchSuppressed = false
    }

    /**
     * Does nothing at all while w3wInitState is not 0. It needs routes to be non-null with
     * routeIndex in range, and destinationPlace set.
     */
    fun startNavigation() {
        if (w3wInitState != 0)
            return

        navigationEventListener = NavigationEventListener(this)
        rerouteListener = RerouteHandler(this)
        trafficRerouteListener = TrafficRerouteHandler(this)
        newInstructionListener = NewInstructionHandler(this)

        // Text-to-speech starts up asynchronously; onInit chooses its language later.
        textToSpeech = TextToSpeech(getApplication(), this)
        audioFocusListener = AudioFocusListener

        // Before API 26 focus is requested per stream; from 26 on, an AudioFocusRequest is built
        // and kept so stopNavigation can release the same request. Both ask for transient focus
        // that lets other audio duck.
        val audioManager = (getApplication() as LechalApplication).getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result: Int
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
        } else {
            val playbackAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE).setContentType(
                AudioAttributes.CONTENT_TYPE_SPEECH).build()

            // Handler() with no arguments binds to the calling thread's Looper, so this path must
            // run on a thread that has one.
            audioFocusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK).setAudioAttributes(playbackAttributes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(audioFocusListener, Handler()).build()

            result = audioManager.requestAudioFocus(audioFocusRequest)
        }

        voicePlayerDelegate = VoicePlayerDelegate(this)

        Log.i("HereMapViewModel", "request audio focus result: $result")

        val navigationManager = NavigationManager.getInstance()

        // The listeners were stored in fields first, so these weak registrations keep working
        // until stopNavigation.
        navigationManager.addNavigationManagerEventListener(WeakReference<NavigationManager.NavigationManagerEventListener>(navigationEventListener))
        navigationManager.addRerouteListener(WeakReference<NavigationManager.RerouteListener>(rerouteListener))
        navigationManager.addTrafficRerouteListener(WeakReference<NavigationManager.TrafficRerouteListener>(trafficRerouteListener))
        navigationManager.addNewInstructionEventListener(WeakReference<NavigationManager.NewInstructionEventListener>(newInstructionListener))

        val voiceId = Prefs.getVoiceId(getApplication())
        Log.e("HereMapViewModel", "Voice id is $voiceId")

        // A voice skin is applied only if an id is stored, the catalog exists and the skin is
        // present on the device. Otherwise guidance starts without setting a skin.
        if (voiceId != -1L) {
            val voiceCatalog = VoiceCatalog.getInstance()

            if (voiceCatalog == null)
                Log.e("HereMapViewModel", "Voice error! Voice catalog is null")
            else {
                val localVoiceSkin = voiceCatalog.getLocalVoiceSkin(voiceId)

                if (localVoiceSkin == null)
                    Log.e("HereMapViewModel", "Voice error! Voice Skin is null")
                else {
                    navigationManager.voiceGuidanceOptions.voiceSkin = localVoiceSkin
                    navigationManager.audioPlayer.delegate = voicePlayerDelegate
                }
            }
        }

        navigationManager.naturalGuidanceMode = EnumSet.of(NavigationManager.NaturalGuidanceMode.JUNCTION,
                NavigationManager.NaturalGuidanceMode.STOP_SIGN, NavigationManager.NaturalGuidanceMode.TRAFFIC_LIGHT)
        navigationManager.mapUpdateMode = NavigationManager.MapUpdateMode.ROADVIEW

        // Throws if routes is null or routeIndex is outside 0 until routes.size, for example index
        // 2 when only two routes came back.
        currentRoute = routes!![routeIndex]
        routeValid = HereConstants.isRouteValid(currentRoute)

        // VoiceGuidance is shared state, so it is reset before each trip and then given this
        // trip's order flag and audio player.
        VoiceGuidance.reset()
        VoiceGuidance.alternateOrder = routeValid
        VoiceGuidance.audioPlayer = voicePlayerDelegate

        val startError = navigationManager.startNavigation(currentRoute)
        // Cleared whether or not the start succeeds, so a failed restart is not retried
        // automatically.
        resumeNavigationPending = false

        // On success the route list is dropped, the foreground service keeps the trip alive, and
        // the destination is saved as history. The stored copy with the same id is preferred, so
        // fields saved earlier are kept.
        if (startError == NavigationManager.Error.NONE) {
            routes = null
            screenState.postValue(NavigationScreen.NAVIGATION)
            selectedPlace.postValue(currentPlace.value)

            val application = getApplication() as LechalApplication
            application.startService(Intent(application, NavigationForegroundService::class.java))

            val cStore = LocalDataStore(application)
            val place = cStore.getPlaceById(destinationPlace!!.placeId)
            (if (place != null) place else destinationPlace)?.let {
                cStore.savePlace(Place.makeHistory(it, true))
            }
        } else {
            stopNavigation()
            Toast.makeText(getApplication(), startError.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Replans only when a via place is waiting; resumeNavigation calls this after resuming.
     */
    fun routeViaPendingPlace() {
        if (viaPlace != null)
            routeViaPlace()
    }

    fun turnOnVoice() {
        if (!Prefs.isVoiceOn(getApplication())) {
            Prefs.setVoiceOn(getApplication(), true)
            voiceEnabled.postValue(true)
        }
    }

    /**
     * Posts message code 1235 only once a current place is known.
     */
    fun requestLocationPick() {
        if (currentPlace.value != null)
            messageCode.postValue(1235)
    }

    /**
     * Flips the stored simple-turns setting; no LiveData is updated.
     */
    fun toggleTrafficSetting() {
        val application = getApplication<Application>()
        val isSimpleTurnsOn = Prefs.isSimpleTurns(application)

        Prefs.setSimpleTurns(application, !isSimpleTurnsOn)
    }

    /**
     * Before API 26 the map data inside the route's bounding box is prefetched first, and onStatus
     * continues the flow. From API 26 on, prefetch is skipped and the method either restarts
     * navigation or posts prefetchReady straight away.
     */
    fun prepareBackgroundNavigation() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            statusMessage.postValue("loading route for background navigation...")
            val prefetcher = MapDataPrefetcher.getInstance()
            prefetcher.addListener(this)
            prefetcher.fetchMapData(routes!![routeIndex].boundingBox)
        } else {
            if (resumeNavigationPending)
                startNavigation()
            else
                prefetchReady.postValue(true)
        }
    }

    /**
     * Navigation stops at once. One second later, on the RxJava timer thread (which is why
     * postValue is used), the destination and route are cleared and the screen returns to HOME.
     */
    fun endNavigationDelayed() {
        stopNavigation()
        Completable.timer(1, TimeUnit.SECONDS).subscribe {
            destinationPlace = null
            currentRoute = null

            menuAction.postValue(null)
            screenState.postValue(NavigationScreen.HOME)
            selectedPlace.postValue(currentPlace.value)
        }
    }

    /**
     * Undoes startNavigation: it sends accessibility command 0, stops the foreground service,
     * clears map and guidance modes, unregisters and drops the four listeners, shuts down
     * text-to-speech and releases audio focus.
     */
    fun stopNavigation() {
        val application = getApplication<LechalApplication>()

        NavigationCommandSender.sendCommand(getApplication(), AccessibilityNavigationCommand.buildCommand(0))

        application.stopService(Intent(application, NavigationForegroundService::class.java))

        val navigationManager = NavigationManager.getInstance()

        navigationManager.mapUpdateMode = NavigationManager.MapUpdateMode.NONE
        navigationManager.naturalGuidanceMode = EnumSet.noneOf(NavigationManager.NaturalGuidanceMode::class.java)
        navigationManager.removeNavigationManagerEventListener(navigationEventListener)
        navigationManager.removeRerouteListener(rerouteListener)
        navigationManager.removeTrafficRerouteListener(trafficRerouteListener)
        navigationManager.removeNewInstructionEventListener(newInstructionListener)

        newInstructionListener = null
        trafficRerouteListener = null
        rerouteListener = null
        navigationEventListener = null

        if (textToSpeech != null) {
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
            textToSpeech = null
        }

        val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Focus is released on the same API path that requested it, then the stored listener and
        // request are dropped.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocus(audioFocusListener)
            audioFocusListener = null
        } else {
            audioManager.abandonAudioFocusRequest(audioFocusRequest)
            audioFocusRequest = null
            audioFocusListener = null
        }

        voicePlayerDelegate = null

        // A paused session is resumed first and then stopped.
        if (navigationManager.runningState == NavigationManager.NavigationState.PAUSED)
            navigationManager.resume()

        navigationManager.stop()
    }

    /**
     * Clears the mock flag in LiveData and in preferences, then runs the last known fix through
     * onPositionUpdated so the live position can take over.
     */
    fun resetLocationMock() {
        locationMocked.postValue(false)
        Prefs.setLocationMocked(getApplication(), false)

        val positionManager = PositioningManager.getInstance()
        onPositionUpdated(
            PositioningManager.LocationMethod.GPS_NETWORK, positionManager.lastKnownPosition, false)
    }

    /**
     * Flips the stored traffic-flows setting and mirrors the new value into avoidanceEnabled.
     */
    fun toggleVoicePreference() {
        val application = getApplication<Application>()
        val isTrafficFlowsOn = Prefs.isTrafficFlowsEnabled(application)

        Prefs.setTrafficFlowsState(application, !isTrafficFlowsOn)
        avoidanceEnabled.postValue(!isTrafficFlowsOn)
    }

    /**
     * Writes the inverse of Prefs.isVoiceGuidanceOn straight to the shared preferences file under
     * the key voiceOnOff. No LiveData is updated.
     */
    fun toggleVoiceGuidance() {
        val context = getApplication<Application>()
        val voiceOn = !Prefs.isVoiceGuidanceOn(context)

        context.getSharedPreferences("lechalPref", Context.MODE_PRIVATE).edit().putBoolean("voiceOnOff", voiceOn).apply()
    }

    /**
     * Without a via place it posts message code 1239. Otherwise it stops the trip and, one second
     * later, replans a single route from the current position to the destination with
     * resumeNavigationPending set. The result then goes to background navigation instead of the
     * ROUTES screen.
     */
    fun routeViaPlace() {
        if (viaPlace == null)
            messageCode.postValue(1239)
        else {
            stopNavigation()
            Completable.timer(1, TimeUnit.SECONDS).subscribe {
                viaPlace = null
                resumeNavigationPending = true
                routeIndex = 0

                val latLng = getDestination()!!.latLng
                val destinationCoordinate = GeoCoordinate(latLng.latitude, latLng.longitude)
                val coordinate = currentPosition.value!!.coordinate

                calculateRoute2(coordinate, destinationCoordinate)
            }
        }
    }

    /**
     * Plain accessors for the routing state. routeIndex is not checked against the size of routes
     * here.
     */
    fun setCurrentRoute(route: Route?) {
        currentRoute = route
    }

    fun getCurrentRoute() = currentRoute

    /**
     * Throws if the intent is null or has no "place" extra.
     */
    fun setPlaceFromIntent(intent: Intent?) {
        val place = intent?.getParcelableExtra<Place>("place")
        selectPlace(place!!)
    }

    fun setRouteIndex(index: Int) {
        routeIndex = index
    }

    fun getRouteIndex() = routeIndex

    fun getRoutes() = routes

    fun getTransportMode() = transportMode

    fun isRouteValid() = routeValid

    fun setDestination(place: Place?) {
        destinationPlace = place
    }

    fun setViaPlace(place: Place?) {
        viaPlace = place
    }

    fun getViaPlace() = viaPlace

    fun getDestination() = destinationPlace

    fun setW3wInitState(state: Int) {
        w3wInitState = state
    }

    /**
     * Posts the current place again so observers redraw, for example after a different route is
     * picked.
     */
    fun setRouteIndexAndUpdate(index: Int) {
        routeIndex = index
        selectedPlace.postValue(currentPlace.value)
    }

    fun onBackPressed() {
        navigateBack()
    }

    fun calculateRouteIfRequested(calculate: Boolean) {
        if (calculate)
            calculateRouteToDestination()
    }

    /**
     * Acts only once the map engine is initialized: it resumes guidance, moves to the next screen,
     * then replans through any waiting via place.
     */
    fun resumeNavigation() {
        if (MapEngine.isInitialized()) {
            NavigationManager.getInstance().resume()
            advanceScreen()
            routeViaPendingPlace()
        }
    }

    /**
     * Builds a three-waypoint plan, current position → via place → destination, after a one-second
     * pause that lets stopNavigation finish. It throws at once for a null intent; a missing
     * "place" extra throws later inside the timer.
     */
    fun startViaRouteFromIntent(intent: Intent?) {
        if (intent != null)
            viaPlace = intent.getParcelableExtra("place")
        else
            throw NullPointerException()

        stopNavigation()
        Completable.timer(1, TimeUnit.SECONDS).subscribe {
            resumeNavigationPending = true
            routeIndex = 0

            val latLng = getDestination()!!.latLng
            val destinationCoordinate = GeoCoordinate(latLng.latitude, latLng.longitude)
            val coordinate = currentPosition.value!!.coordinate
            val viaCoordinate = GeoCoordinate(viaPlace!!.latLng.latitude, viaPlace!!.latLng.longitude)

            calculateRoute2(coordinate, viaCoordinate, destinationCoordinate)
        }
    }

    /**
     * Null is ignored. Otherwise a tag copy is stored locally, a server sync is scheduled, and the
     * tag is selected like any picked place.
     */
    fun saveAsTag(place: Place?) {
        if (place == null)
            return

        val tagPlace = Place.makeTag(place, true)
        val application = getApplication<Application>()

        LocalDataStore(application).savePlace(tagPlace)

        SyncTagsToServerJob.schedule()

        selectPlace(tagPlace)
    }

    /**
     * Position updates reach VoiceGuidance only while navigation is RUNNING; PAUSED and idle
     * states are skipped.
     */
    fun updateNavigationPosition(position: GeoPosition) {
        val navigationManager = NavigationManager.getInstance()

        if (navigationManager.runningState == NavigationManager.NavigationState.RUNNING) {
            VoiceGuidance.onPositionUpdate(getApplication(), position, transportMode)
        }
    }

    /**
     * The extra must be present: casting null to the non-null TransportMode type throws. Asking
     * for the current mode changes nothing. Only CAR and PEDESTRIAN start a new calculation, and
     * this one does not apply the 2000 distance rule.
     */
    fun setTransportModeFromIntent(intent: Intent?) {
        if (intent != null) {
            val mode = intent.getSerializableExtra("quickOption") as RouteOptions.TransportMode

            if (transportMode == mode)
                return

            when (mode) {
                RouteOptions.TransportMode.CAR, RouteOptions.TransportMode.PEDESTRIAN -> {
                    val latLng = destinationPlace!!.latLng
                    val destinationCoordinate = GeoCoordinate(latLng.latitude, latLng.longitude)
                    val coordinate = currentPosition.value!!.coordinate

                    transportMode = mode
                    calculateRoute2(coordinate, destinationCoordinate)
                }
                else -> {}
            }
        } else
            throw NullPointerException()
    }

    /**
     * Handles the result of the position-based place search. pendingSearchRequest is cleared
     * first, so even a failed search lets the next fix try again.
     */
    override fun onCompleted(results: DiscoveryResultPage?, error: ErrorCode?) {
        pendingSearchRequest = null

        if (results == null) {
            if (error != null)
                Log.e("HereMapViewModel", "Failed to find where am I? " + error.name)

            return
        }

        val geoCoordinate = currentPosition.value!!.coordinate
        val w3wAddress = getW3wAddress(geoCoordinate.latitude, geoCoordinate.longitude)
        val items = results.items
        var place: Place? = null

        // Uses the first result only if it is a PLACE. Otherwise, for example with an empty page
        // or an error code, a place is built from the raw coordinate, so currentPlace is always
        // posted.
        if (error == ErrorCode.NONE && items.size > 0 && items[0].resultType == DiscoveryResult.ResultType.PLACE) {
            place = HereConstants.getPlace((items[0] as PlaceLink))
            place.w3w = w3wAddress
            currentPlace.postValue(place)
        }

        if (place == null) {
            place = HereConstants.getPlace(geoCoordinate.latitude, geoCoordinate.longitude)
            place.w3w = w3wAddress
            currentPlace.postValue(place)
        }

        // selectedPlace follows the live position only on HOME, or on EDIT_LOCATION while the user
        // is not editing.
        when (screenState.value ?: return) {
            NavigationScreen.HOME -> selectedPlace.postValue(place)
            NavigationScreen.EDIT_LOCATION -> if (editingLocation.value == null || !editingLocation.value!!) selectedPlace.postValue(place)
            else -> {}            
        }
    }

    /**
     * Joins the three returned fields with dots. Any failure, including a w3w service that is not
     * ready yet, is logged and returns an empty string.
     */
    fun getW3wAddress(latitude: Double, longitude: Double): String {
        try {
            if (w3wService != null) {
                val threeWords = w3wService!!.convertToWords(app.language.Language.ENGLISH, latitude, longitude)
                return threeWords.firstWord + "." + threeWords.secondWord + "." + threeWords.thirdWord
            }

            throw NullPointerException()
        } catch (e: Exception) {
            Log.e("HereMapViewModel", "Failed to get w3w! " + e.message)
            return ""
        }
    }

    /**
     * Called when w3w setup succeeds; from then on getW3wAddress can return addresses.
     */
    override fun onReady(service: k.n.e.a.W3wService) {
        w3wService = service
    }

    /**
     * Called when w3w setup fails with an IOException; the message is shown in a long toast.
     */
    override fun onFailed(e: IOException) {
        Toast.makeText(getApplication(), "Failed to load w3w SDK! " + e.message, Toast.LENGTH_LONG).show()
    }

    /**
     * Copies the stored type and mockName from the local record with the same id, so a place the
     * user already labelled keeps its label. The screen check happens after this merge, so a null
     * screen still merges but posts nothing.
     */
    fun selectPlace(place: Place) {
        val application = getApplication<Application>()
        val storedPlace = LocalDataStore(application).getPlaceById(place.placeId)

        if (storedPlace != null) {
            place.type = storedPlace.type
            place.mockName = storedPlace.mockName
        }

        when (screenState.value ?: return) {
            // On SET_HOME and SET_WORK the screen stays the same; the chosen place becomes the
            // candidate to save.
            NavigationScreen.SET_HOME, NavigationScreen.SET_WORK -> {
                destinationPlace = place
                // Re-emit the current screen so observers refresh with the new place
                screenState.postValue(screenState.value)
                selectedPlace.postValue(place)
            }
            // Picking on EDIT_LOCATION or DESTINATION makes the place the destination and shows
            // the DESTINATION screen.
            NavigationScreen.DESTINATION, NavigationScreen.EDIT_LOCATION -> {
                destinationPlace = place
                screenState.postValue(NavigationScreen.DESTINATION)
                selectedPlace.postValue(place)
            }
            else -> {
            }
        }
    }

    /**
     * Acts only on EDIT_LOCATION. It fixes the user's location to the given place: the place gets
     * its w3w address, is stored, and is marked as mocked. From then on onPositionUpdated starts
     * no place searches. The screen returns to HOME.
     */
    fun applyPlaceSelection(place: Place?) {
        when (screenState.value ?: return) {
            NavigationScreen.EDIT_LOCATION -> {
                if (place == null)
                    return

                place.w3w = getW3wAddress(place.latLng.latitude, place.latLng.longitude)

                Prefs.setHomeOrWork(getApplication(), place)
                Prefs.setLocationMocked(getApplication(), true)

                locationMocked.postValue(true)
                currentPlace.postValue(place)
                selectedPlace.postValue(place)
                screenState.postValue(NavigationScreen.HOME)
            }
            else -> {
            }
        }
    }

    /**
     * With the viewHomeWork extra, the current place becomes the candidate. A title of 1, or a
     * missing title since 1 is the default, opens SET_HOME; any other value opens SET_WORK.
     * Without that extra, the "place" extra becomes the destination.
     */
    fun handleViewIntent(intent: Intent?) {
        if (intent == null)
            return

        if (intent.hasExtra("viewHomeWork")) {
            destinationPlace = currentPlace.value
            val title = intent.getIntExtra("title", 1)

            if (title == 1) {
                screenState.postValue(NavigationScreen.SET_HOME)
            } else {
                screenState.postValue(NavigationScreen.SET_WORK)
            }

            selectedPlace.postValue(destinationPlace)
        } else {
            destinationPlace = intent.getParcelableExtra<Place>("place")
            screenState.postValue(NavigationScreen.DESTINATION)
            selectedPlace.postValue(destinationPlace)
        }
    }

    /**
     * Runs only on the screens where a place can be picked. It asks for a single result near the
     * point. The status text is shown while the request runs and cleared in the callback whatever
     * the outcome.
     */
    fun searchAroundPoint(center: GeoCoordinate?) {
        if (center == null)
            return

        when (screenState.value ?: return) {
            NavigationScreen.SET_HOME, NavigationScreen.SET_WORK, NavigationScreen.DESTINATION, NavigationScreen.EDIT_LOCATION -> {
                val request = AroundRequest().setSearchCenter(center)

                request.collectionSize = 1

                val error = request.execute( 
                    ResultListener<DiscoveryResultPage> {
                            discoveryResultPage: DiscoveryResultPage?, errorCode: ErrorCode? ->
                        statusMessage.postValue(null)

                        // With code NONE the page is assumed non-null; selectFirstPlace relies on
                        // this size check.
                        if (errorCode == ErrorCode.NONE && discoveryResultPage!!.items.size > 0) {
                            selectFirstPlace(discoveryResultPage)
                        }
                    })

                if (error != ErrorCode.NONE)
                    Log.e("HereMapViewModel", "Failed to long pressed place! " + error.name)
                else
                    statusMessage.postValue("Getting location details...")
            }
            else -> {
            }
        }
    }

    /**
     * Expects at least one item. Results that are not places are ignored.
     */
    fun selectFirstPlace(page: DiscoveryResultPage) {
        val items = page.items

        if (items[0].resultType == DiscoveryResult.ResultType.PLACE) {
            selectPlace(HereConstants.getPlace((items[0] as PlaceLink)))
        }
    }

    /**
     * Stores destinationPlace as the Home or Work tag. A place already stored as Work cannot
     * become Home, and the reverse (compared ignoring case): for example, a stored mockName of
     * "work" with SET_HOME only shows a toast and saves nothing.
     */
    fun saveHomeOrWork(screen: NavigationScreen) {
        val application = getApplication<Application>()
        var tagPlace = LocalDataStore(application).getPlaceById(destinationPlace!!.placeId)

        if (screen == NavigationScreen.SET_HOME) {
            if (tagPlace != null) {
                if (!TextUtils.isEmpty(tagPlace.mockName) && StringUtils.equals(tagPlace.mockName, "Work", true)) {
                    Toast.makeText(getApplication(), "Already set as your work.", Toast.LENGTH_SHORT).show()
                    return
                }
            }

            destinationPlace!!.mockName = "Home"
        } else {
            if (tagPlace != null) {
                if (!TextUtils.isEmpty(tagPlace.mockName) && StringUtils.equals(tagPlace.mockName, "Home", true)) {
                    Toast.makeText(getApplication(), "Already set as your home.", Toast.LENGTH_SHORT).show()
                    return
                }
            }

            destinationPlace!!.mockName = "Work"
        }

        // Carrying over the stored serverId ties the new record to the existing server entry.
        if (tagPlace != null) {
            if (Place.isHistory(tagPlace)) {
                Place.makeHistory(destinationPlace!!, true)
            }

            destinationPlace!!.serverId = tagPlace.serverId
        }

        // The place is saved as a favourite and as a tag, marked unsynced, and a sync job is
        // scheduled. navigateBack then returns to HOME.
        tagPlace = Place.makeFavourite(destinationPlace!!, true)
        tagPlace = Place.makeTag(tagPlace, true)
        tagPlace!!.synced = false
        LocalDataStore(getApplication()).savePlace(tagPlace)

        SyncTagsToServerJob.schedule()

        navigateBack()
    }

    /**
     * With true it stops positioning, ends any running or paused trip with its destination and
     * route, and drops the w3w service. Either argument sets searchSuppressed; only enableSearch
     * clears it.
     */
    fun suspendSearch(suspend: Boolean) {
        if (suspend) {
            val positionManager = PositioningManager.getInstance()

            if (positionManager != null && positionManager.isActive) {
                positionManager.removeListener(this)
                positionManager.stop()
            }

            val navigationManager = NavigationManager.getInstance()

            when (navigationManager.runningState) {
                NavigationManager.NavigationState.RUNNING,
                NavigationManager.NavigationState.PAUSED -> {
                    stopNavigation()
                    destinationPlace = null
                    currentRoute = null
                }
                else -> {
                }
            }

            w3wService = null
        }

        searchSuppressed = true
    }
    
    /**
     * Waypoints are used in the order given: the first is the start and the last is the goal. Each
     * road feature is allowed only if its label string is in the stored goal preferences, so an
     * empty set disallows all of them.
     */
    fun calculateRoute2(vararg waypointCoordinates: GeoCoordinate) {
        val goalPrefernces = Prefs.getGoalPreferences(getApplication())

        val context = getApplication() as LechalApplication

        val options = RouteOptions()

        options.isCarpoolAllowed = goalPrefernces.contains(context.getString(R.string.carpool))
        options.isFerriesAllowed =
            goalPrefernces.contains(context.getString(R.string.ferries))
        options.isHighwaysAllowed =
            goalPrefernces.contains(context.getString(R.string.highways))
        options.isParksAllowed = goalPrefernces.contains(context.getString(R.string.parks))
        options.isTunnelsAllowed =
            goalPrefernces.contains(context.getString(R.string.tunnels))
        options.isDirtRoadsAllowed =
            goalPrefernces.contains(context.getString(R.string.dirt_roads))
        options.isTollRoadsAllowed =
            goalPrefernces.contains(context.getString(R.string.toll_roads))
        options.isCarShuttleTrainsAllowed =
            goalPrefernces.contains(context.getString(R.string.car_shuttle_trains))

        options.transportMode = transportMode
        
        // One route while replanning during a trip; otherwise three alternatives for the ROUTES
        // screen.
        if (resumeNavigationPending)
            options.routeCount = 1
        else
            options.routeCount = 3

        // CAR plans the fastest route; any other mode plans the shortest.
        if (transportMode == RouteOptions.TransportMode.CAR)
            options.routeType = RouteOptions.Type.FASTEST
        else
            options.routeType = RouteOptions.Type.SHORTEST

        val plan = RoutePlan()

        for (waypoint in waypointCoordinates)
            plan.addWaypoint(RouteWaypoint(waypoint))

        plan.routeOptions = options

        // The result comes back in onCalculateRouteFinished, which clears the status text posted
        // below.
        CoreRouter().calculateRoute(plan, this)

        statusMessage.postValue("Finding route...")
    }

    override fun onProgress(i: Int) {}

    override fun onCachePurged(status: Boolean) {
         Log.i("HereMapViewModel", "onCachePurged $status")
    }

    override fun onDataSizeEstimated(i: Int, status: Boolean, l: Long) {
         Log.i("HereMapViewModel", "onDataSizeEstimated $i, $status, $l")
    }

    /**
     * Sets text-to-speech to US English first. It switches to the voice skin's language only when
     * the exact language is reported as available. Country-level matches and exceptions keep US
     * English.
     */
    override fun onInit(status: Int) {
         Log.i("HereMapViewModel", "text to speech init status: $status")

        if (status == TextToSpeech.SUCCESS) {
            textToSpeech!!.language = Locale.US
             Log.i("HereMapViewModel", "TTS is set to " + Locale.US.country)
            val voiceId = Prefs.getVoiceId(getApplication())
             Log.e("HereMapViewModel", "Voice id is $voiceId")

            if (voiceId != -1L) {
                val itemCatalog = VoiceCatalog.getInstance()

                if (itemCatalog != null) {
                    val localVoiceSkin = itemCatalog.getLocalVoiceSkin(voiceId)

                    if (localVoiceSkin != null) {
                        val locale = Locale(localVoiceSkin.language)

                        try {
                            if (textToSpeech!!.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
                                textToSpeech!!.language = locale
                                Log.i( 
                                    "HereMapViewModel",
                                    "Voice skin language supported. TTS is set to " + locale.country)
                            } else {
                                Log.i("HereMapViewModel", "Voice skin language not available")
                            }
                        } catch (e: Exception) {
                            Log.i("HereMapViewModel", "Voice skin language not supported.")
                        }
                    }
                }
            }
        }
    }

    /**
     * Null or invalid fixes are ignored. Valid ones are always posted as currentPosition, which
     * routing later reads.
     */
    override fun onPositionUpdated(locationMethod: PositioningManager.LocationMethod?, geoPosition: GeoPosition?, isMapMatched: Boolean) {
        if (geoPosition!= null && geoPosition.isValid) {
            currentPosition.postValue(geoPosition)

            when (screenState.value ?: return) {
                NavigationScreen.HOME, NavigationScreen.HOME_NAVIGATION -> {
                    // A search starts only if searches are not suppressed, the location is not
                    // mocked, w3w state is 0 and no search is already running.
                    if (!searchSuppressed && !locationMocked.value!! && w3wInitState == 0 && pendingSearchRequest == null) {
                        pendingSearchRequest = HereRequest()
                        pendingSearchRequest!!.setSearchCenter(geoPosition.coordinate)
                        pendingSearchRequest!!.collectionSize = 1
                        val error = pendingSearchRequest!!.execute(this@HereMapViewModel)

                        if (error != ErrorCode.NONE)
                            Log.e("HereMapViewModel", "Failed to find where am I? " + error.name)
                    }

                    updateNavigationPosition(geoPosition)
                }
                // During NAVIGATION fixes only feed voice guidance; no place search runs.
                NavigationScreen.NAVIGATION -> updateNavigationPosition(geoPosition)
                else -> {
                }
            }
        }
    }

    override fun onPositionFixChanged(locationMethod: PositioningManager.LocationMethod?, locationStatus: PositioningManager.LocationStatus?) {}

    override fun onProgress(i: Int, i2: Float) {
         Log.i("HereMapViewModel", "onProgress $i, $i2")
    }

    /**
     * Only success continues the flow, by restarting navigation or posting prefetchReady. Failure
     * just clears the status text, and other statuses are only logged.
     */
    override fun onStatus(
        i: Int,
        status: MapDataPrefetcher.Listener.PrefetchStatus
    ) {
         Log.i("HereMapViewModel", "onStatus $i, $status, $status")

        when (status) {
            MapDataPrefetcher.Listener.PrefetchStatus.PREFETCH_SUCCESS -> {
                statusMessage.postValue(null)

                if (resumeNavigationPending)
                    startNavigation()
                else
                    prefetchReady.postValue(true)
            }
            MapDataPrefetcher.Listener.PrefetchStatus.PREFETCH_FAILURE -> statusMessage.postValue(null)
            else -> {
            }
        }
    }

    /**
     * On success it keeps the routes in router order, so routeIndex 0 is the first. A replan goes
     * on to background navigation; otherwise the ROUTES screen opens. Listed errors show their
     * name in a long toast, and any other value is ignored.
     */
    override fun onCalculateRouteFinished(routeResults: List<RouteResult>, routingError: RoutingError) {
        statusMessage.postValue(null)
        when (routingError) {
            RoutingError.NONE -> {
                val list = ArrayList<Route>()

                for (routeResult in routeResults)
                    list.add(routeResult.route)

                routes = list
                if (resumeNavigationPending)
                    prepareBackgroundNavigation()
                else
                    screenState.postValue(NavigationScreen.ROUTES)
            }
            RoutingError.UNKNOWN, RoutingError.OUT_OF_MEMORY, RoutingError.INVALID_PARAMETERS, RoutingError.INVALID_OPERATION, RoutingError.GRAPH_DISCONNECTED, RoutingError.GRAPH_DISCONNECTED_CHECK_OPTIONS, RoutingError.NO_START_POINT, RoutingError.NO_END_POINT, RoutingError.NO_END_POINT_CHECK_OPTIONS, RoutingError.CANNOT_DO_PEDESTRIAN, RoutingError.ROUTING_CANCELLED, RoutingError.VIOLATES_OPTIONS, RoutingError.ROUTE_CORRUPTED, RoutingError.INVALID_CREDENTIALS, RoutingError.OPERATION_NOT_ALLOWED, RoutingError.NO_CONNECTIVITY, RoutingError.INSUFFICIENT_MAP_DATA, RoutingError.NETWORK_COMMUNICATION, RoutingError.UNSUPPORTED_MAP_VERSION ->
                Toast.makeText(getApplication(), routingError.toString(), Toast.LENGTH_LONG).show()
            else -> {
            }
        }
    }
}
