/*
 * Lists the intent action strings used for Bluetooth commands, fitness-day requests, pod scans,
 * connecting by MAC ID and disconnecting.
 */
package app.ble;

public interface BleActions {
    String[] actions = {"calvinix.lechal.pod.blecommand", "calvinix.lechal.pod.blefitnessToday",
            "calvinix.lechal.pod.blefitnessYesterday", "calvinix.lechal.pod.blefitnessDayB4Yesterday",
            "calvinix.lechal.pod.blescanPods", "calvinix.lechal.pod.blescanStop",
            "calvinix.lechal.pod.bleconnectToDeviceWithMacID", "calvinix.lechal.pod.bledisconnect"};
}
