/*
 * Only passes its arguments to BlePacket.
 */
package app.ble.packet;

public class ReadPacket extends BlePacket {
    public ReadPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload,priority);
    }

}
