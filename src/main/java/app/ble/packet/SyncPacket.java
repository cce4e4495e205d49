/*
 * Only passes its arguments to BlePacket.
 */
package app.ble.packet;

public class SyncPacket extends BlePacket {
    public SyncPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload,priority);
    }

}
