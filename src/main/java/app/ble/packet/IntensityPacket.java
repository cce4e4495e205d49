/*
 * Builds the packet that sets a power level on the pod.
 */
package app.ble.packet;

import app.here.navigation.PodBleViewModel;

public class IntensityPacket extends BlePacket {

    public IntensityPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload,priority);
    }

    public static IntensityPacket buildIntensity(int power) {
        byte[] sendCommand = PodBleViewModel.Companion.sendCommandR();
        // Power is cast to a byte, so only its low eight bits are kept: 300 would be sent as 44.
        byte[] payload = {sendCommand[0],   sendCommand[1],  (byte) power};
        return new IntensityPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c02",payload,0);
    }
}
