/*
 * Builds the six-byte packet that carries a MAC string and a platform string to the pod. On each
 * send the two string fields may be exchanged, depending on a stored preference.
 */
package app.ble.packet;

import android.bluetooth.BluetoothGatt;

import app.ui.AppInitializer;
import app.format.Prefs;

public class MacPacket extends BlePacket {

    public MacPacket(String serviceUUID, String charUUID, byte[] payload, int priority) {
        super(serviceUUID,charUUID,payload,priority);
    }

    /**
     * The mac string supplies bytes 2–3 and the platform string supplies bytes 4–5, as laid out by
     * BleProtocol.buildHeader.
     */
    public static MacPacket buildMac(String mac, String platform, int priority) {
        return new MacPacket("ed0ef62e-9b0d-11e4-89d3-123b93f75c00",
                "ed0efb1a-9b0d-11e4-89d3-123b93f75c01",
                BleProtocol.buildHeader(mac, platform),priority);
    }

    /**
     * The preference is read on every send, so a change to it takes effect on the next write.
     */
    @Override
    public void send(BluetoothGatt gatt){
        byte[] payload = this.payload;
        // exchange bytes 2-3 with bytes 4-5 of the payload in place
        if(Prefs.isSwapped(AppInitializer.INSTANCE.getAppContext())){
            byte temp4=payload[4];
            byte temp5 =payload[5];
            payload[4]=payload[2];
            payload[5]=payload[3];
            payload[2]=temp4;
            payload[3]=temp5;
        }
        super.send(gatt);
    }

}
