/*
 * Builds the 12-byte request the pod receives for its version.
 */
package app.ble.packet;

import app.here.navigation.PodBleViewModel;

public class VersionPacket extends BlePacket {

    public VersionPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload, priority);
    }

    public static VersionPacket buildVersion() {
        byte[] header = PodBleViewModel.Companion.buildTimeSyncCommand();
        // The header is the first two bytes of the time-sync command, followed by zero padding and
        // a final 3.
        byte[] payload  = new byte[]{header[0],   header[1],  0, 0, 0,  0,  0, 0, 0, 0, 0, 3};
        return new VersionPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c02",payload,0);
    }
}
