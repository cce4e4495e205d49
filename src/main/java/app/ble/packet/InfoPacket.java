/*
 * Builds the 12-byte request the pod receives for device information.
 */
package app.ble.packet;

import app.here.navigation.PodBleViewModel;

public class InfoPacket extends BlePacket {

    public InfoPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload,priority);
    }

    public static InfoPacket buildInfo() {
        byte[] header = PodBleViewModel.Companion.buildTimeSyncCommand();
        // It takes the time-sync command's first two bytes as its header, pads with zeros and ends
        // with 2.
        byte[] payload = new byte[]{header[0],  header[1],  0,  0,  0,  0,  0,  0,  0, 0, 0,  2};
        return new InfoPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c02", payload, 0);

    }
}
