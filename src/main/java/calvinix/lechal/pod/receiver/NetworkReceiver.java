/*
 * Reacts to a broadcast by checking connectivity. When connected, it schedules the workout sync
 * job and then starts the offline fitness data sync; otherwise it does nothing.
 */
package calvinix.lechal.pod.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.job.SyncWorkoutsToServerJob;

import calvinix.lechal.pod.service.SyncFitnessDataService;

import app.route.util.AppUtils;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (AppUtils.isNetworkConnected(context)) {
            SyncWorkoutsToServerJob.Companion.schedule();
            SyncFitnessDataService.startOfflineDataSync(context);
        }

    }
}
