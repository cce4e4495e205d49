/*
 * Only passes its arguments to BlePacket.
 */
package app.ble.packet;

public class ResetPacket extends BlePacket {
    public ResetPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload,priority);
    }

}
