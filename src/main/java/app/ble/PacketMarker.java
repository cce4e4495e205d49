/*
 * Empty marker interface with no methods.
 */
package app.ble;

public interface PacketMarker {
}
