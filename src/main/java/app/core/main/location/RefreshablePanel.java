package app.core.main.location;

/**
 * A panel that redraws itself when the shown place changes.
 */
public interface RefreshablePanel extends MapPanel {

    void refresh();
}
