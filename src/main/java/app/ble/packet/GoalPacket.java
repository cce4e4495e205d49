/*
 * Builds the nine-byte command packets written to the first characteristic.
 */
package app.ble.packet;

import app.ui.AppInitializer;
import app.format.Prefs;

public class GoalPacket extends BlePacket {

    public GoalPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload,priority);
    }

    public static GoalPacket buildGoal(int goal, boolean modeEnabled, int priority) {
        byte[] goalHex = BleProtocol.intToBytes(goal);
        // The bytes are: command prefix, type, subcommand, the low two goal bytes, a flag that
        // depends on the swap preference, a duration, a mode byte that follows modeEnabled, and a
        // byte chosen from the footwear-type sequence.
        byte[] payload = {BleProtocol.cmdPrefix,   BleProtocol.cmdType,  BleProtocol.cmdSub,
                goalHex[2],  goalHex[3], Prefs.isSwapped(AppInitializer.INSTANCE.getAppContext()) ? BleProtocol.flagOn : BleProtocol.flagOff,  BleProtocol.durationMin,
                modeEnabled ? BleProtocol.modeOn : BleProtocol.modeOff,
                BleProtocol.sequence[Prefs.getFootwearType(AppInitializer.INSTANCE.getAppContext())]};
        return new GoalPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c01",payload,priority);
    }

    /**
     * Same three-byte command prefix, but with the sync subcommand and six zero bytes after it.
     */
    public static GoalPacket buildSync(int priority) {
        byte[] payload = {BleProtocol.cmdPrefix,   BleProtocol.cmdType,  BleProtocol.cmdSync, 0,0,0 , 0,0,0};
        return new GoalPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c01",payload,priority);
    }
}
