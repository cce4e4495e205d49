// Stands in for the pods' side of one GATT connection (written from the app's BLE code, not from
// any pod firmware): the GATT table the pods serve and the callback that sits between Robolectric's
// ShadowBluetoothGatt and the BluetoothGattCallback the app passed to connectGatt. Every callback
// the shadow makes passes through here to the app's callback unchanged; on the way the pods see
// what the app wrote (characteristic writes, 0x2902 descriptor writes) and answer through
// notifications, which are posted to the main looper like the radio's own callbacks.
//
// The table, from the UUIDs the app names (PodsConnectivityService, PodBleViewModel,
// SyncFitnessDataService, SessionService, the app.ble.packet builders):
//   service ...5c00: c01 (write, notify: N1), c02 (write, notify: N2), c03 (write: the firmware
//                    loader's commands), c04 (notify: N3), c05 (write: commands)
//   service ...5c03: c04 (notify: N3), c05 (write: commands), c06 (notify: N4, the master pod),
//                    c07 (notify: N5, the slave pod)
//   and the generic access (0x1800) and attribute (0x1801) services, so a normal connection
//   shows four services. A pod that restarted into its firmware loader serves three: generic
//   access and attribute, and the data service with c01 alone (PodsConnectivityService and
//   FirmwareUpdateViewModel tell the loader by these counts).
package stubs.pods;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class PodLink extends BluetoothGattCallback {

    static final UUID SERVICE_DATA = UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c00");
    static final UUID SERVICE_LINK = UUID.fromString("ed0ef62e-9b0d-11e4-89d3-123b93f75c03");
    static final UUID N1 = UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c01");
    static final UUID N2 = UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c02");
    static final UUID N3 = UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c04");
    static final UUID COMMAND = UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c05");
    static final UUID N4 = UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c06");
    static final UUID N5 = UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c07");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    static final UUID DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    static final UUID GENERIC_ATTRIBUTE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    static final UUID SERVICE_CHANGED = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb");

    /** The notifying characteristics in the order of the app's OK_N1..OK_N5 acknowledgements. */
    static final List<UUID> NOTIFYING = Arrays.asList(N1, N2, N3, N4, N5);

    final PodPair pods;
    final BluetoothGatt gatt;
    final BluetoothGattCallback app;
    final ShadowBluetoothGatt shadow;
    final List<BluetoothGattService> services = new ArrayList<>();
    /** Characteristics whose 0x2902 descriptor the app set to notify or indicate. */
    final Set<UUID> subscribed = Collections.synchronizedSet(new HashSet<UUID>());
    /** True from the connected callback until a disconnect, a link loss or close. */
    volatile boolean up;
    /** True while connectGatt waits for the pods to come into range. */
    volatile boolean pending;
    volatile boolean dropped;

    PodLink(PodPair pods, BluetoothGatt gatt) {
        this.pods = pods;
        this.gatt = gatt;
        this.shadow = Shadow.extract(gatt);
        this.app = shadow.getGattCallback();
        buildTable();
    }

    /** Puts this link between the shadow and the app's callback and offers the table. */
    void attach() {
        shadow.setGattCallback(this);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(characteristic);
                }
            }
        }
    }

    private void buildTable() {
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int writable = BluetoothGattCharacteristic.PERMISSION_WRITE;

        BluetoothGattService access = new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic name = new BluetoothGattCharacteristic(DEVICE_NAME,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        name.setValue(pods.name().getBytes(StandardCharsets.US_ASCII));
        access.addCharacteristic(name);
        services.add(access);

        BluetoothGattService data = new BluetoothGattService(SERVICE_DATA, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (pods.firmware.inLoader()) {
            // The loader serves three services: generic access and attribute, and the data
            // service with the one characteristic images go through.
            data.addCharacteristic(characteristic(N1, write | notify, writable));
            services.add(data);
            BluetoothGattService attribute = new BluetoothGattService(GENERIC_ATTRIBUTE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            attribute.addCharacteristic(characteristic(SERVICE_CHANGED, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0));
            services.add(1, attribute);
            return;
        }

        BluetoothGattService attribute = new BluetoothGattService(GENERIC_ATTRIBUTE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        attribute.addCharacteristic(characteristic(SERVICE_CHANGED, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0));
        services.add(attribute);

        // The data service also holds the loader's command (c03) and version (c04) characteristics
        // and the commands (c05): five in all, which the firmware screen takes for a running pod.
        data.addCharacteristic(characteristic(N1, write | notify, writable));
        data.addCharacteristic(characteristic(N2, write | notify, writable));
        data.addCharacteristic(characteristic(PodFirmware.LOADER_COMMAND, write, writable));
        data.addCharacteristic(characteristic(N3, notify, 0));
        data.addCharacteristic(characteristic(COMMAND, write, writable));
        services.add(data);

        BluetoothGattService link = new BluetoothGattService(SERVICE_LINK, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        link.addCharacteristic(characteristic(N3, notify, 0));
        link.addCharacteristic(characteristic(COMMAND, write, writable));
        link.addCharacteristic(characteristic(N4, notify, 0));
        link.addCharacteristic(characteristic(N5, notify, 0));
        services.add(link);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, int permissions) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, permissions);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return characteristic;
    }

    BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) return characteristic;
        }
        return null;
    }

    boolean isClosed() {
        return dropped || shadow.isClosed();
    }

    /** Completes the connection: the shadow marks itself connected and calls back through here. */
    void connect() {
        if (isClosed() || up) return;
        pending = false;
        gatt.connect();
    }

    /** connectGatt to pods that stayed out of range: the stack gives up with status 133. */
    void failConnect() {
        if (!pending || isClosed()) return;
        pending = false;
        dropped = true;
        app.onConnectionStateChange(gatt, PodPair.STATUS_GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** The pods went out of range or off: the link drops with a supervision timeout. */
    void lose() {
        if (!up) return;
        up = false;
        subscribed.clear();
        ReflectionHelpers.setField(shadow, "isConnected", false);
        pods.reportConnection();
        app.onConnectionStateChange(gatt, PodPair.STATUS_LINK_LOSS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Delivers a notification on this link if the app subscribed to that characteristic. */
    void notifyApp(UUID uuid, byte[] value) {
        if (!up || isClosed() || !subscribed.contains(uuid)) return;
        BluetoothGattCharacteristic characteristic = find(uuid);
        if (characteristic == null) return;
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic, value.clone());
    }

    // --- what the shadow calls, passed on to the app's callback ---

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            up = true;
            pods.reportConnection();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The shadow calls back from inside disconnect(); the radio reports the drop once,
            // later, and not to a client that closed in the meantime.
            boolean wasUp = up;
            up = false;
            subscribed.clear();
            pods.reportConnection();
            if (wasUp) pods.handler.post(() -> {
                if (!shadow.isClosed()) app.onConnectionStateChange(gatt, status, newState);
            });
            return;
        }
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        if (pods.takeWriteFailure()) {
            pods.log(characteristic.getUuid(), value, "failed");
            app.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_FAILURE);
            return;
        }
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (up && value != null) pods.received(this, characteristic.getUuid(), value.clone());
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
        if (!up || !CCCD.equals(descriptor.getUuid())) return;
        UUID uuid = descriptor.getCharacteristic().getUuid();
        byte[] value = descriptor.getValue();
        if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            subscribed.add(uuid);
            pods.subscribed(this, uuid);
        } else {
            subscribed.remove(uuid);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        app.onCharacteristicRead(gatt, characteristic, value, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        app.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        app.onCharacteristicChanged(gatt, characteristic, value);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
        app.onDescriptorRead(gatt, descriptor, status, value);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        app.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        app.onReadRemoteRssi(gatt, rssi, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        app.onPhyUpdate(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        app.onPhyRead(gatt, txPhy, rxPhy, status);
    }

    @Override
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        app.onConnectionUpdated(gatt, interval, latency, timeout, status);
    }

    @Override
    public void onServiceChanged(BluetoothGatt gatt) {
        app.onServiceChanged(gatt);
    }
}
