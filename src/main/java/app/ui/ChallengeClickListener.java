/*
 * Handles taps on rows of the activity's notification list. It looks up the tapped
 * ChallengeNotification in the adapter's items by position and, unless its status is 4 or 5,
 * builds a challenge intent for StartSessionActivity and starts it for a result under the
 * activity's request code. Long presses do nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.journey.ui.ItemClickListener;

import calvinix.lechal.pod.FitnessNotificationsActivity;
import calvinix.lechal.pod.NotificationAdapter;
import calvinix.lechal.pod.StartSessionActivity;
import calvinix.lechal.pod.retrofit.response.Challenge;
import calvinix.lechal.pod.retrofit.response.ChallengeNotification;

/**
 * Opens the start session screen for a tapped challenge notification.
 */

public class ChallengeClickListener implements ItemClickListener {
    public final FitnessNotificationsActivity activity;

    public ChallengeClickListener(FitnessNotificationsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onItemClick(View view, int position) {
        // A negative position is dropped before it is used to index the adapter's list.
        if (position < 0) return;
        final NotificationAdapter adapter = activity.adapter;
        final ChallengeNotification notification = adapter.items.get(position);
        // Notifications with status 4 or 5 open nothing. Every other status is passed on to the
        // intent along with the challenge.
        if (notification.getStatus() != 4 &&
                notification.getStatus() != 5) {
            final Challenge challenge = notification.getChallenge();
            Intent intent = StartSessionActivity.newChallengeIntent(activity.getApplicationContext(), notification.getStatus(), challenge);
            // The result comes back to the activity, not to this listener, under its own
            // requestCode.
            activity.startActivityForResult(intent, activity.requestCode);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
