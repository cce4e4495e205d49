/*
 * Runs a foreground Android service that scans for the pods over Bluetooth LE, connects to them
 * and exchanges data with them. It is driven entirely by intents delivered to commandReceiver, and
 * it reports back through LocalBroadcastManager.sendBroadcast. Once a GATT connection is up,
 * onServicesDiscovered either reports an OTA or registration connection at once, or starts
 * setupStepRunnable. That loop keeps re-requesting notification subscriptions every two seconds
 * until handleNotification sees an acknowledgement for each one. Outgoing BlePacket commands pass
 * through commandQueue, a single-thread executor and a one-permit semaphore, so each command waits
 * for the previous write callback or a disconnect, both of which call onCommandFinished. Incoming
 * notifications are routed by characteristic UUID to fitness sync, firmware version or slave
 * address intents.
 */
package calvinix.lechal.pod.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import app.format.Prefs;
import app.ble.BleActions;
import app.ble.PacketMarker;
import app.ble.packet.BlePacket;
import app.ble.packet.BleProtocol;
import app.analytics.FirebaseLogger;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.service.SyncFitnessDataService;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;

public class PodsConnectivityService extends Service implements PacketMarker {
    private static final String TAG = "PodsService";

    // Stops scanning after 30 seconds.
    private static final long SCAN_PERIOD = 30000;
    /**
     * Bound to the thread that constructs the service, which Android makes the main thread. Setup
     * retries, the scan timeout and the delayed write completion are all posted here, so they all
     * run on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Set by connectGatt and again on STATE_CONNECTED. Command tasks, setup steps and notification
     * enabling all skip their work or stop when it is null.
     */
    public BluetoothGatt gatt;
    public BluetoothLeScanner leScanner;

    /**
     * Holds one slot per setup step, indexed 0 to 4 as in setupStepRunnable. Each slot counts how
     * many times that step has been sent, or holds Integer.MAX_VALUE once handleNotification has
     * seen its acknowledgement.
     */
    public List<Integer> setupProgress = new ArrayList<>();

    public ScanCallback scanCallback;
    public BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Filled from notifications starting with BT on the slave and master characteristics; both
     * stay empty until then.
     */
    public String masterBtVersion = "", slaveBtVersion = "";
    /**
     * Set from the connect intent. When true, the next service discovery reports the device
     * address instead of running setup, and then clears the flag.
     */
    public boolean registration = false;

    /**
     * Gets one entry per enqueued packet and loses its head in onCommandFinished. The tasks carry
     * their own packets, so only the size of this queue is ever read.
     */
    public LinkedList<BlePacket> commandQueue = new LinkedList<>();
    /**
     * Runs on one thread, so CommandTasks start strictly in the order enqueueCommand submitted
     * them.
     */
    public Executor commandExecutor = Executors.newSingleThreadExecutor();

    /**
     * Lets only one GATT command run at a time.
     **/
    public Semaphore commandSemaphore = new Semaphore(1, true);

    // Same instance is posted and removed so a pending scan stop can be cancelled.
    private final Runnable stopScanRunnable = this::stopScan;

    /**
     * Registers commandReceiver for every action in BleActions.actions and stateReceiver for
     * adapter state changes. It then picks the scan callback that matches the API level and enters
     * the foreground with notification id 1.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service started...");
        IntentFilter intentFilter = new IntentFilter();
        for (String action : BleActions.actions) {
            intentFilter.addAction(action);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, intentFilter);

        // BLE Bluetooth Listener / Turn On/Off
        IntentFilter intentFilterBT = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(stateReceiver, intentFilterBT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, BluetoothLeScanner results arrive here. They are unpacked into the
            // same device, RSSI and raw record triple that the legacy callback delivers.
            scanCallback = new ScanCallback() {
                @SuppressLint("NewApi")
                @Override
                public void onScanResult(final int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    int rssi = result.getRssi();
                    ScanRecord scanRecord = result.getScanRecord();

                    forwardDeviceFound(PodsConnectivityService.this, device, rssi, scanRecord.getBytes());
                }
            };
        } else {
            // Before Lollipop, the legacy callback's (device, rssi, scanRecord) parameters match
            // broadcastDeviceFound directly, so a method reference is enough.
            leScanCallback = this::broadcastDeviceFound;
        }

        String notificationMessage = getString(R.string.pods_not_connected);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "LechalChannel");
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(notificationMessage);

        builder.setSmallIcon(R.mipmap.icon_app);
        // builder.build() yields the Notification that startForeground requires.
        startForeground(1, builder.build());
    }

    // Turn On/Off Bluetooth
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Log.i(TAG, "Bluetooth turned ON");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("calvinix.lechal.pod.ble.sa.bluetoothON"));
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Log.i(TAG, "Bluetooth turned OFF");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("calvinix.lechal.pod.ble.sa.bluetoothOFF"));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Unregisters both receivers registered in onCreate and closes any open GATT connection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service Stopped...");

        unregisterReceiver(stateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);

        stopScan();
        handler.removeCallbacksAndMessages(null);
        if (commandExecutor instanceof ExecutorService) {
            ((ExecutorService) commandExecutor).shutdownNow();
        }

        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Returns null, so the service cannot be bound; all control comes through commandReceiver
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_NOT_STICKY means that if the system kills the service, it is not recreated until
     * something starts it again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    /**
     * Receives all GATT events for the connection opened in commandReceiver. Each write completion
     * and each disconnect frees the command permit through onCommandFinished.
     */
    public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "Gatt Connection state changed from " + status + " to " + newState);
            switch (newState) {
                case 0x85: // Magic state
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.i(TAG, "Disconnected from GATT server.");
                    handler.removeCallbacks(setupStepRunnable);
                    if (PodsConnectivityService.this.gatt == gatt) {
                        PodsConnectivityService.this.gatt = null;
                    }
                    gatt.close();
                    // Treats a disconnect as the end of the current command, so the next queued
                    // task can take the permit.
                    onCommandFinished();
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    Log.i(TAG, "Connected to GATT server.");
                    // Stores the connected gatt so that the refresh below and the later service
                    // discovery both use it.
                    PodsConnectivityService.this.gatt = gatt;
                    /**
                     * Invalidating Service Cache
                     **/
                    try {
                        BluetoothGatt localBluetoothGatt = PodsConnectivityService.this.gatt;
                        // refresh is reached by reflection because BluetoothGatt does not expose
                        // it publicly. If the lookup or the call throws, the exception is logged
                        // and discovery still goes ahead.
                        Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
                        if (localMethod != null) {
                            boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                            if (bool) {
                                Log.d(TAG, "Bluetooth refresh cache");
                            }
                        }
                    } catch (Exception localException) {
                        Log.e(TAG, "An exception occured while refreshing device");
                    }
                    Completable.timer(1000, TimeUnit.MILLISECONDS).subscribe(() -> {
                        gatt.discoverServices();
                    });
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);

            // Cancels any setup step still pending from an earlier discovery, so a second loop is
            // not started beside it.
            handler.removeCallbacks(setupStepRunnable);

            Intent podsConnectedIntent = new Intent("calvinix.lechal.pod.ble.sa.podsConnected");

            /** OTA **/
            List<BluetoothGattService> kk = gatt.getServices();
            int cooo = kk.size();
            // Exactly three services is treated as the OTA case. Here only the c01 characteristic
            // of the c00 service gets notifications, and no setup loop runs.
            if (cooo == 3) {
                UUID mUuid11 = UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00");
                BluetoothGattService mService1 = PodsConnectivityService.this.gatt.getService(mUuid11);
                UUID kal = UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c01");
                BluetoothGattCharacteristic mtr = mService1.getCharacteristic(kal);
                PodsConnectivityService.this.gatt.setCharacteristicNotification(mtr, true);
                enableCharacteristicNotification(mtr);

                podsConnectedIntent.putExtra("isOTA", true);
            }
            /** OTA **/
            else if (registration) {
                registration = false;
                podsConnectedIntent.putExtra("bleDevice", gatt.getDevice().getAddress());
            } else {
                // Start the step-by-step notification setup.
                setupProgress = new ArrayList<>();
                for (int i = 0; i < 5; i++)
                    setupProgress.add(0);
                setupProgress.set(2, Integer.MAX_VALUE);

                // The first setup step goes out one second after discovery.
                handler.postDelayed(setupStepRunnable, 1000);
            }

            LocalBroadcastManager.getInstance(PodsConnectivityService.this).sendBroadcast(podsConnectedIntent);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            forwardNotification(PodsConnectivityService.this, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i(TAG, "Characteristic read: " + status);
            forwardNotification(PodsConnectivityService.this, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            // The permit is released 200 ms after the write callback, so the next queued command
            // is sent no sooner than that. The status is only logged, so a failed write also
            // finishes the command.
            handler.postDelayed(() -> {
                onCommandFinished();
            }, 200);
            Log.i(TAG, "Characteristic write status : " + status);
        }
    };

    /**
     * Static entry point that only delegates to handleNotification on the given instance.
     */
    public static void forwardNotification(PodsConnectivityService instance, BluetoothGattCharacteristic characteristic) {
        instance.handleNotification(characteristic);
    }

    /**
     * First checks whether the whole value is a setup acknowledgement, OK_Nk or ON_Nk for k from 1
     * to 5, and marks slot k-1 done; for example, ON_N3 sets setupProgress[2] to
     * Integer.MAX_VALUE. Anything else is dispatched on the characteristic UUID. The bytes are
     * decoded with the platform default charset.
     */
    public final void handleNotification(BluetoothGattCharacteristic characteristic) {
        String value = new String(characteristic.getValue());
        if (value.equals("OK_N1") || value.equals("ON_N1")) {
            setupProgress.set(0, Integer.MAX_VALUE);
            return;
        } else if (value.equals("OK_N2") || value.equals("ON_N2")) {
            setupProgress.set(1, Integer.MAX_VALUE);
            return;
        } else if (value.equals("OK_N3") || value.equals("ON_N3")) {
            setupProgress.set(2, Integer.MAX_VALUE);
            return;
        } else if (value.equals("OK_N4") || value.equals("ON_N4")) {
            setupProgress.set(3, Integer.MAX_VALUE);
            return;
        } else if (value.equals("OK_N5") || value.equals("ON_N5")) {
            setupProgress.set(4, Integer.MAX_VALUE);
            return;
        }

        // The c01 and c04 characteristics carry nothing handled here beyond the acknowledgements
        // above.
        switch (characteristic.getUuid().toString()) {
            case "ed0efb1a-9b0d-11e4-89d3-123b93f75c01":
            case "ed0efb1a-9b0d-11e4-89d3-123b93f75c04": {
                break;
            }

            case "ed0efb1a-9b0d-11e4-89d3-123b93f75c02": {
                //--------------------Fitness data transfer start---------------------------
                byte[] bytes = characteristic.getValue();
                // The frame type is picked by matching the first two bytes against BleProtocol's
                // three prefixes. For prefix A, the third byte is passed on as the day count; the
                // other two frame types go whole to SyncFitnessDataService. A value shorter than
                // the bytes read throws ArrayIndexOutOfBoundsException.
                if (bytes[0] == BleProtocol.framePrefixA[0] && bytes[1] == BleProtocol.framePrefixA[1]) {
                    byte totalAvailableDays = bytes[2];

                    //Calling service to get total available days count
                    SyncFitnessDataService.startAvailableDaysCount(getApplicationContext(), totalAvailableDays);
                } else if (bytes[0] == BleProtocol.framePrefixB[0] && bytes[1] == BleProtocol.framePrefixB[1]) {

                    SyncFitnessDataService.startDayFitnessDataProcessing(getApplicationContext(), bytes);
                } else if (bytes[0] == BleProtocol.framePrefixC[0] && bytes[1] == BleProtocol.framePrefixC[1]) {

                    SyncFitnessDataService.startHourlyFitnessDataProcessing(getApplicationContext(), bytes);
                }
                break;
            }
            // Slave Notify
            case "ed0efb1a-9b0d-11e4-89d3-123b93f75c07": {
                byte[] bytes = characteristic.getValue();
                String response = new String(bytes);
                Log.i("QTR Notify", response);

                // A BT-prefixed reply is stored as the slave version. An FV_ reply is forwarded as
                // the slave firmware version, under an extra named after the action.
                if (response.startsWith("BT")) {
                    slaveBtVersion = response;
                    broadcastBattery();
                } else if (response.startsWith("FV_")) {
                    Intent intent = new Intent("calvinix.lechal.pod.ble.sa.firmwareVersionSlave");
                    intent.putExtra("calvinix.lechal.pod.ble.sa.firmwareVersionSlave", response);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                }
                break;
            }

            // Master Notify
            case "ed0efb1a-9b0d-11e4-89d3-123b93f75c06": {
                byte[] bytes = characteristic.getValue();
                String response = new String(bytes);
                Log.i("MS Notify", response);

                // An RQM reply carries three address bytes at indices 3 to 5. They are appended in
                // upper-case hex to the fixed D0:93:80 prefix, so bytes 0x1A, 0x2B, 0x3C give
                // D0:93:80:1A:2B:3C, which is sent under an extra named after the action.
                if (bytes[0] == 'R' && bytes[1] == 'Q' && bytes[2] == 'M') {
                    String MAC = "D0:93:80:" + String.format("%02X:%02X:%02X", bytes[3], bytes[4], bytes[5]);
                    Intent intent = new Intent("calvinix.lechal.pod.ble.sa.slaveMacID");
                    intent.putExtra(intent.getAction(), MAC);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else if (response.startsWith("FV_")) {
                    Intent intent = new Intent("calvinix.lechal.pod.ble.sa.firmwareVersionMaster");
                    intent.putExtra("calvinix.lechal.pod.ble.sa.firmwareVersionMaster", response);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else if (response.startsWith("BT")) {
                    // Stores a BT reply as the master version. Characters 2 to 4 of each stored
                    // version must be digits, so BT105 parses to 105; anything else makes parseInt
                    // throw NumberFormatException.
                    masterBtVersion = response;
                    broadcastBattery();
                }
                break;
            }
        }
    }

    /**
     * Sends the lower of the pods' battery levels known so far as a "battery" broadcast, as
     * PodBleViewModel does.
     */
    public final void broadcastBattery() {
        int level = -1;
        if (!TextUtils.isEmpty(masterBtVersion)) {
            int btVersion = Integer.parseInt(masterBtVersion.substring(2, 5));
            level = btVersion;
        }
        if (!TextUtils.isEmpty(slaveBtVersion)) {
            int btVersion = Integer.parseInt(slaveBtVersion.substring(2, 5));
            if (level == -1 || btVersion < level) level = btVersion;
        }
        Prefs.saveBatteryLevel(this, level);
        Intent intent = new Intent("battery");
        intent.putExtra("battery", level);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Dispatches the app's control actions: queue a packet, connect by address, close the
     * connection, start a scan or stop it. Unknown actions have no effect.
     */
    public BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "calvinix.lechal.pod.blecommand":
                    BlePacket packet = intent.getParcelableExtra("calvinix.lechal.pod.blecommand");
                    enqueueCommand(packet);
                    break;

                case "calvinix.lechal.pod.bleconnectToDeviceWithMacID":
                    // A connect request without a non-empty bleDevice address is dropped.
                    // isRegistration only overwrites the flag when it is present, so an earlier
                    // value can carry over.
                    if (!intent.hasExtra("bleDevice"))
                        return;

                    String address = intent.getStringExtra("bleDevice");
                    if (TextUtils.isEmpty(address)) return;
                    if (intent.hasExtra("isRegistration")) {
                        registration = intent.getBooleanExtra("isRegistration", false);
                    }
                    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter adapter = manager.getAdapter();

                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    if (device != null) {
                        // connectGatt with autoConnect false asks for a direct connection, and its
                        // events arrive in gattCallback.
                        if (gatt != null) {
                            gatt.close();
                        }
                        gatt = device.connectGatt(PodsConnectivityService.this, false, gattCallback);
                    }
                    break;

                case "calvinix.lechal.pod.bledisconnect":
                    handler.removeCallbacks(setupStepRunnable);
                    if (gatt != null) {
                        gatt.close();
                        gatt = null;
                    }
                    break;

                case "calvinix.lechal.pod.blescanPods":
                    startScan(PodsConnectivityService.this);
                    break;

                case "calvinix.lechal.pod.blescanStop":
                    requestStopScan(PodsConnectivityService.this);
                    break;
            }
        }
    };

    /**
     * Records the packet and submits its CommandTask while holding the queue's lock, so the queue
     * order and the executor order always match.
     */
    public void enqueueCommand(BlePacket packet) {
        synchronized (commandQueue) {
            commandQueue.add(packet);

            CommandTask task = new CommandTask(packet);
            commandExecutor.execute(task);
        }
    }

    public class CommandTask implements Runnable {
        public BlePacket command;

        public CommandTask(BlePacket command) {
            this.command = command;
        }

        @Override
        public void run() {
            // With no connection the task still calls onCommandFinished, so its queue entry is
            // removed and a permit released as if the command had run.
            if (gatt == null) {
                Log.i(TAG, "Ble not connected, command skipped");
                onCommandFinished();
                return;
            }
            try {
                // Waits at most 500 ms for the permit held by the previous command; an
                // interruption is only printed.
                commandSemaphore.tryAcquire(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BluetoothGatt current = PodsConnectivityService.this.gatt;
            if (current == null) {
                onCommandFinished();
                return;
            }
            command.send(current);
        }
    }

    /**
     * Pops the oldest entry, which belongs to the task that just ran because tasks run in queue
     * order, and then returns the permit if it is held. On an empty queue the pop is skipped, but
     * a held permit is still returned.
     */
    public void onCommandFinished() {
        synchronized (commandQueue) {
            if (commandQueue.size() > 0) {
                commandQueue.pop();
                Log.i(TAG, "Command removed");
            }

            if (commandSemaphore.availablePermits() == 0) {
                commandSemaphore.release();
            }
        }
    }

    /**
     * Static entry point used by the Lollipop scan callback; it only delegates to
     * broadcastDeviceFound.
     */
    public static void forwardDeviceFound(PodsConnectivityService instance, BluetoothDevice device, int rssi, byte[] scanRecord) {
        instance.broadcastDeviceFound(device, rssi, scanRecord);
    }

    /**
     * Sends the device and its RSSI in a deviceFound intent; the raw scan record is received but
     * not forwarded.
     */
    public final void broadcastDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.i(TAG, "Device Found: " + device.getAddress() + ": " + rssi + ":" + device.getName());
        Intent intent = new Intent("calvinix.lechal.pod.ble.sa.deviceFound");
        intent.putExtra("bleDevice", device);
        intent.putExtra("bleRSSI", rssi);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Each run picks one unfinished step, bumps its count, reschedules itself two seconds later
     * and sends that step's subscription. Scanning down from index 4, it starts with the highest
     * unfinished index and switches to the first lower index whose count is smaller. From
     * [0,0,MAX,0,0] the order is 4, then 3 (from [0,0,MAX,0,1]), then 1, then 0, then 4 again with
     * every count at 1. When every slot is Integer.MAX_VALUE, it logs the connection and stops.
     */
    public Runnable setupStepRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop when there is no connection, since nothing reschedules it from here.
            if (gatt == null) {
                return;
            }

            // Iterate and send next less priority notification command.
            int leastPriority = -1;
            for (int i = setupProgress.size() - 1; i >= 0; --i) {
                if (setupProgress.get(i) == Integer.MAX_VALUE) {
                    continue;
                }

                // find least priority number
                if (leastPriority == -1)
                    leastPriority = i;

                if (setupProgress.get(i) < setupProgress.get(leastPriority)) {
                    leastPriority = i;
                    break;
                }
            }

            if (leastPriority == -1) {
                new FirebaseLogger(PodsConnectivityService.this).logPodConnect("podConnected"
                        , PodsConnectivityService.this.gatt.getDevice().getName(),
                        PodsConnectivityService.this.gatt.getDevice().getAddress());
                Log.i(TAG, "Setup DONE!");
                return;
            }

            setupProgress.set(leastPriority, setupProgress.get(leastPriority) + 1);

            // Rescheduled before sending, so each step repeats until its acknowledgement reaches
            // handleNotification.
            handler.postDelayed(setupStepRunnable, 2000);

            // Indices 0 and 1 use the c00 service, and 2 to 4 use the c03 service.
            switch (leastPriority) {
                case 0:
                    enableNotifications(PodsConnectivityService.this, "ed0ef62e-9b0d-11e4-89d3-123b93f75c00", "ed0efb1a-9b0d-11e4-89d3-123b93f75c01");
                    break;

                case 1:
                    enableNotifications(PodsConnectivityService.this,
                            "ed0ef62e-9b0d-11e4-89d3-123b93f75c00", "ed0efb1a-9b0d-11e4-89d3-123b93f75c02");
                    break;

                case 2:
                    enableNotifications(PodsConnectivityService.this, "ed0ef62e-9b0d-11e4-89d3-123b93f75c03", "ed0efb1a-9b0d-11e4-89d3-123b93f75c04");
                    break;

                case 3:
                    enableNotifications(PodsConnectivityService.this, "ed0ef62e-9b0d-11e4-89d3-123b93f75c03", "ed0efb1a-9b0d-11e4-89d3-123b93f75c06");
                    break;

                case 4:
                    enableNotifications(PodsConnectivityService.this, "ed0ef62e-9b0d-11e4-89d3-123b93f75c03", "ed0efb1a-9b0d-11e4-89d3-123b93f75c07");
                    break;
            }
        }
    };

    /**
     * Looks up the characteristic by service and characteristic UUID and enables notifications
     * both locally and on the pod. With no connection or a missing service, it does nothing.
     */
    public static void enableNotifications(final PodsConnectivityService instance,
                                           final String serviceUuid, final String characteristicUuid) {
        if (instance.gatt != null) {
            BluetoothGattService service = instance.gatt.getService(UUID.fromString(serviceUuid));
            if (service != null) {
                BluetoothGattCharacteristic characteristic =
                        service.getCharacteristic(UUID.fromString(characteristicUuid));
                instance.gatt.setCharacteristicNotification(characteristic, true);
                instance.enableCharacteristicNotification(characteristic);
            }
        }
    }

    /**
     * Writes ENABLE_NOTIFICATION_VALUE to the characteristic's 0x2902 client characteristic
     * configuration descriptor, which asks the pod to send notifications.
     * setCharacteristicNotification on its own only enables local delivery. A characteristic
     * without that descriptor is left as it is.
     */
    public final void enableCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        if (gatt == null)
            return;

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor
                (UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null)
            return;

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Does nothing while the adapter is off. On Lollipop and later it scans in low-latency mode,
     * filtered to devices advertising the c00 service; older versions scan with the legacy API and
     * no filter. In both cases it announces scanStarted and arms the 30 second stop.
     */
    public static void startScan(PodsConnectivityService instance) {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) instance.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
                scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                ScanSettings settings = scanSettingsBuilder.build();

                ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();
                scanFilterBuilder.setServiceUuid(ParcelUuid.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00"));
                instance.leScanner =
                        bluetoothAdapter.getBluetoothLeScanner();
                instance.leScanner.startScan(Collections.singletonList(scanFilterBuilder.build()), settings, instance.scanCallback);
            } else {
                bluetoothAdapter.startLeScan(instance.leScanCallback);
            }
            LocalBroadcastManager.getInstance(instance).sendBroadcast(new Intent("calvinix.lechal.pod.ble.sa.scanStarted"));
            instance.handler.postDelayed(instance.stopScanRunnable, SCAN_PERIOD);
        }
    }

    /**
     * Reached from the 30 second timer or from a blescanStop intent, and drops the pending timer
     * in both cases. The scanner is only told to stop while the adapter is on, but scanStopped is
     * sent regardless.
     */
    public final void stopScan() {
        handler.removeCallbacks(stopScanRunnable);
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (leScanner != null) {
                    leScanner.stopScan(scanCallback);
                }
            } else {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("calvinix.lechal.pod.ble.sa.scanStopped"));
    }

    /**
     * Static entry point that only delegates to stopScan.
     */
    public static void requestStopScan(PodsConnectivityService instance) {
        instance.stopScan();
    }
}
