/* Part of the stand-in for the map SDK's MapGesture: keeps the registered gesture listeners in
   priority order and hands them the gestures MapView recognises, written from the app's callers. */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the gestures MapView reports to listeners, highest priority first, with equal priorities
 * kept in the order they were added. The boolean callbacks stop at the first listener that returns
 * true. Unlike the map SDK, this stub never calls onRotateEvent, onTiltEvent, onTwoFingerTapEvent,
 * onPinchLocked or onRotateLocked.
 */
class MapGestureHandler implements MapGesture {

    private static final class Entry {
        final OnGestureListener listener;
        final int priority;

        Entry(OnGestureListener listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    @Override
    public void addOnGestureListener(OnGestureListener listener, int priority, boolean allowSystemUse) {
        if (listener == null) return;
        removeOnGestureListener(listener);
        int at = 0;
        while (at < entries.size() && entries.get(at).priority >= priority) at++;
        entries.add(at, new Entry(listener, priority));
    }

    @Override
    public void removeOnGestureListener(OnGestureListener listener) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).listener == listener) entries.remove(i);
        }
    }

    private List<OnGestureListener> listeners() {
        List<OnGestureListener> list = new ArrayList<>();
        for (Entry e : entries) list.add(e.listener);
        return list;
    }

    boolean tap(PointF point) {
        for (OnGestureListener l : listeners()) if (l.onTapEvent(point)) return true;
        return false;
    }

    boolean doubleTap(PointF point) {
        for (OnGestureListener l : listeners()) if (l.onDoubleTapEvent(point)) return true;
        return false;
    }

    boolean longPress(PointF point) {
        for (OnGestureListener l : listeners()) if (l.onLongPressEvent(point)) return true;
        return false;
    }

    void longPressRelease() {
        for (OnGestureListener l : listeners()) l.onLongPressRelease();
    }

    boolean objectsSelected(List<ViewObject> objects) {
        for (OnGestureListener l : listeners()) if (l.onMapObjectsSelected(objects)) return true;
        return false;
    }

    boolean pinchZoom(float scaleFactor, PointF point) {
        for (OnGestureListener l : listeners()) if (l.onPinchZoomEvent(scaleFactor, point)) return true;
        return false;
    }

    void panStart() {
        for (OnGestureListener l : listeners()) l.onPanStart();
    }

    void panEnd() {
        for (OnGestureListener l : listeners()) l.onPanEnd();
    }

    void multiFingerStart() {
        for (OnGestureListener l : listeners()) l.onMultiFingerManipulationStart();
    }

    void multiFingerEnd() {
        for (OnGestureListener l : listeners()) l.onMultiFingerManipulationEnd();
    }
}
