/*
 * Builds the packet that writes alarm times to the pod.
 */
package app.ble.packet;

import app.here.navigation.PodBleViewModel;

public class AlarmPacket extends BlePacket {
    public AlarmPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload,priority);
    }

    public static AlarmPacket buildAlarm(int alarm1, int alarm2, byte minute, byte hour) {
        byte b1;
        byte[] data;

        // An alarm2 of -1 means there is no second alarm: its bytes become zeros and the flag byte
        // b1 becomes 0.
        if (alarm2 != -1) {
            data = BleProtocol.intToBytes(alarm2);
            b1 = (byte) 1;

        } else {
            data = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
            b1 = (byte) 0;
        }
        // Only the two low-order bytes of each alarm go into the payload, so values above 65535
        // lose their upper bits.
        byte[] a2 = BleProtocol.intToBytes(alarm1);
        byte[] header = PodBleViewModel.Companion.buildTimeSyncCommand();
        // A 13-byte payload: the two leading header bytes, then alarm2 followed by alarm1, fixed
        // bytes, the hour, the second-alarm flag, more fixed bytes and finally the minute.
        byte[] payload = new byte[]{
                header[0],
                header[1],
                data[2], data[3], a2[2], a2[3],
                (byte) 0, (byte) 200, hour, b1, (byte) 0, (byte) 1,
                minute};
        return new AlarmPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c02",payload, 0);
    }

}
