package calvinix.lechal.pod.customViews;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * A Chronometer that keeps its elapsed time across stop and start, so a paused workout resumes
 * from the time it showed. Times are in milliseconds.
 */
public class PausableChronometer extends Chronometer {

    // The elapsed time frozen at the last stop, or set through setCurrentTime.
    public long currentTime;
    public boolean running;

    public PausableChronometer(Context context) {
        super(context);
    }

    public PausableChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PausableChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the given elapsed time; a running chronometer goes on counting from it.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        setBase(SystemClock.elapsedRealtime() - time);
    }

    public long getCurrentTime() {
        if (running) {
            return SystemClock.elapsedRealtime() - getBase();
        }
        return currentTime;
    }

    @Override
    public void start() {
        // The base is moved so the count goes on from the frozen time.
        setBase(SystemClock.elapsedRealtime() - currentTime);
        running = true;
        super.start();
    }

    @Override
    public void stop() {
        if (running) {
            currentTime = SystemClock.elapsedRealtime() - getBase();
        }
        running = false;
        super.stop();
    }
}
