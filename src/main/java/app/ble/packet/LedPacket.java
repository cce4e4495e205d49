/*
 * Builds a three-byte packet: the VI header pair from BleProtocol followed by the caller's mode
 * byte.
 */
package app.ble.packet;

public class LedPacket extends BlePacket {

    public LedPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload,priority);
    }

    public static LedPacket buildLed(byte mode, int priority) {
        byte[] payload = new byte[]{BleProtocol.headerVI[0], BleProtocol.headerVI[1], mode};
        return new LedPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c01",payload, priority);
    }
}
