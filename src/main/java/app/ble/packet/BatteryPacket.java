/*
 * Builds the 12-byte request the pod receives for battery status.
 */
package app.ble.packet;

import app.here.navigation.PodBleViewModel;

public class BatteryPacket extends BlePacket {

    public BatteryPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload, priority);
    }

    public static BatteryPacket buildBattery() {
        byte[] b1 = PodBleViewModel.Companion.buildTimeSyncCommand();
        // It reuses the first two bytes of the time-sync command as its header and ends in 4,
        // where the info request ends in 2 and the version request ends in 3.
        byte[] payload = new byte[]{b1[0], b1[1], 0, 0, 0,  0,  0, 0, 0, 0, 0, 4};
        return new BatteryPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c02",payload, 0);
    }
}
