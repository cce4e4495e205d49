/* Stand-in for the map SDK's AudioPlayer: plays the spoken guidance of NavigationManager through
   the app's delegate, written from the app's callers. The stand-in has no speech output of its
   own, so text the delegate does not take is dropped. */
package com.here.android.mpa.guidance;

public class AudioPlayer {

    private AudioPlayerDelegate delegate;

    AudioPlayer() {
    }

    public void setDelegate(AudioPlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public AudioPlayerDelegate getDelegate() {
        return delegate;
    }

    /** True when the delegate took the text. */
    boolean playText(String text) {
        return delegate != null && delegate.playText(text);
    }
}
