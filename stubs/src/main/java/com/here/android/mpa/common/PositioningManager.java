/* Stand-in for the map SDK's PositioningManager: hands out the current position and tells weakly
   held listeners about new fixes, written from the app's callers. There is no sensor behind it:
   the position is set with setPosition (guidance simulation does this too) and starts at a fixed
   default point. Listeners are called on the main thread. */
package com.here.android.mpa.common;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PositioningManager {

    /** Where the device is until a position is set: Hyderabad, near the Charminar. */
    static final GeoCoordinate DEFAULT_COORDINATE = new GeoCoordinate(17.3616, 78.4747);

    private static PositioningManager instance;

    private final List<WeakReference<OnPositionChangedListener>> listeners = new ArrayList<>();
    private GeoPosition position = new GeoPosition(DEFAULT_COORDINATE);
    private LocationMethod method = LocationMethod.GPS_NETWORK;
    private boolean active;

    private PositioningManager() {
    }

    public static synchronized PositioningManager getInstance() {
        if (instance == null) {
            instance = new PositioningManager();
        }
        return instance;
    }

    /** Starts delivering fixes: listeners get the fix status and the current position at once. */
    public boolean start(LocationMethod method) {
        this.method = method;
        if (!active) {
            active = true;
            notifyFixChanged(LocationStatus.AVAILABLE);
        }
        notifyPosition(position);
        return true;
    }

    public boolean stop() {
        if (active) {
            active = false;
            notifyFixChanged(LocationStatus.OUT_OF_SERVICE);
        }
        return true;
    }

    public boolean isActive() {
        return active;
    }

    public GeoPosition getLastKnownPosition() {
        return position;
    }

    /** Only a weak reference is kept, so the caller must hold the listener itself. */
    public void addListener(WeakReference<OnPositionChangedListener> listener) {
        if (listener == null || listener.get() == null) return;
        removeListener(listener.get());
        listeners.add(listener);
    }

    public void removeListener(OnPositionChangedListener listener) {
        Iterator<WeakReference<OnPositionChangedListener>> it = listeners.iterator();
        while (it.hasNext()) {
            OnPositionChangedListener l = it.next().get();
            if (l == null || l == listener) it.remove();
        }
    }

    /** Makes position the current one; while started, listeners are told about it. */
    public void setPosition(GeoPosition position) {
        if (position == null) return;
        this.position = position;
        if (active) notifyPosition(position);
    }

    private List<OnPositionChangedListener> liveListeners() {
        List<OnPositionChangedListener> live = new ArrayList<>();
        Iterator<WeakReference<OnPositionChangedListener>> it = listeners.iterator();
        while (it.hasNext()) {
            OnPositionChangedListener l = it.next().get();
            if (l == null) it.remove();
            else live.add(l);
        }
        return live;
    }

    private void notifyPosition(final GeoPosition fix) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!active) return;
                for (OnPositionChangedListener l : liveListeners()) {
                    l.onPositionUpdated(method, fix, false);
                }
            }
        });
    }

    private void notifyFixChanged(final LocationStatus status) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnPositionChangedListener l : liveListeners()) {
                    l.onPositionFixChanged(method, status);
                }
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public enum LocationMethod {
        GPS_NETWORK,
        GPS_NETWORK_INDOOR
    }

    public enum LocationStatus {
        AVAILABLE,
        OUT_OF_SERVICE
    }

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod method, GeoPosition position, boolean isMapMatched);

        void onPositionFixChanged(LocationMethod method, LocationStatus status);
    }
}
