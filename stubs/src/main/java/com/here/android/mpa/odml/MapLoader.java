/* Stand-in for the map SDK's MapLoader: the offline map catalogue and the installing and removing
   of its packages, written from the app's callers. The catalogue is a small built-in tree: the
   world, then six regions in the order the app's region buttons index them (North America, South
   America, Europe, Africa, Asia, Oceania), then countries, some with states. An install runs a
   simulated transfer (progress 0 to 100 in steps of 10, 100 ms apart); it fails at once with
   NO_CONNECTIVITY while the engine is offline and with INSUFFICIENT_DISK_SPACE when the packages
   need more than the usable space of the data directory. A removal is immediate.
   One operation runs at a time. Listeners are called on the main thread. The app's ResultCode
   switches use ordinals, so its order is fixed. */
package com.here.android.mpa.odml;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.MapEngine;

import java.util.ArrayList;
import java.util.List;

public class MapLoader {

    private static final long STEP_MILLIS = 100;

    private static MapLoader instance;

    private final List<Listener> listeners = new ArrayList<>();
    private final MapPackage root = catalogue();
    private Handler handler;
    /** The install in progress, if any. */
    private Runnable pendingStep;

    private MapLoader() {
    }

    public static synchronized MapLoader getInstance() {
        if (instance == null) {
            instance = new MapLoader();
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Listeners hear onGetMapPackagesComplete with the catalogue's root. False while busy. */
    public boolean getMapPackages() {
        if (pendingStep != null) return false;
        handler().post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : new ArrayList<>(listeners)) l.onGetMapPackagesComplete(root, ResultCode.OPERATION_SUCCESSFUL);
            }
        });
        return true;
    }

    /**
     * Installs the packages (with everything under them). Listeners hear the sizes, progress and
     * then onInstallMapPackagesComplete. False, with no callback, for an empty list, an unknown id
     * or while busy. Offline, or without the disk space, it completes at once with that error.
     */
    public boolean installMapPackages(List<Integer> ids) {
        final List<MapPackage> packages = resolve(ids);
        if (packages == null || pendingStep != null) return false;
        long size = 0;
        for (MapPackage p : packages) {
            if (p.getInstallationState() != MapPackage.InstallationState.INSTALLED) size += p.getSize();
        }
        final long kilobytes = size;
        final ResultCode failure = !MapEngine.isOnlineEnabled() ? ResultCode.NO_CONNECTIVITY
                : kilobytes * 1024 > Environment.getDataDirectory().getUsableSpace() ? ResultCode.INSUFFICIENT_DISK_SPACE : null;
        if (failure != null) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    for (Listener l : new ArrayList<>(listeners)) l.onInstallMapPackagesComplete(root, failure);
                }
            });
            return true;
        }
        pendingStep = new Runnable() {
            int percent = 0;

            @Override
            public void run() {
                if (percent == 0) {
                    for (Listener l : new ArrayList<>(listeners)) l.onInstallationSize(kilobytes, kilobytes);
                }
                for (Listener l : new ArrayList<>(listeners)) l.onProgress(percent);
                if (percent < 100) {
                    percent += 10;
                    handler().postDelayed(this, STEP_MILLIS);
                    return;
                }
                pendingStep = null;
                for (MapPackage p : packages) p.setInstalled(true);
                for (Listener l : new ArrayList<>(listeners)) l.onInstallMapPackagesComplete(root, ResultCode.OPERATION_SUCCESSFUL);
            }
        };
        handler().post(pendingStep);
        return true;
    }

    /** Removes the packages; listeners hear onUninstallMapPackagesComplete. False for an unknown id or while busy. */
    public boolean uninstallMapPackages(List<Integer> ids) {
        final List<MapPackage> packages = resolve(ids);
        if (packages == null || pendingStep != null) return false;
        handler().post(new Runnable() {
            @Override
            public void run() {
                for (MapPackage p : packages) p.setInstalled(false);
                for (Listener l : new ArrayList<>(listeners)) l.onProgress(100);
                for (Listener l : new ArrayList<>(listeners)) l.onUninstallMapPackagesComplete(root, ResultCode.OPERATION_SUCCESSFUL);
            }
        });
        return true;
    }

    /** Stops a running install, which then completes with OPERATION_CANCELLED. */
    public boolean cancelCurrentOperation() {
        if (pendingStep == null) return false;
        handler().removeCallbacks(pendingStep);
        pendingStep = null;
        handler().post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : new ArrayList<>(listeners)) l.onInstallMapPackagesComplete(root, ResultCode.OPERATION_CANCELLED);
            }
        });
        return true;
    }

    private List<MapPackage> resolve(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) return null;
        List<MapPackage> packages = new ArrayList<>();
        for (Integer id : ids) {
            MapPackage p = id == null ? null : root.find(id);
            if (p == null) return null;
            packages.add(p);
        }
        return packages;
    }

    private Handler handler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /** Sizes in kilobytes. */
    private static MapPackage catalogue() {
        return new MapPackage(1, "World", 0,
                new MapPackage(100, "North America", 0,
                        new MapPackage(110, "Canada", 1_250_000),
                        new MapPackage(120, "Mexico", 640_000),
                        new MapPackage(130, "USA", 0,
                                new MapPackage(131, "California", 420_000),
                                new MapPackage(132, "New York", 210_000),
                                new MapPackage(133, "Texas", 380_000))),
                new MapPackage(200, "South America", 0,
                        new MapPackage(210, "Argentina", 310_000),
                        new MapPackage(220, "Brazil", 0,
                                new MapPackage(221, "Sao Paulo", 190_000),
                                new MapPackage(222, "Rio de Janeiro", 120_000)),
                        new MapPackage(230, "Chile", 150_000)),
                new MapPackage(300, "Europe", 0,
                        new MapPackage(310, "France", 720_000),
                        new MapPackage(320, "Germany", 0,
                                new MapPackage(321, "Bavaria", 260_000),
                                new MapPackage(322, "Berlin", 60_000)),
                        new MapPackage(330, "United Kingdom", 540_000)),
                new MapPackage(400, "Africa", 0,
                        new MapPackage(410, "Egypt", 130_000),
                        new MapPackage(420, "Kenya", 90_000),
                        new MapPackage(430, "South Africa", 240_000)),
                new MapPackage(500, "Asia", 0,
                        new MapPackage(510, "India", 0,
                                new MapPackage(511, "Telangana", 95_000),
                                new MapPackage(512, "Karnataka", 120_000),
                                new MapPackage(513, "Maharashtra", 160_000)),
                        new MapPackage(520, "Japan", 690_000),
                        new MapPackage(530, "Singapore", 25_000)),
                new MapPackage(600, "Oceania", 0,
                        new MapPackage(610, "Australia", 820_000),
                        new MapPackage(620, "New Zealand", 140_000)));
    }

    /** Keep the order: the app picks its messages by ordinal (0 success, 2 connectivity, 5 cancelled, ...). */
    public enum ResultCode {
        OPERATION_SUCCESSFUL,
        INVALID_PARAMETERS,
        NO_CONNECTIVITY,
        NO_UPDATE_FOUND,
        INSUFFICIENT_DISK_SPACE,
        OPERATION_CANCELLED,
        SERVER_NOT_RESPONDING,
        UNEXPECTED_ERROR,
        OPERATION_BUSY,
        PACKAGE_NOT_FOUND,
        OPERATION_FAILED
    }

    public interface Listener {
        void onProgress(int percent);

        /** Kilobytes needed on disk and to be transferred. */
        void onInstallationSize(long diskSize, long networkSize);

        void onGetMapPackagesComplete(MapPackage root, ResultCode code);

        void onCheckForUpdateComplete(boolean updateAvailable, String currentVersion, String newVersion, ResultCode code);

        void onPerformMapDataUpdateComplete(MapPackage root, ResultCode code);

        void onInstallMapPackagesComplete(MapPackage root, ResultCode code);

        void onUninstallMapPackagesComplete(MapPackage root, ResultCode code);
    }
}
