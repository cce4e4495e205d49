/*
 * Wraps StringUtils.syncClient for a fixed context and API client as a Callable. call runs it on
 * the invoking thread, returns null and lets any exception propagate.
 */
package app.sync;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.Callable;

public final class ClientCallTask implements Callable<Object> {

    private final Context context;
    private final GoogleApiClient client;

    public ClientCallTask(Context context, GoogleApiClient client) {
        this.context = context;
        this.client = client;
    }

    @Override public final Object call() throws Exception {
        StringUtils.syncClient(context, client);
        return null;
    }
}
