/*
 * Handles Google API client connection events for the given activity. On connect it runs
 * ClientCallTask with the activity's googleApiClient on the RxJava io scheduler. On suspension it
 * logs the cause.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;

import app.sync.ClientCallTask;
import app.sync.QuietVoidConsumer;
import app.sync.StringUtils;

import com.google.android.gms.common.api.GoogleApiClient;

import calvinix.lechal.pod.MainActivity;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class GoogleFitConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    public final MainActivity activity;

    public GoogleFitConnectionCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("GoogleFit", "Connected!!!");
        // The task runs off the main thread. Its result goes to QuietVoidConsumer.INSTANCE and any
        // error goes to StringUtils.logError, so a failure is handled by that callback and does
        // not surface as an unhandled Rx error.
        Observable.fromCallable(new ClientCallTask(activity, activity.googleApiClient))
                .subscribeOn(Schedulers.io())
                .subscribe(QuietVoidConsumer.INSTANCE, StringUtils::logError);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Log the reason the connection was suspended.
        if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
            Log.i("GoogleFit", "Connection lost.  Cause: Network Lost.");
        } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
            Log.i("GoogleFit", "Connection lost.  Reason: Service Disconnected");
        }
    }
}
