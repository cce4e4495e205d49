/* Stand-in for the map SDK's RoadElement: one stretch of road under a maneuver and its attributes,
   written from the app's callers. */
package com.here.android.mpa.common;

import java.util.EnumSet;

public class RoadElement {

    private final EnumSet<Attribute> attributes;

    public RoadElement(EnumSet<Attribute> attributes) {
        this.attributes = EnumSet.copyOf(attributes);
    }

    public EnumSet<Attribute> getAttributes() {
        return EnumSet.copyOf(attributes);
    }

    public enum Attribute {
        CAR_SHUTTLE_TRAIN
    }
}
