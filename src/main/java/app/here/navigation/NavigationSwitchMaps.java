/*
 * Declares a final, memberless class; it holds no state or behavior.
 */
package app.here.navigation;

public final class NavigationSwitchMaps {

}
