/*
 * Holds no state, so the one instance reachable through INSTANCE can be set on any number of
 * views. Returning true after the call to StartSessionActivity.handleTouch stops further handling
 * of each event.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import calvinix.lechal.pod.StartSessionActivity;

/**
 * Forwards touch events to StartSessionActivity and consumes them.
 */
public final class StartSessionTouchListener implements View.OnTouchListener {
    public static final StartSessionTouchListener INSTANCE = new StartSessionTouchListener();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private StartSessionTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        StartSessionActivity.handleTouch(view, event);
        return true;
    }
}
