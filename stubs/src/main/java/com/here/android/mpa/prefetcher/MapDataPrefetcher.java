/* Stand-in for the map SDK's MapDataPrefetcher: fetches the map data of an area ahead of use,
   written from the app's callers. A fetch is simulated: listeners hear the estimated size (from
   the area), progress 0 to 100 in steps of 25, 100 ms apart, and then PREFETCH_SUCCESS;
   cancelAllRequests ends running fetches with PREFETCH_CANCELLED. Listeners are called on the
   main thread. The app reads PrefetchStatus by ordinal (1 success, 2 failure). */
package com.here.android.mpa.prefetcher;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MapDataPrefetcher {

    private static final long STEP_MILLIS = 100;
    /** Assumed map data per square kilometre, in bytes. */
    private static final long BYTES_PER_SQUARE_KM = 20_000;

    private static MapDataPrefetcher instance;

    private final List<Listener> listeners = new ArrayList<>();
    private final LinkedHashMap<Integer, Runnable> running = new LinkedHashMap<>();
    private Handler handler;
    private int nextRequestId = 1;

    private MapDataPrefetcher() {
    }

    public static synchronized MapDataPrefetcher getInstance() {
        if (instance == null) {
            instance = new MapDataPrefetcher();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Starts fetching the box; null for a null box. */
    public Request fetchMapData(GeoBoundingBox box) {
        if (box == null) return null;
        final int id = nextRequestId++;
        final long size = estimate(box);
        Runnable step = new Runnable() {
            int percent = -1;

            @Override
            public void run() {
                if (percent < 0) {
                    for (Listener l : new ArrayList<>(listeners)) l.onDataSizeEstimated(id, false, size);
                    for (Listener l : new ArrayList<>(listeners)) l.onStatus(id, Listener.PrefetchStatus.PREFETCH_IN_PROGRESS);
                    percent = 0;
                }
                for (Listener l : new ArrayList<>(listeners)) l.onProgress(id, percent);
                if (percent < 100) {
                    percent += 25;
                    handler().postDelayed(this, STEP_MILLIS);
                    return;
                }
                running.remove(id);
                for (Listener l : new ArrayList<>(listeners)) l.onStatus(id, Listener.PrefetchStatus.PREFETCH_SUCCESS);
            }
        };
        running.put(id, step);
        handler().post(step);
        return new Request(id);
    }

    public void cancelAllRequests() {
        final List<Integer> cancelled = new ArrayList<>(running.keySet());
        for (Runnable step : running.values()) handler().removeCallbacks(step);
        running.clear();
        if (cancelled.isEmpty()) return;
        handler().post(new Runnable() {
            @Override
            public void run() {
                for (Integer id : cancelled) {
                    for (Listener l : new ArrayList<>(listeners)) l.onStatus(id, Listener.PrefetchStatus.PREFETCH_CANCELLED);
                }
            }
        });
    }

    /** Bytes, from the box's area. */
    private static long estimate(GeoBoundingBox box) {
        GeoCoordinate topLeft = box.getTopLeft();
        GeoCoordinate bottomRight = box.getBottomRight();
        double width = topLeft.distanceTo(new GeoCoordinate(topLeft.getLatitude(), bottomRight.getLongitude()));
        double height = topLeft.distanceTo(new GeoCoordinate(bottomRight.getLatitude(), topLeft.getLongitude()));
        double squareKm = Math.max(1.0, width * height / 1_000_000.0);
        return Math.round(squareKm * BYTES_PER_SQUARE_KM);
    }

    private Handler handler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /** A started fetch. */
    public static class Request {
        private final int id;

        Request(int id) {
            this.id = id;
        }
    }

    public interface Listener {
        void onProgress(int requestId, float progress);

        void onStatus(int requestId, PrefetchStatus status);

        void onDataSizeEstimated(int requestId, boolean incompleteEstimate, long estimatedSize);

        default void onCachePurged(boolean success) {
        }

        enum PrefetchStatus {
            PREFETCH_IN_PROGRESS,
            PREFETCH_SUCCESS,
            PREFETCH_FAILURE,
            PREFETCH_CANCELLED
        }
    }
}
