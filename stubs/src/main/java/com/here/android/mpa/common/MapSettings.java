/* Stand-in for the map SDK's MapSettings: where the engine keeps its disk cache, written from the
   app's callers. */
package com.here.android.mpa.common;

import java.io.File;

public class MapSettings {

    private static String diskCacheRootPath;

    private MapSettings() {
    }

    /**
     * Accepts a non-empty path, creating the folder if it can, and remembers it. The intent name
     * only has to be non-empty.
     */
    public static boolean setIsolatedDiskCacheRootPath(String path, String intentName) {
        if (path == null || path.isEmpty() || intentName == null || intentName.isEmpty()) {
            return false;
        }
        File folder = new File(path);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        diskCacheRootPath = path;
        return true;
    }
}
