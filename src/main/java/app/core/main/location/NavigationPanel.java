package app.core.main.location;

/**
 * A panel that follows turn-by-turn guidance.
 */
public interface NavigationPanel extends MapPanel {

    /**
     * The next maneuver has changed.
     */
    void onNewInstruction();

    /**
     * A new position arrived while guidance runs, so the distance to the next maneuver changed.
     */
    void onPositionChanged();

    /**
     * False once the waypoint has been reached.
     */
    void setWaypointActive(boolean active);
}
