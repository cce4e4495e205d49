package app.core.main.location;

/**
 * A bottom sheet panel that shows the active route: it hears the sheet state, new positions while
 * guidance runs, and the route being replaced after a reroute.
 */
public interface RouteSheetPanel extends SheetStatePanel {

    void onPositionChanged();

    void onRouteChanged();
}
