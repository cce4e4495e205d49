/* Stand-in for the map SDK's MapObject: the base of the markers, polylines and routes that
   Map.addMapObject takes, written from the app's callers. */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

public abstract class MapObject extends ViewObject {

    MapObject() {
    }
}
