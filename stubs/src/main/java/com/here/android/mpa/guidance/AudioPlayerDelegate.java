/* Stand-in for the map SDK's AudioPlayerDelegate: the app's hook for guidance audio, written from
   the app's callers. Returning true means the app played (or suppressed) the output itself. */
package com.here.android.mpa.guidance;

public interface AudioPlayerDelegate {

    boolean playText(String text);

    boolean playFiles(String[] files);
}
