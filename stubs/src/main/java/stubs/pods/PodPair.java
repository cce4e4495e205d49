// Stands in for the pair of vibrating shoe pods (written from the app's BLE code: PodsConnectivityService,
// PodBleViewModel, SyncFitnessDataService, SessionService and the app.ble.packet builders; not from
// any pod firmware). It plugs into Robolectric's Bluetooth shadows:
// - while in range and not connected, the master pod advertises every ADVERTISING_INTERVAL_MS on
//   the main looper: each scan running on the adapter's BluetoothLeScanner (ShadowBluetoothLeScanner
//   keeps them, with their filters) whose filters match gets a ScanResult whose ScanRecord carries
//   the data service UUID and the name; legacy LeScanCallbacks get the same record;
// - connectGatt on the master's BluetoothDevice (the adapter's cached instance for its address)
//   reaches the pods through ShadowBluetoothDevice's connection interceptor: PodLink puts itself
//   between the shadow and the app's callback, offers the GATT table and completes the connection
//   (or, out of range, fails it with status 133 after CONNECT_TIMEOUT_MS);
// - what the app writes is answered by PodFirmware from the state kept here.
// Only the master pod has a radio link to the phone; the slave is reached through it.
//
//     PodPair pods = PodPair.install(context);   // per test or per start, after the adapter is on
//     pods.setBattery(80, 65); pods.setDailySteps(1, 1600);
//     ... shadowOf(getMainLooper()).idleFor(...) ...; pods.lastVibration(); pods.intensity();
//
// While installed and in range the advertising tick re-posts itself on the main looper: idle the
// looper with idle()/idleFor()/runToEndOfTasks(), not runUntilEmpty(); uninstall() stops it.
package stubs.pods;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PodPair {

    /** The name the pair advertises: the slave's ("QTR") while running or in the essential loader. */
    public static final String DEVICE_NAME = "Pods QTR";
    /** The name while the master pod's loader runs. */
    public static final String LOADER_MASTER_NAME = "Pods MS";
    /** The app rebuilds the slave's address from its last three bytes behind a fixed D0:93:80. */
    public static final String DEFAULT_MASTER_MAC = "D0:93:80:1A:2B:3C";
    public static final String DEFAULT_SLAVE_MAC = "D0:93:80:1A:2B:3D";
    /** Older than the server stand-in's latest essential image (FV_ES_1.4.2). */
    public static final String DEFAULT_FIRMWARE = "FV_ES_1.4.1";
    public static final long ADVERTISING_INTERVAL_MS = 500;
    public static final long CONNECT_DELAY_MS = 100;
    public static final long CONNECT_TIMEOUT_MS = 30000;
    public static final long RESTART_MS = 500;
    /** A pair worn near the phone: the firmware screen takes only pods closer than -50 dBm. */
    public static final int RSSI = -45;
    /** Days the pods hold: today, yesterday and the day before. */
    public static final int DAYS_KEPT = 3;
    public static final int MINUTES_PER_DAY = 24 * 60;

    static final int STATUS_GATT_ERROR = 133;
    static final int STATUS_LINK_LOSS = 8;
    static final double METERS_PER_STEP = 0.75;
    static final double KCAL_PER_STEP = 0.04;

    private static PodPair installed;

    final Context context;
    final String masterMac;
    final String slaveMac;
    final Handler handler = new Handler(Looper.getMainLooper());
    final PodFirmware firmware = new PodFirmware(this);
    final List<PodLink> links = new CopyOnWriteArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> vibrations = Collections.synchronizedList(new ArrayList<String>());

    BluetoothAdapter adapter;
    BluetoothDevice master;
    private boolean registered;
    private volatile boolean inRange = true;
    private volatile int failWrites;

    // pod state, read and changed by PodFirmware under this object's lock
    int masterBattery = 80;
    int slaveBattery = 75;
    String masterFirmware = DEFAULT_FIRMWARE;
    String slaveFirmware = DEFAULT_FIRMWARE;
    int intensity = -1;
    int channel = -1;
    int goal = -1;
    boolean masterCalibrating;
    boolean slaveCalibrating;
    /** Steps per hour of day, by date as yyyyMMdd. */
    final Map<Integer, int[]> hourlySteps = new HashMap<>();
    /** Workout: the last session command (0 none, 1 start, 2 stop, 3 pause, 4 resume). */
    int sessionStatus;
    int sessionType;
    int sessionSteps;
    long sessionStartedAt;
    long sessionPausedAt;
    long sessionPausedMs;
    /** Completed workouts: type, steps, meters, kcal, seconds. */
    final List<int[]> completedSessions = new ArrayList<>();

    private PodPair(Context context, String masterMac, String slaveMac) {
        this.context = context;
        this.masterMac = masterMac.toUpperCase();
        this.slaveMac = slaveMac.toUpperCase();
    }

    /** Puts a pair with the default addresses in range of this test's or start's adapter. */
    public static PodPair install(Context context) {
        return install(context, DEFAULT_MASTER_MAC, DEFAULT_SLAVE_MAC);
    }

    public static synchronized PodPair install(Context context, String masterMac, String slaveMac) {
        if (installed != null) installed.retire();
        PodPair pods = new PodPair(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                masterMac, slaveMac);
        pods.register();
        installed = pods;
        return pods;
    }

    private void register() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        master = adapter.getRemoteDevice(masterMac);
        ShadowBluetoothDevice device = Shadows.shadowOf(master);
        device.setName(name());
        device.setGattConnectionInterceptor(this::onNewGatt);
        registered = true;
        handler.post(advertiser);
    }

    /** Takes the pair away: links drop, advertising and the interceptor stop. */
    public void uninstall() {
        setInRange(false);
        retire();
    }

    /** Stops advertising and taking connections; an earlier test's links are left as they are. */
    private void retire() {
        registered = false;
        handler.removeCallbacks(advertiser);
        Shadows.shadowOf(master).setGattConnectionInterceptor(null);
        synchronized (PodPair.class) {
            if (installed == this) installed = null;
        }
    }

    // --- test and start API ---

    public String masterMac() {
        return masterMac;
    }

    public String slaveMac() {
        return slaveMac;
    }

    /**
     * Out of range the pods stop advertising, a connection drops (status 8) and a new connectGatt
     * waits until they are back or fails after CONNECT_TIMEOUT_MS (status 133).
     */
    public void setInRange(boolean inRange) {
        boolean was = this.inRange;
        this.inRange = inRange;
        if (inRange && !was) {
            for (PodLink link : links) {
                if (link.pending) handler.postDelayed(link::connect, CONNECT_DELAY_MS);
            }
            if (registered) {
                handler.removeCallbacks(advertiser);
                handler.post(advertiser);
            }
        } else if (!inRange && was) {
            handler.removeCallbacks(advertiser);
            for (PodLink link : links) {
                handler.post(link::lose);
            }
        }
    }

    /** True while a GATT connection from the phone is up. */
    public boolean isConnected() {
        for (PodLink link : links) {
            if (link.up && !link.isClosed()) return true;
        }
        return false;
    }

    /**
     * The phone's BluetoothManager lists the master among its connected GATT devices while a link
     * is up, as the Bluetooth stack does.
     */
    void reportConnection() {
        List<?> devices = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
        devices.removeIf(entry -> master.equals(ReflectionHelpers.callInstanceMethod(entry, "device")));
        if (isConnected()) {
            Shadows.shadowOf((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, master);
        }
    }

    /** Sets both levels (0-100); connected apps subscribed to N4/N5 are told at once. */
    public void setBattery(int master, int slave) {
        synchronized (this) {
            masterBattery = master;
            slaveBattery = slave;
        }
        for (PodLink link : links) firmware.reportBattery(link);
    }

    /** Version strings the pods report, e.g. "FV_ES_1.4.1". */
    public synchronized void setFirmware(String master, String slave) {
        masterFirmware = master;
        slaveFirmware = slave;
    }

    public synchronized String masterFirmware() {
        return masterFirmware;
    }

    public synchronized String slaveFirmware() {
        return slaveFirmware;
    }

    /** A day's total spread in tens over 08:00-20:00 (today: over the hours up to now). */
    public synchronized void setDailySteps(int daysAgo, int steps) {
        int first = 8;
        int last = 19;
        if (daysAgo == 0) {
            first = 0;
            last = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }
        int[] hours = new int[24];
        int tens = steps / 10;
        int count = last - first + 1;
        for (int h = first; h <= last; h++) {
            hours[h] = 10 * (tens / count + (h - first < tens % count ? 1 : 0));
        }
        hours[last] += steps % 10;
        hourlySteps.put(dateKey(daysAgo), hours);
    }

    /** Steps the pods count for a day (0 today). */
    public synchronized int steps(int daysAgo) {
        int[] hours = hourlySteps.get(dateKey(daysAgo));
        int total = 0;
        if (hours != null) for (int h : hours) total += h;
        return total;
    }

    /**
     * The wearer walks: the steps count for this hour of today and for a running workout, and a
     * phone that asked for live steps (FE 0B 01) gets the new totals.
     */
    public void walk(int steps) {
        synchronized (this) {
            int key = dateKey(0);
            int[] hours = hourlySteps.get(key);
            if (hours == null) {
                hours = new int[24];
                hourlySteps.put(key, hours);
            }
            hours[Calendar.getInstance().get(Calendar.HOUR_OF_DAY)] += steps;
            if (sessionStatus == 1 || sessionStatus == 4) sessionSteps += steps;
        }
        for (PodLink link : links) firmware.reportLiveSteps(link);
    }

    /** The last intensity a "VI" frame set (its level byte), or -1. */
    public synchronized int intensity() {
        return intensity;
    }

    /**
     * The last vibration the pods were told ("VB" frames) as four digits, the master's two then the
     * slave's, e.g. "3200"; null before the first.
     */
    public String lastVibration() {
        synchronized (vibrations) {
            return vibrations.isEmpty() ? null : vibrations.get(vibrations.size() - 1);
        }
    }

    /** True between a start (CMS / CQT) and a stop (CSMS / CSQT) of that pod's calibration. */
    public synchronized boolean isCalibrating(boolean masterPod) {
        return masterPod ? masterCalibrating : slaveCalibrating;
    }

    /** The last session command (0 none, 1 started, 2 stopped, 3 paused, 4 resumed). */
    public synchronized int sessionStatus() {
        return sessionStatus;
    }

    /** The next characteristic write the app makes is reported as failed (GATT_FAILURE) and not taken. */
    public void failNextWrite() {
        failWrites++;
    }

    /** Every frame the pods took, in order, as "c05 RBT" (text) or "c02 fe0b01" (hex). */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // --- radio ---

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!registered || !inRange) return;
            advertise();
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    private void advertise() {
        for (PodLink link : links) {
            if (link.isClosed()) links.remove(link);
        }
        // The pods stay connectable while a phone is connected: the firmware screen connects beside
        // the pods service.
        if (!adapter.isEnabled()) return;
        Shadows.shadowOf(master).setName(name());
        byte[] record = advertisement(name());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner shadow = Shadows.shadowOf(scanner);
            ScanResult result = new ScanResult(master, 0x13, 1, 0, 0xff, 127, RSSI, 0,
                    ScanRecord.parseFromBytes(record), SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
                ScanCallback callback = scan.scanCallback();
                if (callback != null && matches(scan.scanFilters(), result)) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(Shadows.shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(master, RSSI, record);
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) return true;
        }
        return false;
    }

    /** Flags, the complete list of 128-bit service UUIDs (the data service) and the complete name. */
    private static byte[] advertisement(String deviceName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(17);
        out.write(0x07);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(PodLink.SERVICE_DATA.getLeastSignificantBits());
        uuid.putLong(PodLink.SERVICE_DATA.getMostSignificantBits());
        out.write(uuid.array(), 0, 16);
        byte[] name = deviceName.getBytes(StandardCharsets.US_ASCII);
        out.write(name.length + 1);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    private void onNewGatt(BluetoothGatt gatt) {
        PodLink link = new PodLink(this, gatt);
        link.attach();
        links.add(link);
        if (inRange) {
            handler.postDelayed(link::connect, CONNECT_DELAY_MS);
        } else {
            link.pending = true;
            handler.postDelayed(link::failConnect, CONNECT_TIMEOUT_MS);
        }
    }

    /** The pods restart (into a loader or out of it): every link drops after RESTART_MS. */
    void restart() {
        for (PodLink link : links) handler.postDelayed(link::lose, RESTART_MS);
    }

    /** The advertised name: the master's loader calls itself MS. */
    String name() {
        return PodFirmware.LOADER_MASTER.equals(firmware.loader()) ? LOADER_MASTER_NAME : DEVICE_NAME;
    }

    /** Images the loaders took whole, in order, e.g. "essential 2304" then "master 2304". */
    public List<String> updates() {
        return firmware.updates();
    }

    /** The loader that runs ("essential" or "master"), or null while the pods run normally. */
    public String loader() {
        return firmware.loader();
    }

    // --- from the links ---

    boolean takeWriteFailure() {
        synchronized (this) {
            if (failWrites == 0) return false;
            failWrites--;
            return true;
        }
    }

    void received(PodLink link, UUID characteristic, byte[] value) {
        log(characteristic, value, null);
        firmware.received(link, characteristic, value);
    }

    void subscribed(PodLink link, UUID characteristic) {
        firmware.subscribed(link, characteristic);
    }

    void vibrated(String pattern) {
        vibrations.add(pattern);
    }

    /**
     * Sends a notification from the main looper, as the radio does: the phone's stack hands it to
     * every client of the connection that enabled it, not only to the one whose write it answers.
     */
    void notify(PodLink link, UUID characteristic, byte[] value) {
        for (PodLink client : links) handler.post(() -> client.notifyApp(characteristic, value));
    }

    void log(UUID characteristic, byte[] value, String note) {
        String name = "c" + characteristic.toString().substring(34);
        received.add(name + " " + PodFirmware.describe(value) + (note == null ? "" : " (" + note + ")"));
    }

    /** The date daysAgo days before today as yyyyMMdd. */
    static int dateKey(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }
}
