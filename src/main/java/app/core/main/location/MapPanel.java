package app.core.main.location;

/**
 * A panel over the main map. The main screen keeps panels in its fragmentListeners list and tells
 * each one the events of the sub-interfaces it implements.
 */
public interface MapPanel {
}
