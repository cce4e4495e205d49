/*
 * Holds one GATT write: target service and characteristic UUIDs, the payload bytes, a priority and
 * a timeout. It implements Parcelable so a packet can travel inside an Intent, as
 * BleProtocol.broadcastCommand does. Comparable orders packets by priority. send resolves the
 * UUIDs on a connected BluetoothGatt and writes the payload.
 */
package app.ble.packet;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class BlePacket implements Parcelable, Comparable {



    public BlePacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super();
        this.payload = payload;
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = charUUID;
        this.priority = priority;
    }

    public int priority;
    public String serviceUUID;
    public String characteristicUUID;
    public byte[] payload;
    /**
     * Defaults to 1500 and is carried through parceling; none of the methods here read it.
     */
    public int timeout = 1500;


    /**
     * The parcel constructor must read these fields in exactly this order; changing either side
     * alone mixes up the fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByteArray(this.payload);
        parcel.writeString(this.serviceUUID);
        parcel.writeString(this.characteristicUUID);
        parcel.writeInt(this.priority);
        parcel.writeInt(this.timeout);
    }

    public BlePacket(Parcel parcel) {
        this.payload = parcel.createByteArray();
        this.serviceUUID = parcel.readString();
        this.characteristicUUID = parcel.readString();
        this.priority = parcel.readInt();
        this.timeout = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns silently when the gatt is null, when the service is missing or when the
     * characteristic is missing, so a failed lookup produces no write and no error.
     */
    public void send(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        BluetoothGattService mService =
                gatt.getService(UUID.fromString(serviceUUID));

        if (mService == null) {
            return;
        }

        BluetoothGattCharacteristic characteristic =
                mService.getCharacteristic(UUID.fromString(characteristicUUID));
        if (characteristic == null) {
            return;
        }
        characteristic.setValue(payload);

        // The result of writeCharacteristic is not checked, so a refused write is not reported to
        // the caller.
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Lower priority values sort first: comparing priority 0 with 2 gives -2. The argument must be
     * a BlePacket or the cast throws.
     */
    @Override
    public int compareTo(Object obj) {
        BlePacket blePacket = (BlePacket) obj;
        return getPriority() - blePacket.getPriority();
    }

    public static final Creator<BlePacket> CREATOR = new Creator<BlePacket>() {
        @Override
        public BlePacket createFromParcel(Parcel parcel) {
            return new BlePacket(parcel);
        }

        @Override
        public BlePacket[] newArray(int size) {
            return new BlePacket[size];
        }
    };

    public int getPriority() {
        return priority;
    }
}
