/*
 * Wraps StringUtils.syncFitnessData as a Callable, passing the context, API client and mode fixed
 * at construction; call returns null and lets any exception propagate.
 */
package app.sync;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.Callable;

public final class ServiceCallTask implements Callable {

    private final Context context;
    private final GoogleApiClient client;
    private final int mode;

    public ServiceCallTask(Context context, GoogleApiClient client, int mode) {
        this.context = context;
        this.client = client;
        this.mode = mode;
    }

    @Override public final Object call() throws Exception {
        StringUtils.syncFitnessData(context, client, mode);
        return null;
    }
}
