/* Stand-in for the map SDK's PositionIndicator: the map's mark at the current position of
   PositioningManager, written from the app's callers. Hidden until made visible. */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.Image;

public class PositionIndicator {

    private final Map map;
    private Image marker;
    private boolean visible;

    PositionIndicator(Map map) {
        this.map = map;
    }

    public PositionIndicator setMarker(Image marker) {
        this.marker = marker;
        map.changed();
        return this;
    }

    public PositionIndicator setVisible(boolean visible) {
        this.visible = visible;
        map.changed();
        return this;
    }

    boolean visible() {
        return visible;
    }
}
