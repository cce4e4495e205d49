package calvinix.lechal.pod.ble;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Helpers of the over-the-air firmware update: the image split into the packets the pods ask for
 * by index, the GATT cache refresh and the packet index the pods send.
 */
public class BleUtils {

    public static final String TAG = BleUtils.class.getSimpleName();

    /**
     * The client characteristic configuration descriptor, written to turn notifications on.
     */
    public static final String TC = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Bytes of one packet; only the last packet of an image may be shorter.
     */
    public static final int PACKET_SIZE = 128 + 16;

    /**
     * Reads the whole downloaded image and splits it into packets of PACKET_SIZE bytes, in image
     * order, so the packet index the pods ask for is its position in the list. The split is the
     * same whether or not the pod is a master (isMaster).
     */
    public static List<byte[]> createPackets(ResponseBody file, Boolean isMaster) throws IOException {
        byte[] bytes = file.bytes();
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += PACKET_SIZE) {
            int length = Math.min(PACKET_SIZE, bytes.length - i);
            byte[] packet = new byte[length];
            System.arraycopy(bytes, i, packet, 0, length);
            packets.add(packet);
        }
        return packets;
    }

    /**
     * Clears the phone's cached GATT table through the hidden refresh method, so a pod that
     * restarted in another mode is discovered afresh. Returns false when the call is refused or
     * fails.
     */
    public static boolean refreshGatt(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            return (Boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Big-endian unsigned: {1, 2} gives 258.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = value * 256 + (b & 0xFF);
        }
        return value;
    }
}
