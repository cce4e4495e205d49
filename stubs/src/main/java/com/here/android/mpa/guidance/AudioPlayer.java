/* Stand-in for the map SDK's AudioPlayer: plays the spoken guidance of NavigationManager through
   the app's delegate, written from the app's callers. Text the delegate does not take is what the
   SDK would speak itself: the stand-in has no speech output of its own, so it logs that text
   under the tag "AudioPlayer". */
package com.here.android.mpa.guidance;

import android.util.Log;

public class AudioPlayer {

    private AudioPlayerDelegate delegate;

    AudioPlayer() {
    }

    public void setDelegate(AudioPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    /** True when the delegate took the text; otherwise the text is "spoken" to the log. */
    boolean playText(String text) {
        if (delegate != null && delegate.playText(text)) return true;
        Log.i("AudioPlayer", text);
        return false;
    }
}
