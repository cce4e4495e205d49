/*
 * A TimerTask whose run does nothing; the activity argument is ignored.
 */
package app.ui;

import calvinix.lechal.pod.MainActivity;

import java.util.TimerTask;

public class EmptyTimerTask extends TimerTask {

    public EmptyTimerTask(MainActivity mainActivity) {
    }

    @Override
    public void run() {
    }
}
