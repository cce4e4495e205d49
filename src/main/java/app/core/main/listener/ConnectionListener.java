package app.core.main.listener;

/**
 * Told by the main screen about the pods' link: Bluetooth turning on or off or a pod being picked,
 * and a finished connect. The main screen keeps these in its appListeners list and picks out the
 * narrower sub-interfaces with instanceof.
 */
public interface ConnectionListener {

    void onBluetoothChanged();

    void onConnected();
}
