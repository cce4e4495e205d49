/*
 * Names eight screen states; the constants carry no fields or behaviour.
 */
package app.ui;

public enum NavigationScreen {
    HOME,
    SET_HOME,
    SET_WORK,
    DESTINATION,
    EDIT_LOCATION,
    ROUTES,
    NAVIGATION,
    HOME_NAVIGATION
}
