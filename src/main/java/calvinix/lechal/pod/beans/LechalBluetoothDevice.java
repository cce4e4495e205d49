/*
 * Pairs a Bluetooth device with the signal strength seen for it, so that scanned devices can be
 * passed between components and sorted. Parceling writes the device and then the RSSI, and the
 * Parcel constructor reads them back in that same order. Equality depends only on the device
 * address, compared without regard to case. Ordering depends only on RSSI, with the stronger
 * signal first.
 */
package calvinix.lechal.pod.beans;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class LechalBluetoothDevice implements Parcelable,Comparable<LechalBluetoothDevice> {
    public BluetoothDevice bluetoothDevice;
    public int rssi;

    public LechalBluetoothDevice(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; reordering either side would
     * corrupt the values.
     */
    public LechalBluetoothDevice(Parcel in) {
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<LechalBluetoothDevice> CREATOR = new Creator<LechalBluetoothDevice>() {
        @Override
        public LechalBluetoothDevice createFromParcel(Parcel in) {
            return new LechalBluetoothDevice(in);
        }

        @Override
        public LechalBluetoothDevice[] newArray(int size) {
            return new LechalBluetoothDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * RSSI is ignored, so two scans of the same address at -40 and -70 are equal. A wrapper also
     * equals a bare BluetoothDevice with a matching address.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LechalBluetoothDevice){
            obj=((LechalBluetoothDevice)obj).bluetoothDevice;
        }
        if (obj!=null && obj instanceof BluetoothDevice){
            BluetoothDevice bd=(BluetoothDevice)obj;
            return bd.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress());
        }else
        return false;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeInt(rssi);
    }

    // Stronger signal sorts first
    @Override
    public int compareTo(LechalBluetoothDevice comparestu) {
        // With -40 against -70, -40 is greater, so -1 is returned and -40 sorts ahead.
        if (rssi>comparestu.rssi){
            return -1;
        }else if (rssi<comparestu.rssi){
            return 1;
        }else{
            return 0;
        }
    }
}
