/*
 * Builds the packet that sends a step count to the pod behind frame prefix C.
 */
package app.ble.packet;

public class StepPacket extends BlePacket {
public StepPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
    super(serviceUUID,charUUID,payload,priority);
}

public static StepPacket buildStep(int steps) {
    byte[] b1 = BleProtocol.intToBytes(steps);
    // Only the two low-order bytes are sent, big-endian, so counts above 65535 wrap: 70000 is sent
    // as 4464.
    byte[] dataBytes = new byte[]{b1[2],b1[3]};
    byte[] payload = new byte[]{BleProtocol.framePrefixC[0], BleProtocol.framePrefixC[1],  dataBytes[0], dataBytes[1]};
    return new StepPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
            "ed0efb1a-9b0d-11e4-89d3-123b93f75c02",payload,0);
}
}
