/* Stand-in for the map SDK's MapGesture: registration of listeners for touch gestures on the map,
   written from the app's callers. Listeners with a higher priority are asked first; a listener
   that returns true consumes the gesture, so the map does not react to it. */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.ViewObject;

import java.util.List;

public interface MapGesture {

    void addOnGestureListener(OnGestureListener listener, int priority, boolean allowSystemUse);

    void removeOnGestureListener(OnGestureListener listener);

    interface OnGestureListener {
        void onPanStart();

        void onPanEnd();

        void onMultiFingerManipulationStart();

        void onMultiFingerManipulationEnd();

        boolean onMapObjectsSelected(List<ViewObject> objects);

        boolean onTapEvent(PointF point);

        boolean onDoubleTapEvent(PointF point);

        void onPinchLocked();

        boolean onPinchZoomEvent(float scaleFactor, PointF point);

        void onRotateLocked();

        boolean onRotateEvent(float angle);

        boolean onTiltEvent(float angle);

        boolean onLongPressEvent(PointF point);

        void onLongPressRelease();

        boolean onTwoFingerTapEvent(PointF point);
    }
}
