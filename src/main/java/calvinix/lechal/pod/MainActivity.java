/*
 * Runs the app's main screen: a HERE map, three tabs, a navigation drawer, and top, bottom-sheet
 * and misc fragment containers whose contents depend on the current NavigationScreen mode. Local
 * broadcasts from the pod connectivity service arrive in podReceiver, which updates connection
 * state and passes events to the ConnectionListener and MapPanel lists that hosted fragments fill.
 * A destination arrives through long-press search, activity results or intents; calculateRoute
 * asks CoreRouter for routes, routeListener stores them and opens the route screen, and
 * startNavigation hands the chosen route to NavigationManager. The NavigationManager listeners
 * then drive voice guidance and send command packets to the pods. Position updates feed
 * updateLocation, which recentres the map, looks up the current place and checks for waypoint
 * arrival. Google Fit uploads and the pod sync timer are also owned here and are torn down on exit
 * and logout.
 */
package calvinix.lechal.pod;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.AppInitializer;
import app.ui.ChallengeNotificationCallback;
import app.ui.DeviceFragment;
import app.ui.DisconnectFragment;
import app.ui.DialogLauncher;
import app.job.SyncTagsToServerJob;
import app.ui.EditTagDialog;
import app.here.navigation.SyncManager;
import app.journey.ui.GoalDialogFragment;
import app.ui.EmptyTimerTask;
import app.ui.FitnessFragment;
import app.ui.GoogleFitConnectionCallbacks;
import app.ui.HomeFragment;
import app.ui.LogoutDialog;
import app.ui.NavigationScreen;
import app.core.main.PreloadDialogFragment;
import app.ui.RouteOptionsDialog;
import app.ui.RouteSummaryFragment;
import app.ui.SwitchLocationDialog;
import app.ui.VoiceGuidance;
import app.analytics.FirebaseLogger;
import app.api.ApiClient;
import app.ble.packet.BlePacket;
import app.ble.packet.BleProtocol;
import app.ble.packet.GoalPacket;
import app.ble.packet.MacPacket;
import app.data.AppDatabaseHelper;
import app.data.LocalDataStore;
import app.dialog.AddPodsDialogFragment;
import app.dialog.CalibrateDialogFragment;
import app.dialog.DisconnectDialogFragment;
import app.dialog.ModePickerDialogFragment;
import app.dialog.ExitAppDialogFragment;
import app.dialog.StopNavigationDialogFragment;
import app.core.main.listener.ConnectionListener;
import app.core.main.listener.FirmwareListener;
import app.core.main.listener.LocationListener;
import app.location.ui.EditLocationFragment;
import app.location.ui.EditLocationFragment2;
import app.location.ui.LocationDetailFragment;
import app.location.ui.LocationSummaryFragment;
import app.core.main.location.MapControlFragment;
import app.core.main.location.MapPanel;
import app.location.ui.NavigationFooterFragment;
import app.location.ui.NavigationHeaderFragment;
import app.core.main.location.NavigationPanel;
import app.location.ui.PlaceDetailFragment;
import app.core.main.location.RefreshablePanel;
import app.location.ui.RouteFooterFragment;
import app.location.ui.RouteHeaderFragment;
import app.core.main.location.RouteSheetPanel;
import app.core.main.location.SheetStatePanel;
import app.sync.StringUtils;
import app.format.Prefs;
import app.route.util.AppUtils;

import com.calvinix.lechalapp.R;
import com.evernote.android.job.JobManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.MapSettings;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.guidance.AudioPlayerDelegate;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.TrafficNotification;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoiceSkin;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapFragment;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.prefetcher.MapDataPrefetcher;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;
import com.here.android.mpa.search.AroundRequest;
import com.here.android.mpa.search.DiscoveryResult;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.HereRequest;
import com.here.android.mpa.search.PlaceLink;
import com.here.android.mpa.search.ResultListener;

import calvinix.lechal.pod.beans.LechalBluetoothDevice;
import calvinix.lechal.pod.ble.PodsConnectivityService;
import app.here.navigation.PodBleViewModel;
import com.polidea.rxandroidble2.RxBleConnection;
import calvinix.lechal.pod.dialoges.BatteryStatusDialogFragment;
import calvinix.lechal.pod.dialoges.PodsFoundDialogFragment;
import calvinix.lechal.pod.fragments.EditShareLocationViewBottomFragment;
import calvinix.lechal.pod.fragments.MiscFragment;
import calvinix.lechal.pod.location_data_models.LatLng;
import calvinix.lechal.pod.location_data_models.Place;
import calvinix.lechal.pod.retrofit.response.Challenge;
import calvinix.lechal.pod.retrofit.response.Session;
import calvinix.lechal.pod.server_models.User;
import calvinix.lechal.pod.service.NavigationForegroundService;
import calvinix.lechal.pod.service.SessionService;
import calvinix.lechal.pod.service.SyncFitnessDataService;

import io.reactivex.Completable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for engine init, positioning, place search, TTS init, several dialogs and
 * the map prefetcher, so dialogs and fragments call back into the activity through these
 * interfaces; several of the callbacks near the end are left empty.
 */
public class MainActivity extends BaseFragmentActivity implements EditTagDialog.OnTagEditListener,
        ModePickerDialogFragment.ModeSelectedListener, GoalDialogFragment.InteractionListener,
        OnEngineInitListener, PositioningManager.OnPositionChangedListener, ResultListener<DiscoveryResultPage>,
        TextToSpeech.OnInitListener, ExitAppDialogFragment.ExitAppListener, StopNavigationDialogFragment.StopNavigationListener,
        PreloadDialogFragment.PreloadListener, RouteOptionsDialog.OptionsListener, AddPodsDialogFragment.AddPodsListener,
        RouteSummaryFragment.OnRouteClickListener, DisconnectDialogFragment.DisconnectListener,
        PodsFoundDialogFragment.Listener, LogoutDialog.LogoutListener, RouteFooterFragment.Listener,
        MapDataPrefetcher.Listener, NavigationView.OnNavigationItemSelectedListener, HomeFragment.HomeListener,
        DeviceFragment.DeviceFragmentListener, MiscFragment.InteractionListener, DisconnectFragment.DisconnectListener,
        CalibrateDialogFragment.CalibrateListener,
        EditShareLocationViewBottomFragment.InteractionListener, EditLocationFragment.EditLocationListener,
        EditLocationFragment2.EditLocationListener, LocationSummaryFragment.LocationSummaryListener,
        LocationDetailFragment.LocationDetailListener, PlaceDetailFragment.HomeWorkListener,
        RouteHeaderFragment.RouteHeaderListener, NavigationHeaderFragment.NavigationHeaderListener,
        NavigationFooterFragment.NavigationFooterListener, SwitchLocationDialog.SwitchLocationListener {


    public static final String TAG = MainActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    /**
     * offlineListener rewrites this container's content description, so accessibility services
     * announce the current offline state.
     */
    @BindView(R.id.offlineContainer)
    public LinearLayout offlineContainer;

    /**
     * onResume sets the checked state from the stored offline preference every time the screen
     * returns.
     */
    @BindView(R.id.switch_offline)
    public SwitchCompat offlineSwitch;

    /**
     * Looked up by hand in onCreate rather than bound. onClick, profileClickListener and
     * onBackPressed all use it, so it must be set before any of them run.
     */
    public DrawerLayout drawerLayout;

    /**
     * onCreate adds the tabs at positions 0, 1 and 2 in that order. tabSelectedListener,
     * onCreateOptionsMenu, updatePodsTabIcon, startNavigation and updateLocation all rely on these
     * fixed positions.
     */
    public TabLayout tabLayout;

    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy.
     */
    public Unbinder unbinder;

    /**
     * onCreate finds it through the framework fragment manager, not the support one. Its init call
     * starts the asynchronous engine setup that ends in onEngineInitializationCompleted.
     */
    public MapFragment mapFragment;
    /**
     * Null until engine initialization succeeds. updateMapForMode, onPause, onResume and onDestroy
     * check for null, but clearMapObjects, drawRoutes and updateLocation assume the map is set.
     */
    public Map hereMap;
    /**
     * currentPlace is where the user is, from search or a mocked location. destinationPlace is the
     * place being shown or routed to. waypointPlace is an optional stop that calculateRoute puts
     * between source and destination. onStopNavigation resets the last two to null.
     */
    public Place currentPlace, destinationPlace, waypointPlace;
    /**
     * Holds the latest real positioning fix even while a mocked location is active, because
     * updateLocation stores it before swapping in the mocked place. It stays null until the first
     * fix or a restored place. calculateRoute reads it as the route source when no mock is set.
     */
    public GeoCoordinate lastCoordinate;

    /**
     * The alternatives from the latest route calculation, at most the three requested.
     * startNavigation and showSingleRoute cut it down to one route, so drawRoutes then paints only
     * the active one.
     */
    public List<Route> routes;
    /**
     * Index into routes of the alternative that startNavigation keeps.
     */
    public int routeIndex = 0;

    /**
     * Set by distance in startRouteToDestination or by the quick-option result. It decides the
     * route type in calculateRoute, the map scheme, and whether new instructions send orientation
     * goals to the pods.
     */
    public RouteOptions.TransportMode transportMode = RouteOptions.TransportMode.CAR;

    /**
     * Set when a waypoint is added, so routeListener goes straight into navigation once the new
     * routes arrive. routeListener clears it before calling startNavigation, so only one
     * calculation acts on it.
     */
    public boolean navigateAfterRoute = false;
    /**
     * Every marker and route this activity adds to the map is also kept here, so clearMapObjects
     * can remove all of them in one call.
     */
    public List<MapObject> mapObjects = new ArrayList<>();

    /**
     * Marker images created in onEngineInitializationCompleted. All five are loaded inside one try
     * block, so if one throws IOException the ones after it stay null.
     */
    public Image positionIcon, placeIcon, sourceIcon, destinationIcon, wayPointIcon;
    /**
     * Worked out from the active route when navigation starts. onEnded uses it to pick the spoken
     * side and the side-specific packet sent to the pods, and VoiceGuidance uses it for its
     * alternate order.
     */
    public boolean destinationOnRight;

    /**
     * onInit sets ttsReady once from the engine's status. voiceLanguageSet becomes true only after
     * applyVoiceSkin picks a language, and playText speaks nothing before that.
     */
    public TextToSpeech textToSpeech;
    public boolean ttsReady, voiceLanguageSet;

    /**
     * Behaviour of the bottomSheetFL container. bottomSheetCallback forwards its state changes,
     * and onRouteClick toggles it between expanded and collapsed.
     */
    public BottomSheetBehavior bottomSheet;

    /**
     * Only one client is kept at a time. The builders in onCreate, syncFitnessData and syncSession
     * replace it, and onStop disconnects it.
     */
    public GoogleApiClient googleApiClient;

    /**
     * The activity only iterates this list. instanceof checks pick out LocationListener and
     * FirmwareListener for the narrower events. addAppListener fills it for the tab fragments and
     * removes each entry when its fragment is destroyed.
     */
    public List<ConnectionListener> appListeners = new ArrayList<>();
    /**
     * Panels told about map, sheet, route and navigation events. As with appListeners, each loop
     * casts to the specific panel type it needs and skips the others. Panels join through addPanel
     * or, for MapControlFragment, on their own while attached.
     */
    public List<MapPanel> fragmentListeners = new ArrayList<>();

    /**
     * Starts at -1 and becomes 0 when pods connect. It is passed to every MiscFragment that
     * setMode creates and to MapControlFragment panels on connect.
     */
    public int podState = -1;

    /**
     * The current screen. Every switch on mode.ordinal() in this class depends on the declaration
     * order of NavigationScreen, so reordering that enum changes what all of those switches do.
     */
    public NavigationScreen mode = NavigationScreen.HOME;

    /**
     * Set the Name in nav drawer
     *
     */
    public TextView nameText, emailText;

    /**
     * Captured in onCreateOptionsMenu. Their tab-based visibility is recomputed each time
     * invalidateOptionsMenu runs.
     */
    public MenuItem contactsItem, notificationsItem, podsItem;

    /**
     * Set true by a non-OTA connect broadcast. It chooses the pods tab icon, the status banner,
     * the pods menu action and whether playText lets the SDK voice play.
     */
    public boolean podsConnected;

    /**
     * Drawables for the three tabs, in position order. Only index 2 changes, switching between the
     * connected and disconnected selectors.
     */
    public int[] tabIcons = {R.drawable.home_tab_selector,
            R.drawable.fitness_tab_selector,
            R.drawable.pods_disconnected_tab_selector};

    /**
     * Set the Connection Status
     *
     */
    @BindView(R.id.connection_status)
    public TextView connectionStatusView;

    /**
     * Drives the badge in onPrepareOptionsMenu. notificationReceiver sets it, and opening the
     * notifications action clears it.
     */
    public boolean hasNotifications = false;

    /**
     * True from onSaveInstanceState until the next onResume. A fragment commit after state is
     * saved throws IllegalStateException, so onEnded skips showing its dialog and setMode's home
     * branch skips removing fragments while this is set.
     */
    public boolean paused = false;

    /**
     * When true, the next orientation goal built in newInstructionListener carries the flag, and
     * the listener then resets it to false.
     */
    public boolean orientationPending;

    /**
     * Created on the main thread in onCreate. It runs the delayed pod commands after arrival and
     * the fitness sync polling.
     */
    public Handler handler;

    /**
     * Created by fitnessSyncRunnable and cancelled by stopSyncTimer on exit or logout.
     */
    public TimerTask timerTask;
    public Timer timer;

    /**
     * Used by startPreload on releases below Android O. onStatus dismisses it and sets it to null.
     */
    public ProgressDialog preloadProgressDialog;

    /**
     * Log tag used by the prefetcher callbacks.
     */
    public String logTag = "Preload";

    /**
     * Handles clicks from layout buttons: back goes through onBackPressed, and share sends a
     * plain-text intent with a navigation URL for currentPlace. The drawer is closed after any
     * handled click, except a share with no current place, which returns before reaching that
     * line.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.share:
                if (currentPlace == null) return;

                sharePlace(currentPlace);
                break;
        }
        drawerLayout.closeDrawers();
    }

    /**
     * Sends a plain-text intent with a navigation URL for the place through the system chooser.
     */
    public final void sharePlace(Place place) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        LatLng latLng = place.getLatLng();
        GeoCoordinate coordinate = new GeoCoordinate(latLng.latitude, latLng.longitude);
        // The URL is built from the place's coordinates, with the place's name and
        // secondary name, joined by a newline, as the third argument.
        String body = app.format.AppUtils.buildNavigationUrl(coordinate.getLatitude(), coordinate.getLongitude(),
                place.getName() + "\n" + place.getSecondaryName());
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "Share current location..."));
    }

    /**
     * A header click starts closing the drawer and opens ProfileAchievements.
     */
    public View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            drawerLayout.closeDrawer(GravityCompat.START);
            MainActivity.this.startActivity(new Intent(MainActivity.this, ProfileAchievements.class));
        }
    };

    /**
     * The preference write and the analytics toggle run only when the switch is on screen, so a
     * change while it is not shown leaves the stored setting alone. The accessibility description,
     * the engine's online flag and the map scheme are updated on every change.
     */
    private CompoundButton.OnCheckedChangeListener offlineListener = (buttonView, isChecked) -> {

        if (buttonView.isShown()) {
            Prefs.setOfflineMode(MainActivity.this, isChecked);
            FirebaseLogger logger = new FirebaseLogger(MainActivity.this);
            logger.logToggle("navOffline", isChecked);
        }

        if (isChecked)
            offlineContainer.setContentDescription("offline maps mode is turned on.");
        else
            offlineContainer.setContentDescription("offline maps mode is turned off.");

        // Online is the inverse of the switch: checked means offline, so unchecked turns the
        // engine back online.
        MapEngine.setOnline(!isChecked);
        applyMapSettings();
    };

    /**
     * Registered in onCreate for the two notification actions and unregistered in
     * unregisterReceivers. Each action sets or clears the badge flag and invalidates the menu, so
     * onPrepareOptionsMenu redraws the icon.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "calvinix.lechal.pod.action_new_notification":
                    hasNotifications = true;
                    invalidateOptionsMenu();
                    break;

                case "calvinix.lechal.pod.action_new_notification_read":
                    hasNotifications = false;
                    invalidateOptionsMenu();
                    break;
            }
        }
    };

    /**
     * Sends Google Fit requests to syncFitnessData, with an int date extra that is 0 when absent,
     * or to syncSession with a parcelled session. A broadcast without a session is ignored.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "calvinix.lechal.pod.ble.sa.sync_fitness_with_google_fit":
                    int dateTime = intent.getIntExtra("fitness_data_date", 0);
                    syncFitnessData(dateTime);
                    break;

                case "calvinix.lechal.pod.ble.sa.sync_sessions_with_google_fit":
                    Session session = intent.getParcelableExtra("session");
                    if (session != null) syncSession(session);
                    break;
            }
        }
    };

    /**
     * Handles the pod service's local broadcasts, registered in onCreate. It updates connection
     * state, drives the pods-found dialog, and passes Bluetooth and firmware events on to
     * appListeners.
     */
    public BroadcastReceiver podReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {

                // Answers a presence query with a reply broadcast, so the sender can tell that
                // this activity is alive and its receiver is registered.
                case "main_activity_you_active":
                    Intent reply = new Intent("main_activity_yes_active");
                    reply.putExtra("main_activity_yes_active", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(reply);
                    break;

                case "calvinix.lechal.pod.ble.sa.deviceFound":
                    BluetoothDevice bleDevice = intent.getParcelableExtra("bleDevice");
                    // RSSI defaults to -100 when the extra is missing. The device is added only if
                    // the pods-found dialog is currently in the fragment manager; otherwise the
                    // result is dropped.
                    int rssi = intent.getIntExtra("bleRSSI", -100);
                    LechalBluetoothDevice device = new LechalBluetoothDevice(bleDevice, rssi);
                    PodsFoundDialogFragment dialog = PodsFoundDialogFragment.findFragment(getSupportFragmentManager());
                    if (dialog != null) dialog.addDevice(device);
                    break;

                case "calvinix.lechal.pod.ble.sa.bluetoothON":
                    // Listeners hear about the change first, then a reconnect to the stored MAC is
                    // attempted. connectSavedDevice sends nothing when no MAC is stored.
                    for (ConnectionListener listener : appListeners) {
                        listener.onBluetoothChanged();
                    }
                    // connect to a saved device
                    connectSavedDevice();

                    break;

                case "calvinix.lechal.pod.ble.sa.bluetoothOFF":
                    // Any open pods-found dialog is removed in its own transaction before
                    // listeners are told about the change.
                    final FragmentManager manager = getSupportFragmentManager();
                    PodsFoundDialogFragment podsDialog = PodsFoundDialogFragment.findFragment(manager);
                    if (podsDialog != null) {
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.remove(podsDialog);
                        transaction.commit();
                    }
                    for (ConnectionListener listener : appListeners) {
                        listener.onBluetoothChanged();
                    }
                    break;

                case "calvinix.lechal.pod.ble.sa.scanStarted":
                    // A scan start always opens the pods-found dialog through showSingle and logs a
                    // podScan analytics event.
                    PodsFoundDialogFragment.showSingle(getSupportFragmentManager());

                    FirebaseAnalytics.getInstance(context).logEvent("podScan", new Bundle());
                    break;

                case "calvinix.lechal.pod.ble.sa.scanStopped":
                    PodsFoundDialogFragment searchDialog = PodsFoundDialogFragment.findFragment(getSupportFragmentManager());
                    if (searchDialog != null) searchDialog.refreshStatus();
                    break;

                case "calvinix.lechal.pod.ble.sa.podsConnected":
                    // An OTA connect only broadcasts the disconnect action, with no state change
                    // here. A normal connect sets podsConnected and podState 0, refreshes the tab
                    // icon and the status banner, and reapplies the voice skin, because
                    // applyVoiceSkin's choice depends on podsConnected. It then tells listeners
                    // and map controls.
                    boolean isOTA = intent.getBooleanExtra("isOTA", false);

                    if (isOTA){
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("calvinix.lechal.pod.bledisconnect"));
                    }
                    else {
                        Toast.makeText(context, "Pods connected", Toast.LENGTH_SHORT).show();
                        podsConnected = true;
                        podState = 0;
                        tabIcons[2] = R.drawable.pod_connected_tab_selector;
                        updatePodsTabIcon();
                        updateConnectionStatus();
                        applyVoiceSkin();

                        for (ConnectionListener listener : appListeners) {
                            listener.onConnected();
                        }

                        for (MapPanel panel : fragmentListeners) {
                            if (panel instanceof MapControlFragment) {
                                ((MapControlFragment) panel).setPodState(podState);
                            }
                        }

                        // The stored slave MAC is reset on every normal connect. A later
                        // slaveMacID broadcast stores the new one.
                        Prefs.setSlaveMacId(context, null);
                        handler.removeCallbacks(fitnessSyncRunnable);
                        stopSyncTimer();
                        handler.post(fitnessSyncRunnable);
                        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof DisconnectFragment) openPodsTab();
                    }

                    break;

                case "battery":
                    // The lower level of the two pods; the pods tab and MiscFragment show podState.
                    podState = intent.getIntExtra("battery", podState);
                    Fragment podsTab = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (podsTab instanceof DeviceFragment && podsTab.getView() != null) ((DeviceFragment) podsTab).updateBattery(podState);
                    break;

                case "calvinix.lechal.pod.ble.sa.slaveMacID":
                    // The MAC is read from an extra whose key is the action name itself.
                    String macId1 = intent.getStringExtra(intent.getAction());
                    Prefs.setSlaveMacId(context, macId1);
                    break;

                case "calvinix.lechal.pod.ble.sa.firmwareVersionSlave":
                    // Firmware versions go only to listeners that also implement FirmwareListener;
                    // other listeners never see them.
                    String slave = intent.getStringExtra("calvinix.lechal.pod.ble.sa.firmwareVersionSlave");
                    for (ConnectionListener listener : appListeners) {
                        if (listener instanceof FirmwareListener) ((FirmwareListener) listener).setSlaveFirmwareVersion(slave);
                    }
                    break;

                case "calvinix.lechal.pod.ble.sa.firmwareVersionMaster":
                    String master = intent.getStringExtra("calvinix.lechal.pod.ble.sa.firmwareVersionMaster");
                    for (ConnectionListener listener : appListeners) {
                        if (listener instanceof FirmwareListener) ((FirmwareListener) listener).setMasterFirmwareVersion(master);
                    }
                    break;
            }
        }
    };

    /**
     * Registered weakly with NavigationManager in startNavigation, so this field's strong
     * reference is what keeps it alive. On each new instruction it reads the next maneuver. For
     * pedestrian routes with orientation enabled, it sends that maneuver's map orientation to the
     * pods as a goal packet. It then moves voice guidance forward and tells navigation panels. A
     * null maneuver skips all of this.
     */
    public NavigationManager.NewInstructionEventListener newInstructionListener = new NavigationManager.NewInstructionEventListener() {
        @Override
        public void onNewInstructionEvent() {
            super.onNewInstructionEvent();

            Maneuver maneuver = NavigationManager.getInstance().getNextManeuver();

            if (maneuver != null) {
                if (Prefs.isOrientationEnabled(MainActivity.this)
                        && transportMode == RouteOptions.TransportMode.PEDESTRIAN) {
                    Log.i(MainActivity.class.getName(), "Orientation" + maneuver.getMapOrientation());
                    int orientation = maneuver.getMapOrientation();
                    BleProtocol.broadcastCommand(MainActivity.this, GoalPacket.buildGoal(orientation, orientationPending, 0));
                    // Resetting the one-shot flag means only the first goal after it was set
                    // carries true.
                    if (orientationPending) orientationPending = false;
                }

                VoiceGuidance.instance.updateStage(maneuver);

                for (MapPanel panel : fragmentListeners) {
                    if (panel instanceof NavigationPanel) ((NavigationPanel) panel).onNewInstruction();
                }
            }
        }
    };

    /**
     * Passed to requestAudioFocus in applyVoiceSkin. Focus changes are ignored.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * applyVoiceSkin installs it on the SDK audio player, and startNavigation hands it to
     * VoiceGuidance. Returning true from playText claims the text, so the SDK does not play it.
     * playFiles always returns false, which leaves file playback to the SDK.
     */
    public AudioPlayerDelegate audioPlayerDelegate = new AudioPlayerDelegate() {
        @Override
        public boolean playText(String text) {
            // Handle text here and return true
            if (text.startsWith("::lechal::")) {
                // Text with the marker prefix is spoken by this activity's TextToSpeech with the
                // marker stripped, queued after anything already playing, and with the full text
                // as utterance id. That four-argument speak exists only from Lollipop, and nothing
                // is spoken until a language is set, but the text is still claimed either way.
                if (voiceLanguageSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textToSpeech.speak(text.replace("::lechal::", ""), TextToSpeech.QUEUE_ADD, null, text);
                }
                return true;
            }

            // With pods connected, SDK speech is suppressed whenever the voice preference is off.
            // Without pods, this delegate always lets the SDK speak.
            if (podsConnected) return !Prefs.isVoiceOn(MainActivity.this);
            return false;
        }

        @Override
        public boolean playFiles(String[] strings) {
            return false;
        }
    };

    /**
     * Registered weakly in startNavigation and removed in stopNavigation. Only onEnded does any
     * work; the other overrides just call the SDK defaults.
     */
    public NavigationManager.NavigationManagerEventListener navigationEventListener =
            new NavigationManager.NavigationManagerEventListener() {
                @Override
                public void onRunningStateChanged() {
                    super.onRunningStateChanged();
                }

                @Override
                public void onNavigationModeChanged() {
                    super.onNavigationModeChanged();
                }

                @Override
                public void onEnded(NavigationManager.NavigationMode navigationMode) {
                    super.onEnded(navigationMode);

                    // On arrival, one packet goes to the pods at once, and a side-specific packet
                    // follows 1000 ms later through handler. Its two arguments are mirror images
                    // chosen by destinationOnRight. The arrival dialog reads destinationPlace, so
                    // it must be built before onStopNavigation sets that to null. The dialog is
                    // shown only while not paused.
                    BleProtocol.broadcastCommand(MainActivity.this, MacPacket.buildMac("19", "19", 0));

                    String side;
                    if (destinationOnRight) {
                        side = getString(R.string.right);
                        handler.postDelayed(() -> BleProtocol.broadcastCommand(MainActivity.this, MacPacket.buildMac("00", "01", 0)), 1000);
                    } else {
                        side = getString(R.string.left);
                        handler.postDelayed(() -> BleProtocol.broadcastCommand(MainActivity.this, MacPacket.buildMac("01", "00", 0)), 1000);
                    }

                    DialogFragment dialog = DialogLauncher.instance.launch(
                            getString(R.string.destination_side, side),
                            "You have arrived " + destinationPlace.getName() + "!",
                            -1
                    );

                    if (!paused) dialog.show(getSupportFragmentManager(), DialogLauncher.class.getSimpleName());

                    onStopNavigation();
                }

                @Override
                public void onRouteUpdated(Route route) {
                    super.onRouteUpdated(route);
                }

                @Override
                public void onCountryInfo(String s, String s1) {
                    super.onCountryInfo(s, s1);
                }

                @Override
                public void onMapUpdateModeChanged(NavigationManager.MapUpdateMode mapUpdateMode) {
                    super.onMapUpdateModeChanged(mapUpdateMode);
                }
            };

    /**
     * Receives CoreRouter results for calculateRoute, and hides the progress dialog for every
     * outcome. RoutingError ordinal 0 copies each result's route into routes, opens the route
     * screen, and starts navigation if a waypoint change asked for it. Ordinal 16 shows a
     * no-internet toast. Any other ordinal only hides progress.
     */
    public CoreRouter.Listener routeListener = new CoreRouter.Listener() {
        @Override
        public void onProgress(int percentage) {

        }

        @Override
        public void onCalculateRouteFinished(List<RouteResult> routes, RoutingError error) {
            hideProgress();

            switch (error.ordinal()) {
                case 0:
                    // A fresh list replaces the old one, so alternatives from an earlier
                    // calculation never mix with the new ones.
                    MainActivity.this.routes = new ArrayList<>();
                    for (RouteResult result : routes) MainActivity.this.routes.add(result.getRoute());

                    setMode(NavigationScreen.ROUTES);
                    if (navigateAfterRoute) {
                        navigateAfterRoute = false;
                        startNavigation();
                    }
                    break;

                case 16:
                    Toast.makeText(MainActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Both reroute listeners work the same way. A begin event plays a prompt and shows progress
     * through rerouteNavigation. Success replaces routes with the single new route through
     * showSingleRoute, which also hides that dialog. Failure only hides the dialog.
     */
    public NavigationManager.RerouteListener rerouteListener = new NavigationManager.RerouteListener() {
        @Override
        public void onRerouteBegin() {
            super.onRerouteBegin();
            rerouteNavigation();
        }

        @Override
        public void onRerouteFailed() {
            super.onRerouteFailed();
            hideProgress();
        }

        @Override
        public void onRerouteEnd(RouteResult routeResult) {
            super.onRerouteEnd(routeResult);
            showSingleRoute(MainActivity.this, routeResult.getRoute());
        }
    };

    /**
     * Traffic reroutes use the same begin, success and failure handling as rerouteListener. The
     * routing-state callback only calls the default.
     */
    public NavigationManager.TrafficRerouteListener trafficRerouteListener = new NavigationManager.TrafficRerouteListener() {
        @Override
        public void onTrafficRerouteBegin(TrafficNotification trafficNotification) {
            super.onTrafficRerouteBegin(trafficNotification);
            rerouteNavigation();
        }

        @Override
        public void onTrafficRerouted(RouteResult routeResult) {
            super.onTrafficRerouted(routeResult);
            showSingleRoute(MainActivity.this, routeResult.getRoute());
        }

        @Override
        public void onTrafficRerouteFailed(TrafficNotification trafficNotification) {
            super.onTrafficRerouteFailed(trafficNotification);
            hideProgress();
        }

        @Override
        public void onTrafficRerouteState(NavigationManager.TrafficRerouteListener.TrafficEnabledRoutingState trafficEnabledRoutingState) {
            super.onTrafficRerouteState(trafficEnabledRoutingState);
        }
    };

    /**
     * Added at priority Integer.MAX_VALUE in onEngineInitializationCompleted and onResume, and
     * removed in onPause. Every callback except long press leaves the gesture to the map, either
     * by returning false or by doing nothing.
     */
    public MapGesture.OnGestureListener gestureListener = new MapGesture.OnGestureListener() {
        @Override
        public void onPanStart() {

        }

        @Override
        public void onPanEnd() {

        }

        @Override
        public void onMultiFingerManipulationStart() {

        }

        @Override
        public void onMultiFingerManipulationEnd() {

        }

        @Override
        public boolean onMapObjectsSelected(List<ViewObject> list) {
            return false;
        }

        @Override
        public boolean onTapEvent(PointF pointF) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(PointF pointF) {
            return false;
        }

        @Override
        public void onPinchLocked() {

        }

        @Override
        public boolean onPinchZoomEvent(float v, PointF pointF) {
            return false;
        }

        @Override
        public void onRotateLocked() {

        }

        @Override
        public boolean onRotateEvent(float v) {
            return false;
        }

        @Override
        public boolean onTiltEvent(float v) {
            return false;
        }

        @Override
        public boolean onLongPressEvent(PointF pointF) {
            // On screens with ordinals 1 to 4, a long press shows progress and searches for the
            // single nearest place around the pressed pixel, and searchListener receives the
            // result. On other screens nothing happens. True is returned on every screen, so the
            // long press is always consumed.
            switch (mode.ordinal()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    MainActivity.this.showProgress("Please wait...");

                    GeoCoordinate coordinate = hereMap.pixelToGeo(pointF);
                    AroundRequest request = new AroundRequest().setSearchCenter(coordinate);
                    request.setCollectionSize(1);

                    // If execute returns anything other than NONE, the progress dialog is hidden
                    // here and the failure is logged and shown at once.
                    ErrorCode error = request.execute(searchListener);
                    if (error != ErrorCode.NONE) {
                        hideProgress();
                        Log.e(HomeFragment.class.getName(), "Failed to find where am I? " + error.name());
                        Toast.makeText(MainActivity.this, "Failed to find the place around.", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return true;
        }

        @Override
        public void onLongPressRelease() {

        }

        @Override
        public boolean onTwoFingerTapEvent(PointF pointF) {
            return false;
        }
    };

    /**
     * Handles the long-press lookup and hides progress first, whatever the outcome. Only a first
     * result of type PLACE is used; an empty page or a non-place first result changes nothing. The
     * place becomes destinationPlace, taking its stored type and mock name when the local store
     * has a place with the same id.
     */
    public ResultListener<DiscoveryResultPage> searchListener = (page, errorCode) -> {
        hideProgress();
        if (errorCode == ErrorCode.NONE) {
            final List<DiscoveryResult> results = page.getItems();
            if (results.size() == 0) return;

            DiscoveryResult result = results.get(0);
            if (result.getResultType() == DiscoveryResult.ResultType.PLACE) {
                PlaceLink link = (PlaceLink) result;
                Place place = AppUtils.toPlace(link);
                LocalDataStore dataStore = new LocalDataStore(MainActivity.this);
                Place update = dataStore.getPlaceById(place.getPlaceId());
                if (update != null) {
                    place.setType(update.getType());
                    place.setMockName(update.getMockName());
                }

                destinationPlace = place;

                // On screens 1 to 3, the old markers are replaced by one marker at the place, and
                // refreshable panels redraw. From screen 4 the mode switches to DESTINATION, and
                // that setMode call rebuilds the fragments for the new place.
                switch (mode.ordinal()) {
                    case 1:
                    case 2:
                    case 3:
                        clearMapObjects();
                        MapMarker marker = new MapMarker(link.getPosition(), placeIcon);
                        hereMap.addMapObject(marker);
                        mapObjects.add(marker);

                        for (MapPanel panel : fragmentListeners) {
                            if (panel instanceof RefreshablePanel) ((RefreshablePanel) panel).refresh();
                        }
                        break;

                    case 4:
                        setMode(NavigationScreen.DESTINATION);
                        break;
                }
            }
        } else {
            Log.e(HomeFragment.class.getName(), "Failed to find where am I? " + errorCode.name());
            Toast.makeText(MainActivity.this, "Failed to find the place around.", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Tells map controls about every touch, then returns false so the map still receives the
     * event.
     */
    public View.OnTouchListener mapTouchListener = (v, event) -> {
        for (MapPanel panel : fragmentListeners) {
            if (panel instanceof MapControlFragment) ((MapControlFragment) panel).onMapTouched();
        }

        return false;
    };

    /**
     * Forwards each bottom sheet state to panels. A panel that is both a SheetStatePanel and a
     * RouteSheetPanel is told only once, through the first interface.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            for (MapPanel panel : fragmentListeners) {
                if (panel instanceof SheetStatePanel) {
                    ((SheetStatePanel) panel).onSheetStateChanged(newState);
                } else if (panel instanceof RouteSheetPanel) ((RouteSheetPanel) panel).onSheetStateChanged(newState);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Each selection replaces the main container with a new fragment for that tab. It then
     * invalidates the menu, so onCreateOptionsMenu recomputes which actions show for that tab.
     * Reselecting a tab does nothing, so the existing fragment stays.
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            switch (tab.getPosition()) {
                case 0:
                    openHomeTab();
                    break;

                case 1:
                    openActivityTab();
                    break;

                case 2:
                    openPodsTab();
                    break;
            }

            invalidateOptionsMenu();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Polls for a slave MAC in the lechalPref preferences by reposting itself every 2000 ms. Once
     * one is present, it starts a Timer that runs EmptyTimerTask after 1000 ms and then every
     * BleProtocol.defaultDelay ms, and schedules the daily pod sync 60000 ms later. Inside the
     * lambda, this is the activity. handler.removeCallbacks in onExit and onLogoutConfirmed stops
     * the polling.
     */
    public Runnable fitnessSyncRunnable = () -> {

        String slavemac = getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getString("slaveMacId", null);
        if (!TextUtils.isEmpty(slavemac)) {
            timerTask = new EmptyTimerTask(this);
            timer = new Timer();
            timer.schedule(timerTask, 1000, BleProtocol.defaultDelay);

            handler.postDelayed(() -> SyncFitnessDataService.startDailyPodSync(this), 60000);
        } else handler.postDelayed(this.fitnessSyncRunnable, 2000);

    };

    /**
     * Asks the connectivity service, through a local broadcast, to connect to the MAC stored in
     * Prefs. With no stored MAC nothing is sent. It runs on create, when Bluetooth comes on, and
     * after a pod is picked.
     */
    public final void connectSavedDevice() {
        String saved = Prefs.getPodsMacId(this);
        if (!TextUtils.isEmpty(saved)) {
            Intent intent = new Intent("calvinix.lechal.pod.bleconnectToDeviceWithMacID");
            intent.putExtra("bleDevice", saved);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Builds a route plan from the source, the optional waypoint and the destination, then starts
     * an asynchronous CoreRouter calculation whose result arrives in routeListener. The source is
     * the mocked place when mocking is on, otherwise lastCoordinate, so without a mock a fix must
     * already exist. destinationPlace must be set.
     */
    public final void calculateRoute() {
        LatLng source;
        if (Prefs.isLocationMocked(this)) {
            Place place = Prefs.getMockedPlace(this);
            source = place.getLatLng();
        } else {
            source = new LatLng(lastCoordinate.getLatitude(), lastCoordinate.getLongitude());
        }

        LatLng destination = destinationPlace.getLatLng();
        LatLng waypoint = waypointPlace == null ? null : waypointPlace.getLatLng();

        // Arrays.asList keeps the null waypoint slot, and the loop below skips it. Without a
        // waypoint the plan has two points; with one it has three, in source, waypoint,
        // destination order. drawRoutes relies on that order when it reads the waypoint at index
        // 1.
        List<LatLng> latLngList = Arrays.asList(source, waypoint, destination);

        hideProgress();

        showProgress("Finding route...");

        RoutePlan plan = new RoutePlan();
        for (LatLng latLng : latLngList) {
            if (latLng == null) continue;
            RouteWaypoint routeWaypoint = new RouteWaypoint(new GeoCoordinate(latLng.latitude, latLng.longitude));
            plan.addWaypoint(routeWaypoint);
        }

        RouteOptions options = new RouteOptions();
        options.setTransportMode(transportMode);
        // Driving asks for the fastest route; walking and any other mode ask for the shortest.
        if (transportMode == RouteOptions.TransportMode.CAR) {
            options.setRouteType(RouteOptions.Type.FASTEST);
        } else {
            options.setRouteType(RouteOptions.Type.SHORTEST);
        }

        options.setRouteCount(3); // Set 3 routes

        plan.setRouteOptions(options);

        // The stored route option set holds the localized labels of the avoided features
        // (RouteOptionsDialog), so each feature is allowed only when its label is not in it.
        Set<String> autoOptions = Prefs.getRouteOptions(this);
        options.setCarpoolAllowed(!autoOptions.contains(getString(R.string.carpool)));
        options.setFerriesAllowed(!autoOptions.contains(getString(R.string.ferries)));
        options.setHighwaysAllowed(!autoOptions.contains(getString(R.string.highways)));
        options.setParksAllowed(!autoOptions.contains(getString(R.string.parks)));
        options.setTunnelsAllowed(!autoOptions.contains(getString(R.string.tunnels)));
        options.setDirtRoadsAllowed(!autoOptions.contains(getString(R.string.dirt_roads)));
        options.setTollRoadsAllowed(!autoOptions.contains(getString(R.string.toll_roads)));
        options.setCarShuttleTrainsAllowed(!autoOptions.contains(getString(R.string.car_shuttle_trains)));

        // Create the CoreRouter object
        CoreRouter router = new CoreRouter();
        router.calculateRoute(plan, routeListener);
    }

    /**
     * The three tab openers always create a new fragment, so going back to a tab rebuilds its
     * screen instead of restoring the earlier instance.
     */
    public final void openPodsTab() {
        if (!podsConnected) {
            showContainerFragment(DisconnectFragment.Companion.create(RxBleConnection.RxBleConnectionState.DISCONNECTED));
            return;
        }
        // podState is the level MiscFragment shows as battery too; -1 shows as unknown. The
        // firmware versions arrive later through the listener.
        final DeviceFragment fragment = (DeviceFragment) DeviceFragment.factory.newInstance(podState, null, null, null);
        addAppListener(fragment, new FirmwareListener() {
            @Override
            public void setSlaveFirmwareVersion(String version) {
                if (fragment.getView() != null) fragment.setSlaveFirmwareVersion(version);
            }

            @Override
            public void setMasterFirmwareVersion(String version) {
                if (fragment.getView() != null) fragment.setMasterFirmwareVersion(version);
            }

            @Override
            public void onBluetoothChanged() {
            }

            @Override
            public void onConnected() {
            }
        });
        showContainerFragment(fragment);
    }

    public final void openActivityTab() {
        showContainerFragment(new FitnessFragment());
    }

    public final void openHomeTab() {
        final HomeFragment fragment = new HomeFragment();
        // The home card shows where the user is, and on the home screen of guidance the transport
        // mode on its switch button.
        addAppListener(fragment, new LocationListener() {
            @Override
            public void onPlaceChanged(Place place) {
                if (place != null && fragment.getView() != null) fragment.showLocation(place);
            }

            @Override
            public void onModeChanged(RouteOptions.TransportMode transportMode, NavigationScreen mode) {
                if (fragment.getView() == null) return;
                if (mode == NavigationScreen.HOME_NAVIGATION) fragment.updateTransportIcon(transportMode);
                else if (mode == NavigationScreen.HOME) fragment.setRecenterVisible(Prefs.isLocationMocked(MainActivity.this));
            }

            @Override
            public void onCoordinatesChanged(double latitude, double longitude) {
            }

            @Override
            public void onBluetoothChanged() {
            }

            @Override
            public void onConnected() {
            }
        });
        showContainerFragment(fragment);
    }

    /**
     * Picks the transport mode from straight-line distance, then calculates routes. Under 2000
     * metres it walks; otherwise it drives. A destination 1500 m away routes on foot, one 2500 m
     * away by car. Without a fix it only shows a toast. The distance uses the real fix even while
     * mocking, but calculateRoute then routes from the mocked place.
     */
    public void startRouteToDestination() {
        if (lastCoordinate == null) {
            showToast(getString(R.string.no_location));
        } else {
            LatLng latLng = destinationPlace.getLatLng();
            GeoCoordinate destination = new GeoCoordinate(latLng.latitude, latLng.longitude);
            if (destination.distanceTo(lastCoordinate) < 2000) {
                transportMode = RouteOptions.TransportMode.PEDESTRIAN;
            } else {
                transportMode = RouteOptions.TransportMode.CAR;
            }

            calculateRoute();
        }
    }

    /**
     * Runs at the start of any reroute. It plays the prompt and shows a progress dialog that
     * showSingleRoute or the failure callbacks hide later.
     */
    public final void rerouteNavigation() {
        VoiceGuidance.playPrompt(this);

        showProgress("Rerouting navigation...");
    }

    /**
     * Recentres the map and sets the position indicator for the current mode; it does nothing
     * before the map exists. Ordinals 0 and 4 centre on the mocked place or the last fix, hide or
     * show the indicator, and set road-view updates. Ordinals 1 to 3 centre on destinationPlace
     * and add a place marker without clearing old ones, so callers clear first when needed.
     */
    public final void updateMapForMode() {
        if (hereMap == null) {
            return;
        }

        NavigationManager manager = NavigationManager.getInstance();
        GeoCoordinate coordinate;

        switch (mode.ordinal()) {
            case 0:
                if (Prefs.isLocationMocked(this)) {
                    Place place = Prefs.getMockedPlace(this);
                    LatLng latLng = place.getLatLng();
                    coordinate = new GeoCoordinate(latLng.latitude, latLng.longitude);
                } else {
                    coordinate = lastCoordinate;
                }
                hereMap.getPositionIndicator().setVisible(false);
                hereMap.setCenter(coordinate, Map.Animation.LINEAR);
                manager.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
                break;

            case 1:
            case 2:
                LatLng latLng = destinationPlace.getLatLng();
                coordinate = new GeoCoordinate(latLng.latitude, latLng.longitude);
                hereMap.getPositionIndicator().setVisible(false);
                hereMap.setCenter(coordinate, Map.Animation.LINEAR);
                MapMarker marker = new MapMarker(coordinate, placeIcon);
                hereMap.addMapObject(marker);
                mapObjects.add(marker);
                break;

            case 3:
                latLng = destinationPlace.getLatLng();
                coordinate = new GeoCoordinate(latLng.latitude, latLng.longitude);
                hereMap.getPositionIndicator().setVisible(false);
                hereMap.setCenter(coordinate, Map.Animation.LINEAR);
                marker = new MapMarker(coordinate, placeIcon);
                hereMap.addMapObject(marker);
                mapObjects.add(marker);
                break;

            case 4:
                if (Prefs.isLocationMocked(this)) {
                    Place place = Prefs.getMockedPlace(this);
                    latLng = place.getLatLng();
                    coordinate = new GeoCoordinate(latLng.latitude, latLng.longitude);
                } else {
                    coordinate = lastCoordinate;
                }
                hereMap.getPositionIndicator().setVisible(true);
                hereMap.setCenter(coordinate, Map.Animation.LINEAR);
                NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
                break;

            case 5:
                // On ordinal 5 the indicator shows only while a mocked location is active.
                // Ordinals 6 and 7 always show it.
                hereMap.getPositionIndicator().setVisible(Prefs.isLocationMocked(this));
                break;

            case 6:
                hereMap.getPositionIndicator().setVisible(true);
                break;

            case 7:
                hereMap.getPositionIndicator().setVisible(true);
                break;
        }
    }

    /**
     * Cancels the task and timer started by fitnessSyncRunnable and drops both references, so a
     * second call does nothing.
     */
    public final void stopSyncTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    public final void stopNavigation() {

        // Before the engine is initialized there is no navigation to stop, so it returns at once.
        if (!MapEngine.isInitialized()) return;

        // Get the Navigation manager engine
        NavigationManager navMgr = NavigationManager.getInstance();
        // If you don't remove this listener your activity will leak as the navigation manager singleton has long life cycle
        navMgr.removeNavigationManagerEventListener(navigationEventListener);

        // All four listeners added in startNavigation are detached here, matching each add.
        navMgr.removeRerouteListener(rerouteListener);
        navMgr.removeTrafficRerouteListener(trafficRerouteListener);
        navMgr.removeNewInstructionEventListener(newInstructionListener);

        stopService(new Intent(this, NavigationForegroundService.class));

        // A paused session is resumed first and then stopped.
        if (navMgr.getRunningState() == NavigationManager.NavigationState.PAUSED)
            navMgr.resume();
        navMgr.stop();
    }

    /**
     * Unregisters the three receivers registered in onCreate. onExit and onLogoutConfirmed call it
     * before the activity finishes.
     */
    public final void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(podReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
    }

    /**
     * Redraws the pods tab's top drawable from podsConnected. If the tab or its custom TextView is
     * missing, only the tabIcons entry changes.
     */
    public final void updatePodsTabIcon() {
        tabIcons[2] = podsConnected ? R.drawable.pod_connected_tab_selector : R.drawable.pods_disconnected_tab_selector;
        TabLayout.Tab tab = tabLayout.getTabAt(2);
        if (tab != null) {
            TextView tabView = (TextView) tab.getCustomView();
            if (tabView != null) {
                tabView.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[2], 0, 0);
                tab.setCustomView(tabView);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void startPreload() {
        // Below Android O, a non-cancelable ProgressDialog tracks a MapDataPrefetcher run, with
        // this activity as listener until a finished status or Cancel removes it (Cancel also
        // cancels all requests). On O and
        // later, PreloadDialogFragment is shown directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final MapDataPrefetcher prefetcher = MapDataPrefetcher.getInstance();
            prefetcher.addListener(this);
            preloadProgressDialog = new ProgressDialog(this);
            preloadProgressDialog.setTitle("Preload Route");
            preloadProgressDialog.setMessage("Please wait while we are loading the route...");
            preloadProgressDialog.setCancelable(false);
            preloadProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    (dialog, which) -> {
                        prefetcher.cancelAllRequests();
                        prefetcher.removeListener(MainActivity.this);
                    });

            preloadProgressDialog.show();

            prefetcher.fetchMapData(routes.get(routeIndex).getBoundingBox());
        } else {
            new PreloadDialogFragment().show(getSupportFragmentManager(), PreloadDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Applies the map scheme for the current transport mode. It runs after engine init, on resume
     * and on every offline toggle.
     */
    public void applyMapSettings() {
        AppInitializer.INSTANCE.applyMapScheme(transportMode, hereMap);
    }

    /**
     * Sets the banner text, spoken description and colour to match podsConnected. It runs on
     * connect and on every resume.
     */
    public final void updateConnectionStatus() {
        if (podsConnected) {
            connectionStatusView.setText("Connected");
            connectionStatusView.setContentDescription("pods connected");
            connectionStatusView.setBackgroundResource(R.color.blue);
        } else {
            connectionStatusView.setText("Not connected");
            connectionStatusView.setContentDescription("pods not connected");
            connectionStatusView.setBackgroundResource(R.color.colorPrimaryAlert);
        }
    }

    /**
     * Chooses the SDK voice skin and the TTS language for the stored voice id, requesting
     * transient ducking audio focus first. It does nothing before engine init. When TTS is not
     * ready yet, the skin is left as it is but the delegate is still installed; later resumes and
     * connects call this again.
     */
    public void applyVoiceSkin() {
        if (!MapEngine.isInitialized()) return;

        NavigationManager manager = NavigationManager.getInstance();
        long voiceId = Prefs.getVoiceId(this);
        // A stored voice id of -1 leaves the voice as it is.
        if (voiceId == -1 || manager == null) return;

        AudioManager audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        VoiceSkin skin = VoiceCatalog.getInstance().getLocalVoiceSkin(voiceId);
        if (ttsReady) {
            Locale locale = new Locale(skin.getLanguage());

            boolean langAvailable = false;
            try {
                // Only an exact LANG_AVAILABLE result counts. Any other result, or an exception
                // from the engine, falls back to US English.
                langAvailable = textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE;
            } catch (Exception e) {
                Log.i(MainActivity.class.getName(), "Language not supported " + skin.getLanguage());
            }

            if (langAvailable) {
                manager.setVoiceSkin(skin);

                textToSpeech.setLanguage(locale);
                voiceLanguageSet = true;
            } else {
                textToSpeech.setLanguage(Locale.US);
                voiceLanguageSet = true;
                // When the skin's language is unavailable and pods are connected with voice off, a
                // local skin whose language is "none" replaces it if one exists. Otherwise the
                // chosen skin is still used, while TTS speaks US English.
                if (!Prefs.isVoiceOn(this) && podsConnected) {
                    VoiceSkin defaultSkin = null;
                    if (MapEngine.isInitialized()) {
                        for (VoiceSkin voiceSkin : VoiceCatalog.getInstance().getLocalVoiceSkins()) {
                            if (voiceSkin.getLanguage().equalsIgnoreCase("none")) {
                                defaultSkin = voiceSkin;
                                break;
                            }
                        }
                    }
                    if (defaultSkin != null) manager.setVoiceSkin(defaultSkin);
                } else {
                    manager.setVoiceSkin(skin);
                }
            }
        }

        manager.getAudioPlayer().setDelegate(audioPlayerDelegate);
    }

    /**
     * Wipes local data and shuts everything down, then returns to the splash screen. The two
     * tables are cleared in separate open-and-close cycles, so each connection is closed even if
     * its delete throws. After that, all lechalPref values, pending token jobs, the sync polling,
     * the timer and the receivers are removed before services stop.
     */
    @Override
    public void onLogoutConfirmed() {
        // Delete data from local tables
        SQLiteDatabase database = new AppDatabaseHelper(MainActivity.this).getWritableDatabase();
        try {
            database.execSQL("DELETE FROM Tags");
        } finally {
            database.close();
        }

        database = new AppDatabaseHelper(MainActivity.this).getWritableDatabase();
        try {
            database.execSQL("DELETE FROM SESSION");
        } finally {
            database.close();
        }

        // Delete data from preferences
        getSharedPreferences("lechalPref", Context.MODE_PRIVATE).edit().clear().apply();

        JobManager.instance().cancelAllForTag("job_fcm_token_update_tag");

        FirebaseAnalytics.getInstance(this).logEvent("miscLogout", new Bundle());

        stopNavigation();

        handler.removeCallbacks(fitnessSyncRunnable);

        stopSyncTimer();

        unregisterReceivers();

        // stop all operations
        if (StringUtils.isWorkoutRunning(this)) {
            showProgress("Stopping workout");
            stopService(new Intent(this, SessionService.class));
            new Handler().postDelayed(() -> {
                hideProgress();
                stopService(new Intent(this, PodsConnectivityService.class));
            }, 1000);
        } else stopService(new Intent(this, PodsConnectivityService.class));

        startActivity(SplashActivity.Companion.createIntent(this));
        finish();
    }

    /**
     * Starts turn-by-turn guidance on routes[routeIndex], and does nothing unless the home tab is
     * selected. The list is cut to that one route before drawRoutes(0, true), so the map shows
     * only it, with source and destination markers. Listeners are added as weak references, which
     * is why they are kept in fields.
     */
    public void startNavigation() {
        if (tabLayout.getSelectedTabPosition() != 0) return;

        final Route route = routes.get(routeIndex);
        routes = new ArrayList<>();
        routes.add(route);

        setMode(NavigationScreen.NAVIGATION);

        drawRoutes(0, true);

        // Start navigation
        NavigationManager navigationManager = NavigationManager.getInstance();

        // Unit preference 0 is metric, 2 is imperial and 1 is US imperial. Any other value keeps
        // the manager's current unit.
        switch (Prefs.getMapUnits(MainActivity.this)) {
            case 0:
                navigationManager.setDistanceUnit(NavigationManager.UnitSystem.METRIC);
                break;

            case 2:
                navigationManager.setDistanceUnit(NavigationManager.UnitSystem.IMPERIAL);
                break;

            case 1:
                navigationManager.setDistanceUnit(NavigationManager.UnitSystem.IMPERIAL_US);
                break;
        }

        // Set Natural Guidance Modes
        navigationManager.setNaturalGuidanceMode(EnumSet.of(
                NavigationManager.NaturalGuidanceMode.JUNCTION, NavigationManager.NaturalGuidanceMode.STOP_SIGN));

        // Set listeners
        navigationManager.addNavigationManagerEventListener(new WeakReference<>(navigationEventListener));
        navigationManager.addRerouteListener(new WeakReference<>(rerouteListener));
        navigationManager.addTrafficRerouteListener(new WeakReference<>(trafficRerouteListener));
        navigationManager.addNewInstructionEventListener(new WeakReference<>(newInstructionListener));
        navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);

        applyVoiceSkin();

        Route route1 = routes.get(0);

        destinationOnRight = AppUtils.isHeadingReversed(route1);

        // Voice guidance is reset and set up with the side and the delegate before
        // startNavigation, so the first instruction already uses them.
        VoiceGuidance.instance.reset();
        VoiceGuidance voiceGuidance = VoiceGuidance.instance;
        voiceGuidance.setAlternateOrder(destinationOnRight);
        voiceGuidance.setAudioPlayer(audioPlayerDelegate);

        navigationManager.startNavigation(route1);

        // The foreground service keeps guidance alive while the app is in the background.
        startService(new Intent(this, NavigationForegroundService.class));

        // The destination is saved as history, reusing the stored record when its id is already
        // known, so tags and names kept locally survive.
        LocalDataStore dataStore = new LocalDataStore(MainActivity.this);
        Place found = dataStore.getPlaceById(destinationPlace.getPlaceId());
        Place search = found != null ? found : destinationPlace;
        Place.makeHistory(search, true);

        dataStore.savePlace(search);

        FirebaseLogger logger = new FirebaseLogger(this);
        logger.logAction("navStart");
    }

    /**
     * Each show method replaces the single fragment in its container with a plain commit, so it
     * must not run after state is saved. Top and bottom fragments get the tags "top" and "bottom".
     */
    public final void showMiscFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.miscFL, fragment, null);
        transaction.commit();
    }

    public final void showTopFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.topSheetFL, fragment, "top");
        transaction.commit();
    }

    /**
     * Ends guidance and goes back home. Listeners are removed, map objects and route state are
     * cleared, and a sync goal packet goes to the pods. setMode runs after destinationPlace is set
     * to null, so the home screen is built with no destination.
     */
    @Override
    public void onStopNavigation() {
        stopNavigation();
        clearMapObjects();
        routes = null;
        waypointPlace = null;
        destinationPlace = null;
        setMode(NavigationScreen.HOME);

        BleProtocol.broadcastCommand(this, GoalPacket.buildSync(0));
    }

    /**
     * A retry from the pods dialog broadcasts the scan action to the connectivity service again.
     */
    @Override
    public void onScanAgain() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("calvinix.lechal.pod.blescanPods"));
    }

    /**
     * The workout mode chosen in the mode picker (walk 0, run 1, cycle 2), kept for onGoalSet.
     */
    public byte workoutMode;

    /**
     * A new workout asks for its mode first; the goal dialog follows the mode picker.
     */
    public final void startWorkout() {
        new ModePickerDialogFragment().show(getSupportFragmentManager(), ModePickerDialogFragment.class.getName());
    }

    @Override
    public void onModeSelected(Intent data) {
        workoutMode = data.getByteExtra("mode", (byte) 0);
        new GoalDialogFragment().show(getSupportFragmentManager(), GoalDialogFragment.class.getName());
    }

    /**
     * The chosen mode and goal make the session that StartSessionActivity hands to SessionService.
     */
    @Override
    public void onGoalSet(Intent data) {
        Session session = new Session();
        session.setTargetMode(workoutMode);
        session.setTargetType(data.getByteExtra("targetType", (byte) 0));
        session.setGoalValue(data.getIntExtra("targetValue", 0));
        session.setMilestoneFreq(data.getIntExtra("mileStoneValue", 0));
        startActivity(StartSessionActivity.newSessionViewIntent(this, session));
    }

    /**
     * Uploads fitness data for the given date to Google Fit when sync is enabled. A connected
     * client syncs at once. With no client, or one that is neither connected nor connecting, a new
     * auto-managed client is built and syncs from onConnected with the captured date. While a
     * client is still connecting, the call returns without syncing.
     */
    public final void syncFitnessData(int date) {
        if (!Prefs.isGoogleFitSyncEnabled(this)) return;

        if (googleApiClient != null && googleApiClient.isConnected()) {
            StringUtils.syncFitnessData(this, googleApiClient, date);
        } else if (googleApiClient == null || !googleApiClient.isConnecting()) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            Log.i("GoogleFit", "Connected!!!");
                            StringUtils.syncFitnessData(MainActivity.this, googleApiClient, date);
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                Log.i("GoogleFit", "Connection lost.  Cause: Network Lost.");
                            } else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                Log.i("GoogleFit", "Connection lost.  Reason: Service Disconnected");
                            }
                        }
                    });
            // Auto-management allows only one client per activity id, so the earlier client is
            // released before the new one registers.
            if (googleApiClient != null) googleApiClient.stopAutoManage(this);
            googleApiClient = builder.enableAutoManage(this,
                    error -> Log.i("GoogleFit", "Google Play services connection failed. Cause: " + error.toString()))
                    .build();
        }
    }

    /**
     * Adding pods first forgets and disconnects the current pair, then starts a new scan.
     */
    @Override
    public void onAddPods() {
        onDisconnect();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("calvinix.lechal.pod.blescanPods"));
    }

    /**
     * Clears the stored MAC so connectSavedDevice will not reconnect, then asks the service to
     * disconnect.
     */
    @Override
    public void onDisconnect() {
        Prefs.setPodsMacId(this, null);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("calvinix.lechal.pod.bledisconnect"));
        podsConnected = false;
        podState = -1;
        updatePodsTabIcon();
        updateConnectionStatus();
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof DeviceFragment) openPodsTab();
    }

    /**
     * Stops navigation, the sync polling, the timer, the receivers and then the services, and
     * finishes. Unlike logout, stored data and preferences are kept.
     */
    @Override
    public void onExit() {
        stopNavigation();

        handler.removeCallbacks(fitnessSyncRunnable);

        stopSyncTimer();

        unregisterReceivers();

        // stop all operations
        if (StringUtils.isWorkoutRunning(this)) {
            showProgress("Stopping workout");
            stopService(new Intent(this, SessionService.class));
            new Handler().postDelayed(() -> {
                hideProgress();
                stopService(new Intent(this, PodsConnectivityService.class));
            }, 1000);
        } else stopService(new Intent(this, PodsConnectivityService.class));

        finish();
    }

    /**
     * Applies results from place pickers by request code. Several branches set mode directly
     * instead of calling setMode. onResume, which runs after this callback, calls setMode(mode)
     * and builds the matching screen. Unknown codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(MainActivity.TAG, "onActivityResult");

        // A non-OK result returns before data is touched, so the branches below never see a
        // cancelled result.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // A new destination clears old markers first; its screen is built on resume.
            case 1238:
                clearMapObjects();
                destinationPlace = data.getParcelableExtra("place");
                break;

            case 1234:
                // A returned place becomes the mocked current location and is stored in Prefs.
                // With no place, nothing changes, not even the mode.
                currentPlace = data.getParcelableExtra("place");
                if (currentPlace != null) {
                    currentPlace.w3w = getW3wAddress(currentPlace.getLatLng().latitude, currentPlace.getLatLng().longitude);
                    Prefs.setLocationMocked(MainActivity.this, true);
                    Prefs.setMockedPlace(MainActivity.this, currentPlace);
                    mode = NavigationScreen.HOME;
                }
                break;

            case 1235:
                // A viewHomeWork extra reuses the current place as the one to save. A title of 1,
                // which is also the default, chooses SET_HOME; any other value chooses SET_WORK.
                // Without that extra, the returned place becomes the destination; the home and work
                // screens, whose place name opens this search, keep their mode for the new place.
                // A place returned with that extra (a Home or Work tag edited) is the one to save.
                if (data.hasExtra("viewHomeWork")) {
                    destinationPlace = data.hasExtra("place") ? data.getParcelableExtra("place") : currentPlace;
                    int type = data.getIntExtra("title", 1);
                    if (type == 1) mode = NavigationScreen.SET_HOME;
                    else mode = NavigationScreen.SET_WORK;
                } else {
                    destinationPlace = data.getParcelableExtra("place");
                    if (mode != NavigationScreen.SET_HOME && mode != NavigationScreen.SET_WORK) mode = NavigationScreen.DESTINATION;
                }
                break;

            case 1239:
                // Adding a waypoint tears down the running navigation and recalculates with the
                // waypoint. navigateAfterRoute makes routeListener start navigation on the new
                // route by itself.
                waypointPlace = data.getParcelableExtra("place");
                stopNavigation();
                clearMapObjects();
                mode = NavigationScreen.HOME;
                routes = null;
                navigateAfterRoute = true;
                calculateRoute();

                FirebaseLogger logger = new FirebaseLogger(this);
                logger.logWaypoint("navWaypoint", waypointPlace.getLatLng().latitude, waypointPlace.getLatLng().longitude, waypointPlace.getName());
                break;

            case 1251:
                // Switching travel mode always logs the screen view, but recalculates only when
                // the mode really changed, so repeating the current choice keeps the existing
                // routes.
                RouteOptions.TransportMode option = (RouteOptions.TransportMode) data.getSerializableExtra("quickOption");
                switch (option) {
                    case CAR:
                        logger = new FirebaseLogger(this);
                        logger.logScreenView("navModeDriving");
                        if (transportMode == RouteOptions.TransportMode.CAR) break;
                        transportMode = RouteOptions.TransportMode.CAR;
                        calculateRoute();
                        break;

                    case PEDESTRIAN:
                        logger = new FirebaseLogger(this);
                        logger.logScreenView("navModeWalking");
                        if (transportMode == RouteOptions.TransportMode.PEDESTRIAN) break;
                        transportMode = RouteOptions.TransportMode.PEDESTRIAN;
                        calculateRoute();
                        break;
                }
                break;

            case 1250:
                // HomeQuickActionActivity: quick option 0 is a workout, 1 records a trail.
                if (data.getIntExtra("quickOption", -1) == 0) startWorkout();
                if (data.getIntExtra("quickOption", -1) == 1) {
                    startActivity(new Intent(this, RecordTrailActivity.class));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * An open drawer is closed first. Otherwise ordinals 0 and 7 ask to exit, 1 to 3 drop the
     * destination and its markers and go home, 4 goes home keeping the destination, 5 drops routes
     * and destination, and 6 steps back to HOME_NAVIGATION. Other ordinals ignore back, and the
     * default back action never runs.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        switch (mode.ordinal()) {
            case 0:
            case 7:
                new ExitAppDialogFragment().show(getSupportFragmentManager(), ExitAppDialogFragment.class.getName());
                break;

            case 1:
            case 2:
                destinationPlace = null;
                clearMapObjects();
                setMode(NavigationScreen.HOME);
                break;

            case 3:
                destinationPlace = null;
                clearMapObjects();
                setMode(NavigationScreen.HOME);
                break;

            case 4:
                setMode(NavigationScreen.HOME);
                break;

            case 5:
                clearMapObjects();
                routes = null;
                destinationPlace = null;
                setMode(NavigationScreen.HOME);
                break;

            case 6:
                setMode(NavigationScreen.HOME_NAVIGATION);
                break;
        }
    }

    /**
     * Only logs the result of a cache purge.
     */
    @Override
    public void onCachePurged(boolean success) {
        Log.i(logTag, "Purged " + success);
    }

    /**
     * Sets up the screen in a fixed order: the handler and bottom sheet first, then the three
     * local receivers, then view binding, TTS, toolbar, drawer and tabs. Map setup starts only if
     * the isolated disk cache path is accepted. Otherwise the engine never initializes and hereMap
     * stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        handler = new Handler();

        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottomSheetFL));
        bottomSheet.addBottomSheetCallback(bottomSheetCallback);

        IntentFilter intentFilter = new IntentFilter("calvinix.lechal.pod.action_new_notification");
        intentFilter.addAction("calvinix.lechal.pod.action_new_notification_read");

        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, intentFilter);

        IntentFilter syncFilter = new IntentFilter("calvinix.lechal.pod.ble.sa.sync_fitness_with_google_fit");
        syncFilter.addAction("calvinix.lechal.pod.ble.sa.sync_sessions_with_google_fit");

        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, syncFilter);

        IntentFilter filter = new IntentFilter("calvinix.lechal.pod.ble.sa.firmwareVersionMaster");
        filter.addAction("calvinix.lechal.pod.ble.sa.firmwareVersionSlave");
        filter.addAction("calvinix.lechal.pod.ble.sa.podsConnected");
        filter.addAction("calvinix.lechal.pod.ble.sa.deviceFound");
        filter.addAction("calvinix.lechal.pod.ble.sa.scanStarted");
        filter.addAction("calvinix.lechal.pod.ble.sa.scanStopped");
        filter.addAction("calvinix.lechal.pod.ble.sa.bluetoothON");
        filter.addAction("calvinix.lechal.pod.ble.sa.bluetoothOFF");
        filter.addAction("calvinix.lechal.pod.ble.sa.slaveMacID");
        filter.addAction("battery");
        filter.addAction("main_activity_you_active");

        LocalBroadcastManager.getInstance(this).registerReceiver(podReceiver, filter);

        unbinder = ButterKnife.bind(this);
        offlineSwitch.setOnCheckedChangeListener(offlineListener);

        // TTS initializes asynchronously and reports to onInit, so ttsReady stays false until that
        // callback.
        textToSpeech = new TextToSpeech(this, this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The three-word address engine loads alongside, for the places updateLocation finds.
        startW3w();

        /**
         * Toolbar Setup
         */
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setIcon(R.mipmap.icon_lechal_home);

        /**
         * Setup Drawers
         */

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.getHeaderView(0).setOnClickListener(profileClickListener);
        navigationView.setNavigationItemSelectedListener(this);
        nameText = navigationView.getHeaderView(0).findViewById(R.id.tvName);
        emailText = navigationView.getHeaderView(0).findViewById(R.id.email);

        tabLayout = findViewById(R.id.tabs);

        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        // The SDK needs the isolated cache path set before the map fragment is initialized. It
        // lives under the app's external files directory.
        boolean success = MapSettings.setIsolatedDiskCacheRootPath(
                getApplicationContext().getExternalFilesDir(null) + File.separator + ".here-maps", getString(R.string.here_intent_name));
        if (!success) {
            Toast.makeText(this, "Unable to set isolated disk cache path.", Toast.LENGTH_LONG).show();
        } else {
            mapFragment.init(this);
        }

        // podsConnected is still false on a fresh instance, so the pods tab starts with the
        // disconnected icon until a connect broadcast or updatePodsTabIcon changes it.
        tabIcons[2] = podsConnected ? R.drawable.pod_connected_tab_selector : R.drawable.pods_disconnected_tab_selector;
        TextView tab1 = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_tab_view, null);
        tab1.setText(R.string.tab_home);
        tab1.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[0], 0, 0);
        TabLayout.Tab homeTab = tabLayout.newTab();
        homeTab.setCustomView(tab1);
        // The tab listener is already attached, so adding the first tab selects it and opens the
        // home fragment.
        tabLayout.addTab(homeTab);

        TextView tab2 = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_tab_view, null);
        tab2.setText(R.string.tab_activity);
        tab2.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[1], 0, 0);
        TabLayout.Tab activityTab = tabLayout.newTab();
        activityTab.setCustomView(tab2);
        tabLayout.addTab(activityTab);

        TextView tab3 = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_tab_view, null);
        tab3.setText(R.string.tab_pods);
        tab3.setCompoundDrawablesWithIntrinsicBounds(0, tabIcons[2], 0, 0);
        TabLayout.Tab podsTab = tabLayout.newTab();
        podsTab.setCustomView(tab3);
        tabLayout.addTab(podsTab);

        // The connectivity service takes the scan, connect and command broadcasts below.
        startService(new Intent(this, PodsConnectivityService.class));

        // Reconnecting and handling the intent come after the tabs exist, because handleIntent may
        // select the fitness tab.
        connectSavedDevice();

        final String userId = Prefs.getUserId(this);

        ApiClient.getInstance().fitnessService.getChallengeNotifications(userId, 111).enqueue(new ChallengeNotificationCallback(this));

        handleIntent(getIntent());

        // initialize Google fit
        new ViewModelProvider(this).get(SyncManager.class).startGoogleSync(this);
        if (Prefs.isGoogleFitSyncEnabled(this)) {
            if (googleApiClient == null || (!googleApiClient.isConnected() && !googleApiClient.isConnecting())) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                        .addApi(Fitness.HISTORY_API)
                        .addApi(Fitness.SESSIONS_API)
                        .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                        .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                        .addConnectionCallbacks(new GoogleFitConnectionCallbacks(this));
                if (googleApiClient != null) googleApiClient.stopAutoManage(this);
                googleApiClient = builder
                        .enableAutoManage(this, error -> Log.i("GoogleFit", "Google Play services connection failed. Cause: " + error.toString()))
                        .build();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The contacts action is always hidden. The other two actions are shown by tab:
        // notifications on tab 1, pods on tab 2, neither on tab 0.
        contactsItem = menu.findItem(R.id.action_contacts);
        contactsItem.setVisible(false);

        notificationsItem = menu.findItem(R.id.action_notifications);
        podsItem = menu.findItem(R.id.action_pods);
        podsItem.setTitle("Add pods button");

        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                notificationsItem.setVisible(false);
                podsItem.setVisible(false);
                break;

            case 1:
                notificationsItem.setVisible(true);
                podsItem.setVisible(false);
                break;

            case 2:
                notificationsItem.setVisible(false);
                podsItem.setVisible(true);
                break;
        }

        return true;
    }

    /**
     * Shuts down TTS and unbinds views. Positioning is stopped and this listener removed only when
     * the map was created, because positioning is started only after that.
     */
    @Override
    public void onDestroy() {
        textToSpeech.shutdown();
        handler.removeCallbacks(fitnessSyncRunnable);
        stopSyncTimer();
        unregisterReceivers();
        unbinder.unbind();
        if (hereMap != null) {
            PositioningManager.getInstance().stop();
            PositioningManager.getInstance().removeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onEngineInitializationCompleted(OnEngineInitListener.Error error) {
        //Engine is initialized to start SDK
        if (error == OnEngineInitListener.Error.NONE) {
            try {
                positionIcon = new Image();
                positionIcon.setImageResource(R.drawable.ic_position);
                placeIcon = new Image();
                placeIcon.setImageResource(R.mipmap.ic_marker_place);
                sourceIcon = new Image();
                sourceIcon.setImageResource(R.mipmap.ic_marker_source);
                destinationIcon = new Image();
                destinationIcon.setImageResource(R.mipmap.ic_marker_destination);
                wayPointIcon = new Image();
                wayPointIcon.setImageResource(R.mipmap.ic_marker_way_point);
            } catch (IOException e) {
                e.printStackTrace();
            }

            hereMap = mapFragment.getMap();
            // Zoom 17 is the starting level; drawRoutes and updateMapForMode change the view
            // later.
            hereMap.setZoomLevel(17D);

            // Set map view to navigation manager
            NavigationManager.getInstance().setMap(hereMap);

            // The engine's online state is taken from the stored offline preference, so it matches
            // the switch before offlineListener runs.
            MapEngine.setOnline(!Prefs.isOfflineMode(this));
            applyMapSettings();

            // Positioning holds this activity weakly, and updates arrive in onPositionUpdated.
            PositioningManager.getInstance().addListener(new WeakReference<>(this));
            PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);

            mapFragment.setOnTouchListener(mapTouchListener);

            mapFragment.getMapGesture().addOnGestureListener(gestureListener, Integer.MAX_VALUE, false);

            // A valid last known position is applied straight away, so the first updateMapForMode
            // call below has a coordinate to centre on.
            GeoPosition position = PositioningManager.getInstance().getLastKnownPosition();
            if (position != null && position.isValid()) {
                updateLocation(position);
            }

            updateMapForMode();
            hereMap.getPositionIndicator().setMarker(positionIcon);

            hereMap.setTilt(hereMap.getMaxTilt() / 2);

            // A place saved before the engine was ready is routed to now and then cleared, so it
            // is handled only once.
            Place place = Prefs.getPlace(this);
            if (place != null) {
                destinationPlace = place;
                startRouteToDestination();
                Prefs.clearPlace(this);
            }

        } else {
            Toast.makeText(this, "" + error.name(), Toast.LENGTH_SHORT).show();
            System.out.println("ERROR: Cannot initialize Map Fragment " + error.name());
        }
    }

    @Override
    public void onInit(int status) {
        ttsReady = status == TextToSpeech.SUCCESS;
    }

    /**
     * Launches with SINGLE_TOP deliver new intents to the running instance here, and they go
     * through the same handling as the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * The pods action opens the add-pods dialog when pods are connected. Otherwise it needs
     * Bluetooth on, forgets the stored MAC and starts a scan; with Bluetooth off it shows a toast.
     * The superclass still sees every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_notifications:
                hasNotifications = false;
                invalidateOptionsMenu();
                startActivity(new Intent(MainActivity.this, FitnessNotificationsActivity.class));
                break;

            case R.id.action_pods:
                if (podsConnected) {
                    new AddPodsDialogFragment().show(getSupportFragmentManager(), "disconnect");
                } else {
                    BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
                    if (adapter.isEnabled()) {
                        Prefs.setPodsMacId(this, null);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("calvinix.lechal.pod.blescanPods"));
                    } else {
                        Toast.makeText(this, "Bluetooth is turned OFF", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Mirrors onResume: the gesture listener is removed and positioning stopped while the screen
     * is hidden. paused itself is set only in onSaveInstanceState.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (mapFragment.getMapGesture() != null) {
            mapFragment.getMapGesture().removeOnGestureListener(gestureListener);
        }
        if (hereMap != null && PositioningManager.getInstance().isActive()) {
            PositioningManager.getInstance().stop();
        }
    }

    @Override
    public void onPositionUpdated(PositioningManager.LocationMethod locationMethod, GeoPosition geoPosition, boolean b) {
        // Invalid fixes are ignored, so lastCoordinate always comes from a valid position.
        if (geoPosition.isValid()) updateLocation(geoPosition);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Picks the badge or plain notifications icon each time invalidateOptionsMenu runs.
        MenuItem item = menu.findItem(R.id.action_notifications);

        if (hasNotifications) {
            item.setIcon(ContextCompat.getDrawable(this, R.drawable.badge_notificaitons));
        } else {
            item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_normal_notifications));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the mode and places saved in onSaveInstanceState, and the saved current place
        // also seeds lastCoordinate. Routes are not saved, so ordinals 5 to 7 fall back to
        // DESTINATION.
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
        mode = (NavigationScreen) savedInstanceState.getSerializable("mode");
        if (savedInstanceState.containsKey("place")) {
            currentPlace = savedInstanceState.getParcelable("place");
            LatLng latLng = currentPlace.getLatLng();
            lastCoordinate = new GeoCoordinate(latLng.latitude, latLng.longitude);
        }
        if (savedInstanceState.containsKey("destination")) destinationPlace = savedInstanceState.getParcelable("destination");

        switch (mode.ordinal()) {
            case 5:
            case 6:
            case 7:
                mode = NavigationScreen.DESTINATION;
                break;
        }
    }

    /**
     * Restarts positioning and the gesture listener when the map exists, reapplies the voice skin,
     * refreshes the pod indicators and drawer header, and syncs the offline switch. It ends with
     * setMode(mode), which also builds any screen that onActivityResult chose.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        paused = false;

        if (hereMap != null && !PositioningManager.getInstance().isActive()) {
            PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
        }

        if (hereMap != null) {
            mapFragment.getMapGesture().addOnGestureListener(gestureListener, Integer.MAX_VALUE, false);
            applyMapSettings();
        }

        applyVoiceSkin();

        updatePodsTabIcon();
        updateConnectionStatus();

        User user = Prefs.getUser(this);
        emailText.setText(user.getEmail());
        nameText.setText(user.getFirstName() + " " + user.getLastName());
        offlineSwitch.setChecked(Prefs.isOfflineMode(this));

        setMode(mode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the mode, the current place and the destination are saved. paused is set here
        // because fragment commits after this point would throw.
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
        paused = true;
        outState.putSerializable("mode", mode);
        if (currentPlace != null) outState.putParcelable("place", currentPlace);
        if (destinationPlace != null) outState.putParcelable("destination", destinationPlace);
    }

    // MapDataPrefetcher.Listener implementation
    @Override
    public void onStatus(int requestId, MapDataPrefetcher.Listener.PrefetchStatus status) {
        // Status ordinal 1 dismisses the preload progress dialog, removes this listener and,
        // after a one-second Completable timer, opens PreloadDialogFragment. Ordinal 2 dismisses
        // the dialog and removes this listener.
        // Other statuses are just logged.
        Log.i(logTag, "Status " + status.name());
        switch (status.ordinal()) {
            case 1:
                preloadProgressDialog.dismiss();
                preloadProgressDialog = null;
                MapDataPrefetcher.getInstance().removeListener(this);

                Completable.timer(1, TimeUnit.SECONDS).subscribe(() -> new PreloadDialogFragment().show(getSupportFragmentManager(), PreloadDialogFragment.class.getSimpleName()));
                break;

            case 2:
                preloadProgressDialog.dismiss();
                preloadProgressDialog = null;
                MapDataPrefetcher.getInstance().removeListener(this);
                break;
        }
    }

    /**
     * When connected, the Google Fit client is released from auto-management and disconnected. The
     * next sync call builds a new client.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onCancel() {
        // Cancelling the pods dialog broadcasts the scan-stop action.
        Intent intent = new Intent("calvinix.lechal.pod.blescanStop");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Removes everything this activity drew and empties the list. hereMap must already exist.
     */
    public void clearMapObjects() {
        hereMap.removeMapObjects(mapObjects);
        mapObjects.clear();
    }

    /**
     * Uses the same three-way connection handling as syncFitnessData, but uploads one session. The
     * session is captured for the onConnected callback, so a client built here syncs it once
     * connected.
     */
    public final void syncSession(Session session) {
        if (!Prefs.isGoogleFitSyncEnabled(this)) return;

        if (googleApiClient != null && googleApiClient.isConnected()) {
            StringUtils.syncSession(this, googleApiClient, session);
        } else if (googleApiClient == null || !googleApiClient.isConnecting()) {
            if (googleApiClient != null) googleApiClient.stopAutoManage(this);
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Fitness.HISTORY_API)
                    .addApi(Fitness.SESSIONS_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            Log.i("GoogleFit", "Connected!!!");
                            StringUtils.syncSession(MainActivity.this, googleApiClient, session);
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                Log.i("GoogleFit", "Connection lost.  Cause: Network Lost.");
                            } else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                Log.i("GoogleFit", "Connection lost.  Reason: Service Disconnected");
                            }
                        }
                    })
                    .enableAutoManage(this, error -> Log.i("GoogleFit", "Google Play services connection failed. Cause: " + error.toString()))
                    .build();
        }
    }

    /**
     * Replaces the main tab container's fragment with a plain commit.
     */
    public final void showContainerFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment, null);
        transaction.commit();
    }

    public final void showBottomFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.bottomSheetFL, fragment, "bottom");
        transaction.commit();
    }

    /**
     * Accepts (status 2) or rejects (status 3) a group journey invite on the server; the reply is
     * shown as a toast and the invite notification (id 100) is removed.
     */
    public final void respondToGroupJourney(int groupId, final int status) {
        ApiClient.getInstance().lechalService.respondToGroupJourney(Prefs.getUserId(this), "114", groupId, status)
                .enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
                    @Override
                    public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                        okhttp3.ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(AppUtils.readStream(body.byteStream()));
                            if (calvinix.lechal.pod.retrofit.response.ResponseValidator.isSuccessStatus(json.optString("status"))) {
                                ((android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
                                Toast.makeText(MainActivity.this, status == 2 ? "Group journey accepted." : "Group journey rejected.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MainActivity.this, json.optString("error", "Please try later"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (java.io.IOException | org.json.JSONException e) {
                            AppUtils.logFailure("Group journey", e);
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                        AppUtils.logFailure("Group journey", t);
                    }
                });
    }

    /**
     * Handles notification and place intents. A challenge intent opens the session screen; a group
     * journey invite's intent (type groupRequest) opens the invites list, and its Accept and Reject
     * actions (typeAccept, typeReject) answer on the server. Any other intent whose action is
     * "place" (case-insensitive) routes to the place stored in Prefs and then clears it.
     */
    public final void handleIntent(Intent intent) {
        if (intent.hasExtra("notification challenge action")) {
            Challenge challenge = intent.getExtras().getParcelable("challenge");

            // Handled challenge ids are stored as true in this activity's own preferences, so each
            // challenge notification opens the session screen only once; a repeat does nothing.
            if (!getPreferences(MODE_PRIVATE).getBoolean(String.valueOf(challenge.getChallengeId()), false)) {

                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                editor.putBoolean(String.valueOf(challenge.getChallengeId()), true);
                editor.apply();
                tabLayout.getTabAt(1).select();
                startActivity(StartSessionActivity.newIntentFromBundle(MainActivity.this, intent.getExtras()));

            }
        } else if ("groupRequest".equals(intent.getStringExtra("type"))) {
            startActivity(new Intent(this, JourneyNotifications.class));
        } else if ("typeAccept".equals(intent.getStringExtra("type"))) {
            respondToGroupJourney(intent.getIntExtra("groupId", 0), 2);
        } else if ("typeReject".equals(intent.getStringExtra("type"))) {
            respondToGroupJourney(intent.getIntExtra("groupId", 0), 3);
        } else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase("place")) {
            final Place place = Prefs.getPlace(this);
            if (place != null) {
                destinationPlace = place;
                startRouteToDestination();
                Prefs.clearPlace(this);
            }
        }
    }

    /**
     * Builds the intent used by challenge notifications. NEW_TASK lets a non-activity context
     * start it, and SINGLE_TOP sends it to onNewIntent when this activity is already on top.
     */
    public static Intent newChallengeIntent(Context packageContext, String notificationId, int notificationType, Challenge mChallenge, boolean action) {
        Intent intent = new Intent(packageContext, MainActivity.class);
        intent.putExtra("challenge", mChallenge);
        intent.putExtra("challengeType", notificationType);
        intent.putExtra("challenge_notification_id", notificationId);
        intent.putExtra("notification challenge action", action);
        intent.putExtra("session_type", 3);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Receives the nearby search started in updateLocation and publishes the result as
     * currentPlace to location listeners. A failed search is only logged and leaves currentPlace
     * unchanged.
     */
    @Override
    public void onCompleted(DiscoveryResultPage data, ErrorCode error) {
        if (error == ErrorCode.NONE) {
            final List<DiscoveryResult> results = data.getItems();
            Place place = null;
            if (results.size() > 0) {
                DiscoveryResult result = results.get(0);
                if (result.getResultType() == DiscoveryResult.ResultType.PLACE) {
                    place = AppUtils.toPlace((PlaceLink) result);
                }
            } else {
                // An empty page builds a place from lastCoordinate. A first result that is not a
                // PLACE leaves place null, and listeners receive that null.
                place = AppUtils.toPlace(lastCoordinate.getLatitude(), lastCoordinate.getLongitude());
            }
            if (place != null) place.w3w = getW3wAddress(lastCoordinate.getLatitude(), lastCoordinate.getLongitude());
            currentPlace = place;
            for (ConnectionListener listener : appListeners) {
                if (listener instanceof LocationListener) ((LocationListener) listener).onPlaceChanged(place);
            }
        } else {
            Log.e(HomeFragment.class.getName(), "Failed to find where am I? " + error.name());
        }
    }

    /**
     * Intent carrying only an action; handleIntent acts on the action "place".
     */
    public static Intent newActionIntent(Context packageContext, String action) {
        Intent intent = new Intent(packageContext, MainActivity.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * Toggles the bottom sheet: expanded becomes collapsed, and any other state, including
     * dragging or hidden, becomes expanded.
     */
    @Override
    public void onRouteClick() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Switches screens. It stores the mode, updates the map for it, then fills or clears the top,
     * bottom and misc containers and shows or hides the tabs and toolbar. Ordinals 1 to 6 hide
     * both tabs and toolbar; 0 and 7 show them. Location listeners then hear about the change.
     */
    public void setMode(NavigationScreen mode) {

        this.mode = mode;

        updateMapForMode();

        switch (this.mode.ordinal()) {
            case 0:
                // The home screen removes all three overlay fragments only while state is not
                // saved. Otherwise they stay until a later call.
                if (!paused)
                    hideFragments(R.id.topSheetFL, R.id.miscFL, R.id.bottomSheetFL);
                tabLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                break;

            case 1:
            case 2:
                showTopFragment(EditLocationFragment2.Factory.newInstance(this.mode));
                showBottomFragment(PlaceDetailFragment.PlaceDetailFactory.newInstance(this.mode, destinationPlace));
                showMiscFragment(MiscFragment.Companion.newInstance(podState));
                tabLayout.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
                break;

            case 3:
                showTopFragment(LocationSummaryFragment.Factory.newInstance(destinationPlace));
                showBottomFragment(LocationDetailFragment.Factory.newInstance(destinationPlace));
                showMiscFragment(MiscFragment.Companion.newInstance(podState));
                tabLayout.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
                break;

            case 4:
                showTopFragment(new EditLocationFragment());
                showBottomFragment(EditShareLocationViewBottomFragment.Companion.newInstance(currentPlace));
                showMiscFragment(MiscFragment.Companion.newInstance(podState));
                tabLayout.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
                break;

            case 5:
                // The route header needs destinationPlace, so this screen must not be entered
                // after the destination is cleared.
                showTopFragment(RouteHeaderFragment.RouteHeaderFactory.newInstance("Current location", destinationPlace.getName()));
                showMiscFragment(MiscFragment.Companion.newInstance(podState));
                showBottomFragment(new RouteFooterFragment());
                tabLayout.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
                break;

            case 6:
                showTopFragment(new NavigationHeaderFragment());
                showMiscFragment(MiscFragment.Companion.newInstance(podState));
                showBottomFragment(new NavigationFooterFragment());
                tabLayout.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
                break;

            case 7:
                hideFragments(R.id.topSheetFL, R.id.bottomSheetFL, R.id.miscFL);
                tabLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                break;
        }

        // Location listeners hear about every mode change, together with the current transport
        // mode.
        for (ConnectionListener listener : appListeners) {
            if (listener instanceof LocationListener) ((LocationListener) listener).onModeChanged(transportMode, mode);
        }
    }

    /**
     * Handles each valid fix. It recentres the map, runs the nearby search on home screens, and
     * during navigation updates voice guidance and panels and checks waypoint arrival.
     * lastCoordinate is always the real fix, while current becomes the mocked place when mocking
     * is on.
     */
    public final void updateLocation(GeoPosition position) {
        lastCoordinate = position.getCoordinate();

        GeoCoordinate current = position.getCoordinate();
        if (Prefs.isLocationMocked(this)) {
            Place place = Prefs.getMockedPlace(this);
            LatLng latLng = place.getLatLng();
            current = new GeoCoordinate(latLng.latitude, latLng.longitude);
        }

        // On ordinal 0 the map always follows. On ordinal 4 it recentres only when a
        // MapControlFragment reports it is not following.
        switch (mode.ordinal()) {
            case 0:
                hereMap.setCenter(current, Map.Animation.LINEAR);
                break;

            case 4:
                for (MapPanel panel : fragmentListeners) {
                    if (panel instanceof MapControlFragment) {
                        if (!((MapControlFragment) panel).isFollowing()) hereMap.setCenter(current, Map.Animation.LINEAR);
                    }
                }
                break;
        }

        // Nearby search runs only on ordinal 0 or 7 screens while the home tab is selected. It
        // asks for up to ten results, which arrive in onCompleted. With a mock on, the mocked
        // place is published instead, and coordinates are published in both cases.
        int screen = mode.ordinal();
        boolean allowSearch = ((screen == 0 || screen == 7)
                && tabLayout.getSelectedTabPosition() == 0);

        if (allowSearch) {
            if (!Prefs.isLocationMocked(this)) {
                HereRequest request = new HereRequest().setSearchCenter(current);
                request.setCollectionSize(10);
                ErrorCode error = request.execute(this);
                if (error != ErrorCode.NONE) {
                    Log.e(HomeFragment.class.getName(), "Failed to find where am I? " + error.name());
                }
            } else {
                currentPlace = Prefs.getMockedPlace(this);
                for (ConnectionListener listener : appListeners) {
                    if (listener instanceof LocationListener) ((LocationListener) listener).onPlaceChanged(currentPlace);
                }
            }

            for (ConnectionListener listener : appListeners) {
                if (listener instanceof LocationListener) ((LocationListener) listener).onCoordinatesChanged(current.getLatitude(), current.getLongitude());
            }
        }

        // Everything below runs only while guidance is running. A next-maneuver distance equal to
        // Integer.MAX_VALUE also returns here.
        if (!(NavigationManager.getInstance().getRunningState() == NavigationManager.NavigationState.RUNNING)) return;

        NavigationManager manager = NavigationManager.getInstance();

        if (manager.getNextManeuverDistance() == 2147483647L) return;

        VoiceGuidance.instance.onPositionUpdate(this, position, transportMode);

        for (MapPanel panel : fragmentListeners) {
            if (panel instanceof NavigationPanel) ((NavigationPanel) panel).onPositionChanged();
            else if (panel instanceof RouteSheetPanel) ((RouteSheetPanel) panel).onPositionChanged();
        }

        Maneuver maneuver = manager.getNextManeuver();
        // Waypoint arrival fires when the next maneuver is a STOPOVER no more than 30 away: 25
        // triggers it and 31 does not. It then chimes, shows a dialog, clears waypointPlace so it
        // fires only once, and marks navigation panels' waypoint inactive.
        if (waypointPlace != null && maneuver != null
                && maneuver.getAction() == Maneuver.Action.STOPOVER
                && manager.getNextManeuverDistance() <= 30) {
            VoiceGuidance.playChime(this);
            DialogLauncher.instance.launch(getSupportFragmentManager(), "Waypoint reached",
                    getString(R.string.waypoint_reached_msg), -1);
            waypointPlace = null;
            for (MapPanel panel : fragmentListeners) {
                if (panel instanceof NavigationPanel) ((NavigationPanel) panel).setWaypointActive(false);
            }
        }
    }

    /**
     * Removes the fragment in each given container in a single transaction. Empty containers are
     * skipped, and the commit happens even when nothing was removed.
     */
    public final void hideFragments(int... containerIds) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int containerId : containerIds) {
            final Fragment fragment = manager.findFragmentById(containerId);
            if (fragment != null) transaction.remove(fragment);
        }
        transaction.commit();
    }

    /**
     * Stops scanning, stores the chosen device's MAC, notifies listeners, and connects to it
     * through connectSavedDevice.
     */
    @Override
    public void onPodSelected(LechalBluetoothDevice device) {
        Intent intent = new Intent("calvinix.lechal.pod.blescanStop");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        Prefs.setPodsMacId(this, device.getBluetoothDevice().getAddress());
        for (ConnectionListener listener : appListeners) {
            listener.onBluetoothChanged();
        }

        connectSavedDevice();
    }

    /**
     * Used by both reroute listeners. It hides the dialog opened by rerouteNavigation, replaces
     * routes with the new one, redraws without a source marker, and tells route sheet panels.
     */
    public static void showSingleRoute(MainActivity activity, Route route) {
        activity.hideProgress();

        activity.routes = new ArrayList<>();
        activity.routes.add(route);

        activity.drawRoutes(0, false);

        for (MapPanel panel : activity.fragmentListeners) {
            if (panel instanceof RouteSheetPanel) ((RouteSheetPanel) panel).onRouteChanged();
        }
    }

    /**
     * Redraws routes from scratch. It clears earlier objects, colours the route at indexToShow
     * with the highlight colour and the rest with the dimmed one, zooms to the shown route, and
     * marks its last geometry point as the destination. Night time swaps the colours for black and
     * the black overlay. routes must be non-empty, with indexToShow in range.
     */
    public void drawRoutes(int indexToShow, boolean showRoutes) {
        clearMapObjects();

        int good_color = ContextCompat.getColor(this, R.color.colorPrimaryAlert);
        int bad_color = ContextCompat.getColor(this, R.color.red_transparent);

        if (app.format.AppUtils.isNightTime(this)) {
            good_color = Color.BLACK;
            bad_color = ContextCompat.getColor(this, R.color.black_overlay);
        }

        for (int i = 0; i < routes.size(); i++) {
            Route route = routes.get(i);
            MapRoute mapRoute = new MapRoute(route);
            mapRoute.setColor(i == indexToShow ? good_color : bad_color);
            hereMap.addMapObject(mapRoute);
            mapObjects.add(mapRoute);
        }

        Route route = routes.get(indexToShow);

        // Zoom map to fit the route.
        GeoBoundingBox boundingBox = route.getBoundingBox();
        hereMap.zoomTo(boundingBox, Map.Animation.LINEAR, -1);

        MapMarker marker = new MapMarker();
        marker.setCoordinate(route.getRouteGeometry().get(route.getRouteGeometry().size() - 1));
        marker.setIcon(destinationIcon);
        hereMap.addMapObject(marker);
        mapObjects.add(marker);

        // The source marker at the first geometry point appears only when showRoutes is true, so
        // reroute redraws leave it out.
        if (showRoutes) {
            marker = new MapMarker();
            marker.setCoordinate(route.getRouteGeometry().get(0));
            marker.setIcon(sourceIcon);
            hereMap.addMapObject(marker);
            mapObjects.add(marker);
        }

        // With a waypoint the plan was source, waypoint, destination, so the waypoint is route
        // waypoint index 1. Its navigable position is used, not the picked place's coordinates.
        if (waypointPlace != null) {
            RouteWaypoint waypoint = routes.get(indexToShow).getRouteWaypoints().get(1);
            GeoCoordinate coordinate = waypoint.getNavigablePosition();
            marker = new MapMarker();
            marker.setCoordinate(coordinate);
            marker.setIcon(wayPointIcon);
            hereMap.addMapObject(marker);
            mapObjects.add(marker);
        }
    }

    /**
     * Saves the edited place as a tag, schedules its upload, makes it the destination, and tells
     * refreshable panels to redraw.
     */
    @Override
    public void onTagEdited(Place place) {
        destinationPlace = place;
        LocalDataStore store = new LocalDataStore(this);
        store.savePlace(Place.makeTag(place, true));
        SyncTagsToServerJob.Companion.schedule();

        for (MapPanel panel : fragmentListeners) {
            if (panel instanceof RefreshablePanel) ((RefreshablePanel) panel).refresh();
        }
    }

    /**
     * Keeps the listener in appListeners for as long as its fragment lives, so no event reaches a
     * fragment that has been replaced.
     */
    public final void addAppListener(Fragment fragment, ConnectionListener listener) {
        appListeners.add(listener);
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) appListeners.remove(listener);
        });
    }

    /**
     * Keeps the panel in fragmentListeners for as long as its fragment's view lives. It must run
     * once the view exists, as onNavigationActive does.
     */
    public final void addPanel(Fragment fragment, MapPanel panel) {
        fragmentListeners.add(panel);
        fragment.getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) fragmentListeners.remove(panel);
        });
    }

    /**
     * Where routes start: the mocked place while mocking is on, as in calculateRoute, otherwise
     * the current place, or a place made from the last fix while the nearby search has not named
     * one yet.
     */
    public final Place getSourcePlace() {
        if (Prefs.isLocationMocked(this)) return Prefs.getMockedPlace(this);
        if (currentPlace != null) return currentPlace;
        return AppUtils.toPlace(lastCoordinate.getLatitude(), lastCoordinate.getLongitude());
    }

    /**
     * The route and navigation panels call this once their views exist. The route footer gets the
     * calculated routes; the navigation header and footer get the active route and join
     * fragmentListeners, so instructions, positions, reroutes and the bottom sheet reach them. The
     * home tab calls it when guidance is running as it is shown, and the home screen of guidance
     * then takes over.
     */
    @Override
    public void onNavigationActive(Fragment fragment) {
        if (fragment instanceof RouteFooterFragment) {
            ((RouteFooterFragment) fragment).setup(getSourcePlace(), destinationPlace, waypointPlace, routes, transportMode);

        } else if (fragment instanceof NavigationHeaderFragment) {
            final NavigationHeaderFragment header = (NavigationHeaderFragment) fragment;
            header.setRoute(routes.get(0));
            addPanel(header, new NavigationPanel() {
                @Override
                public void onNewInstruction() {
                    header.updateManeuver();
                }

                @Override
                public void onPositionChanged() {
                    header.updateDistance();
                }

                // The header shows no waypoint state of its own.
                @Override
                public void setWaypointActive(boolean active) {
                }
            });

        } else if (fragment instanceof NavigationFooterFragment) {
            final NavigationFooterFragment footer = (NavigationFooterFragment) fragment;
            footer.showRoute(getSourcePlace(), destinationPlace, waypointPlace, routes.get(0), transportMode);
            addPanel(footer, new RouteSheetPanel() {
                @Override
                public void onSheetStateChanged(int newState) {
                    footer.onSheetStateChanged(newState);
                }

                @Override
                public void onPositionChanged() {
                    footer.updateEta();
                }

                @Override
                public void onRouteChanged() {
                    footer.showRoute(getSourcePlace(), destinationPlace, waypointPlace, routes.get(0), transportMode);
                }
            });

        } else if (fragment instanceof HomeFragment) {
            if (mode == NavigationScreen.HOME) setMode(NavigationScreen.HOME_NAVIGATION);
        }
    }

    /**
     * Keeps the alternative the user pages to in the route footer, so startNavigation takes it,
     * and highlights it on the map.
     */
    @Override
    public void onRouteSelected(int index) {
        routeIndex = index;
        if (hereMap != null) drawRoutes(index, true);
    }

    /**
     * Opens the screen of the picked drawer item; logout asks first, and its answer arrives in
     * onLogoutConfirmed. The drawer closes after every item, and no item stays checked.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_navigation:
                startActivity(new Intent(this, NavigationSettingsActivity.class));
                break;

            case R.id.nav_fitness:
                startActivity(new Intent(this, FitnessSettingsActivity.class));
                break;

            case R.id.nav_offline:
                startActivity(new Intent(this, DownloadMapHelpActivity.class));
                break;

            case R.id.nav_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;

            case R.id.nav_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.nav_logout:
                new LogoutDialog().show(getSupportFragmentManager(), LogoutDialog.class.getSimpleName());
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * The search screen centres its search on the "lat" and "lng" extras: where the user is, the
     * mocked place while mocking is on, otherwise the last fix.
     */
    public final Intent newSearchIntent() {
        Intent intent = new Intent(this, SearchActivity.class);
        LatLng here = Prefs.isLocationMocked(this) ? Prefs.getMockedPlace(this).getLatLng()
                : lastCoordinate == null ? null : new LatLng(lastCoordinate.getLatitude(), lastCoordinate.getLongitude());
        if (here != null) {
            intent.putExtra("lat", here.latitude);
            intent.putExtra("lng", here.longitude);
        }
        return intent;
    }

    /**
     * The destination search answers with request code 1235, handled in onActivityResult.
     */
    @Override
    public void onEnterDestination() {
        startActivityForResult(newSearchIntent(), 1235);
    }

    /**
     * Tapping the home card moves on from the home screens: to EDIT_LOCATION once the current place
     * is known, or back to the guidance screen from its home screen.
     */
    @Override
    public void onHomeBackgroundClicked() {
        switch (mode) {
            case HOME:
                if (currentPlace != null) setMode(NavigationScreen.EDIT_LOCATION);
                break;

            case HOME_NAVIGATION:
                setMode(NavigationScreen.NAVIGATION);
                break;
        }
    }

    /**
     * Offered only while a mocked location is on; the answer arrives in onLocationSwitchConfirmed.
     */
    @Override
    public void onSwitchToCurrentLocation() {
        if (currentPlace != null) SwitchLocationDialog.Companion.show(getSupportFragmentManager(), currentPlace);
    }

    /**
     * Ends the mocked location that request code 1234 set, so positions come from the real fix
     * again, and rebuilds the home screen.
     */
    @Override
    public void onLocationSwitchConfirmed() {
        Prefs.setLocationMocked(this, false);
        currentPlace = null;
        setMode(NavigationScreen.HOME);
    }

    /**
     * The search opened here returns the mocked current location under request code 1234.
     */
    @Override
    public void onEditLocation() {
        Intent intent = newSearchIntent();
        intent.putExtra("requestCode", 1234);
        startActivityForResult(intent, 1234);
    }

    /**
     * Searches the home or work address; the answer comes back as request code 1235.
     */
    @Override
    public void onLocationNameClick() {
        startActivityForResult(newSearchIntent(), 1235);
    }

    /**
     * The back buttons of the top panels work as the back key.
     */
    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onNavigateClick() {
        startRouteToDestination();
    }

    @Override
    public void onShareClick() {
        sharePlace(destinationPlace);
    }

    @Override
    public void onShareClicked() {
        if (currentPlace != null) sharePlace(currentPlace);
    }

    /**
     * Tagging the destination goes through EditTagDialog, which answers in onTagEdited.
     */
    @Override
    public void onLocationTitleClick() {
        EditTagDialog.showEditTag(getSupportFragmentManager(), destinationPlace);
    }

    /**
     * Saves the destination as the Home or Work tag through onTagEdited, then goes back home.
     */
    @Override
    public void onHomeWorkTypeSelected(NavigationScreen screenType) {
        destinationPlace.setMockName(screenType == NavigationScreen.SET_HOME ? "Home" : "Work");
        onTagEdited(Place.makeFavourite(destinationPlace, true));
        onBackPressed();
    }

    @Override
    public void onBatteryClicked() {
        BatteryStatusDialogFragment.show(getSupportFragmentManager(), podState);
    }

    @Override
    public void onRecenterClicked() {
        updateMapForMode();
    }

    @Override
    public void onStartClicked() {
        startNavigation();
    }

    /**
     * The transport mode picker answers with request code 1251.
     */
    @Override
    public void onFabClicked() {
        startActivityForResult(ModeQuickActionActivity.createIntent(this, transportMode), 1251);
    }

    @Override
    public void onRouteOptionsSelected() {
        new RouteOptionsDialog().show(getSupportFragmentManager(), RouteOptionsDialog.class.getSimpleName());
    }

    /**
     * The map settings below are stored in Prefs and applied through applyMapSettings, which reads
     * them.
     */
    @Override
    public void onTrafficToggled() {
        Prefs.setTrafficFlowsState(this, !Prefs.isTrafficFlowsEnabled(this));
        applyMapSettings();
    }

    @Override
    public void onNormalMapSelected() {
        Prefs.setNormalSatelliteState(this, false);
        applyMapSettings();
    }

    @Override
    public void onSatelliteMapSelected() {
        Prefs.setNormalSatelliteState(this, true);
        applyMapSettings();
    }

    /**
     * applyVoiceSkin picks the skin again, since with pods connected it depends on the voice
     * setting.
     */
    @Override
    public void onVoiceToggled() {
        Prefs.setVoiceOn(this, !Prefs.isVoiceOn(this));
        applyVoiceSkin();
    }

    @Override
    public void onSimpleTurnToggled() {
        Prefs.setSimpleTurns(this, !Prefs.isSimpleTurns(this));
    }

    /**
     * Without a waypoint the search for one answers with request code 1239; with one, it is
     * removed.
     */
    @Override
    public void onWaypointRequested() {
        if (waypointPlace == null) startActivityForResult(newSearchIntent(), 1239);
        else onWaypointRemoveRequested();
    }

    /**
     * Works like a new waypoint under request code 1239, without one: navigation is torn down and
     * routeListener starts it again on the recalculated route.
     */
    @Override
    public void onWaypointRemoveRequested() {
        waypointPlace = null;
        stopNavigation();
        clearMapObjects();
        mode = NavigationScreen.HOME;
        routes = null;
        navigateAfterRoute = true;
        calculateRoute();
    }

    @Override
    public void onStopRequested() {
        new StopNavigationDialogFragment().show(getSupportFragmentManager(), StopNavigationDialogFragment.class.getSimpleName());
    }

    /**
     * Calibrate_state 0 is the master pod, 1 the slave; the dialog answers in onCalibrate.
     */
    public final void showCalibrate(int calibrateState) {
        CalibrateDialogFragment dialog = new CalibrateDialogFragment();
        Bundle args = new Bundle();
        args.putInt("Calibrate_state", calibrateState);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), CalibrateDialogFragment.class.getSimpleName());
    }

    /**
     * Starts the chosen pod's calibration and shows its stop control on the pods tab.
     */
    @Override
    public void onCalibrate(int calibrateState) {
        sendPodCommand(calibrateState == 0 ? PodBleViewModel.Companion.getCmsBytes() : PodBleViewModel.Companion.getCqtBytes());
        Fragment podsTab = getSupportFragmentManager().findFragmentById(R.id.container);
        if (podsTab instanceof DeviceFragment) {
            if (calibrateState == 0) ((DeviceFragment) podsTab).showMasterCalibrating();
            else ((DeviceFragment) podsTab).showSlaveCalibrating();
        }
    }

    /**
     * Commands go to the master pod's command characteristic.
     */
    public final void sendPodCommand(byte[] command) {
        BleProtocol.broadcastCommand(this, new BlePacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c03",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c05", command, 0));
    }

    /**
     * The connect card of the disconnected pods tab scans as the pods action does.
     */
    @Override
    public void onReconnect() {
        onScanAgain();
    }

    @Override
    public void onIntensityClick() {
        startActivity(new Intent(this, IntensityActivity.class));
    }

    @Override
    public void onTutorialsClick() {
        startActivity(new Intent(this, VibrationTutorialActivity.class));
    }

    /**
     * The confirmation answers in onDisconnect.
     */
    @Override
    public void onDisconnectClick() {
        new DisconnectDialogFragment().show(getSupportFragmentManager(), DisconnectDialogFragment.class.getSimpleName());
    }

    @Override
    public void onUpToDateClick() {
        startActivity(FirmwareUpdateActivityKT.Companion.createIntent(this));
    }

    /**
     * The remaining callbacks are required by the implemented interfaces and do nothing here, so
     * these dialog, prefetch and positioning events have no effect on this screen.
     */
    @Override
    public void onPreloadDismissed() {

    }

    @Override
    public void onPreloadCancelled() {

    }

    @Override
    public void onOptionsChanged(boolean changed) {

    }

    @Override
    public void onPreloadRetry() {

    }

    @Override
    public void onTroubleshoot() {

    }

    @Override
    public void onContinueNavigation() {

    }

    @Override
    public void onDataSizeEstimated(int requestId, boolean incompleteEstimate, long estimatedSize) {

    }

    @Override
    public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod, PositioningManager.LocationStatus locationStatus) {

    }

    @Override
    public void onProgress(int requestId, float progress) {

    }

    /**
     * Home's quick-action button opens the quick actions; their choice comes back as 1250.
     */
    @Override
    public void onFamilyClicked() {
        startActivityForResult(HomeQuickActionActivity.createIntent(this), 1250);
    }

    /**
     * The three-word address engine, set when w3wListener hears it is ready. Until then
     * getW3wAddress gives an empty string.
     */
    private k.n.e.a.W3wService w3wService;

    /**
     * A place published before the engine was ready gets its words once it is, and the location
     * listeners hear of it again. A failed setup is shown in a long toast.
     */
    private final k.n.e.a.W3wSetupListener w3wListener = new k.n.e.a.W3wSetupListener() {
        @Override
        public void onReady(k.n.e.a.W3wService service) {
            w3wService = service;
            if (currentPlace == null || lastCoordinate == null || !TextUtils.isEmpty(currentPlace.w3w)) return;
            if (Prefs.isLocationMocked(MainActivity.this)) {
                currentPlace.w3w = getW3wAddress(currentPlace.getLatLng().latitude, currentPlace.getLatLng().longitude);
            } else {
                currentPlace.w3w = getW3wAddress(lastCoordinate.getLatitude(), lastCoordinate.getLongitude());
            }
            for (ConnectionListener listener : appListeners) {
                if (listener instanceof LocationListener) ((LocationListener) listener).onPlaceChanged(currentPlace);
            }
        }

        @Override
        public void onFailed(IOException e) {
            Toast.makeText(MainActivity.this, "Failed to load w3w SDK! " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Reads the engine's raw data off the main thread; the result arrives in w3wListener.
     */
    private void startW3w() {
        k.n.e.a.W3wSetup factory = new k.n.e.a.W3wSetup(this, R.raw.w3w_master, R.raw.w3w_ybuckets, R.raw.w3w_en_words,
                w3wListener);
        factory.addEnglish();
        factory.started = true;
        new k.n.e.a.W3wSetupTask(factory).execute();
    }

    /**
     * Joins the three words with dots. Any failure, including an engine that is not ready yet or
     * a position outside its data, is logged and gives an empty string.
     */
    public String getW3wAddress(double latitude, double longitude) {
        try {
            app.engine.Address threeWords = w3wService.convertToWords(app.language.Language.ENGLISH, latitude, longitude);
            return threeWords.firstWord + "." + threeWords.secondWord + "." + threeWords.thirdWord;
        } catch (Exception e) {
            Log.e("MainActivity", "Failed to get w3w! " + e.getMessage());
            return "";
        }
    }

    /**
     * The home card's three-word address and its help icon open the help page under the
     * question it answers.
     */
    @Override
    public void onElneViaHelp() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.w3w_help));
        intent.putExtra("webUrl", "http://www.footwear.example/mobile-app/faq.html");
        startActivity(intent);
    }

    @Override
    public void onPodsPositionClick() {

    }

    @Override
    public void onShoeTypeClick() {

    }

    @Override
    public void onMasterCalibrateClick() {
        showCalibrate(0);
    }

    @Override
    public void onMasterCalibrateStopped() {
        sendPodCommand(PodBleViewModel.Companion.getCsmsBytes());
    }

    @Override
    public void onSlaveCalibrateClick() {
        showCalibrate(1);
    }

    @Override
    public void onSlaveCalibrateStopped() {
        sendPodCommand(PodBleViewModel.Companion.getCsqtBytes());
    }
}
