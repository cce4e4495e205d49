package app.core.main.listener;

/**
 * Receives the firmware versions the master and slave pods report after connecting.
 */
public interface FirmwareListener extends ConnectionListener {

    void setSlaveFirmwareVersion(String version);

    void setMasterFirmwareVersion(String version);
}
