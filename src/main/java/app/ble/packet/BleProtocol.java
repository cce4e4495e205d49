/*
 * Holds the shared byte constants and helpers used to assemble pod packets. intToBytes splits ints
 * into big-endian bytes, and most builders keep only the two low-order ones. buildHeader frames
 * two short strings, and broadcastCommand hands a finished packet to in-app receivers through
 * LocalBroadcastManager. The fields are public and static, and every non-final one can be changed
 * for the whole process.
 */
package app.ble.packet;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BleProtocol {
    public static final byte[] framePrefixA = {-2, 1};
    public static final byte[] framePrefixB = {-2, 2};
    public static final byte[] framePrefixC = {-2, 3};
    public static int defaultDelay = 25000;
    public static byte[] headerVB = {86, 66};
    public static byte[] headerVI = {86, 73};
    public static byte code5 = (byte) 53;
    public static byte code4 = (byte) 52;
    public static byte code3 = (byte) 51;
    public static byte code2 = (byte) 50;
    public static byte code1 = (byte) 49;
    public static byte cmdPrefix = (byte) -6;
    public static byte cmdType = (byte) 1;
    public static byte cmdSub = (byte) 1;
    public static byte cmdSync = (byte) 5;
    public static byte flagOff = (byte) 0;
    public static byte flagOn = (byte) 1;
    public static byte durationMin = (byte) 20;
    public static byte modeOff = (byte) 0;
    public static byte modeOn = (byte) 5;
    public static byte typeA = (byte) 0;
    public static byte typeB = (byte) 1;
    public static byte typeC = (byte) 2;
    public static byte typeD = (byte) 3;
    /**
     * GoalPacket picks its last byte from this array using the footwear type as the index, so only
     * indexes 0 to 4 are valid.
     */
    public static byte[] sequence = new byte[]{typeA, typeC, typeB, typeC, typeD};


    /**
     * Splits an int into four bytes, most significant first. For example, 1000 is 0x000003E8,
     * which gives {0, 0, 3, -24}, because 0xE8 becomes -24 as a signed byte.
     */
    public static byte[] intToBytes(int value) {
        byte[] buffer = new byte[4];
        buffer[3] = (byte) (value & 255);
        buffer[2] = (byte) (value >> 8 & 255);
        buffer[1] = (byte) (value >> 16 & 255);
        buffer[0] = (byte) (value >> 24 & 255);
        return buffer;
    }

    /**
     * Returns six bytes: the header pair, the first two bytes of days, then the first two bytes of
     * hours. It uses the platform charset, and either string must give at least two bytes or the
     * indexing throws.
     */
    public static byte[] buildHeader(String days, String hours){
        byte[] times = days.getBytes();
        byte[] hrs = hours.getBytes();
        byte[] data=new byte[6];
        data[0]=headerVB[0];
        data[1]=headerVB[1];
        data[2]=times[0];
        data[3]=times[1];
        data[4]=hrs[0];
        data[5]=hrs[1];
        return data;
    }

    /**
     * Uses the same string for the action and the extra key; receivers registered for that action
     * read the parcelable packet back from the extra.
     */
    public static void broadcastCommand(Context context, BlePacket blePacket) {
        Intent intent = new Intent("calvinix.lechal.pod.blecommand");
        intent.putExtra("calvinix.lechal.pod.blecommand", blePacket);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
