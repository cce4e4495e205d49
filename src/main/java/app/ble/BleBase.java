/*
 * Empty class with no fields or methods.
 */
package app.ble;

public class BleBase {
}
