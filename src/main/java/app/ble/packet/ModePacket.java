/*
 * Builds a three-byte packet: frame prefix B followed by the mode cast to a byte.
 */
package app.ble.packet;

public class ModePacket extends BlePacket {

   public ModePacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
       super(serviceUUID,charUUID,payload,priority);
   }

   public static ModePacket buildMode(int mode) {
       // Only the low eight bits of mode are kept by the cast.
       byte[] payload = new byte[]{BleProtocol.framePrefixB[0], BleProtocol.framePrefixB[1],  (byte) mode};
       return new ModePacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
               "ed0efb1a-9b0d-11e4-89d3-123b93f75c02",payload, 0);
   }
}
