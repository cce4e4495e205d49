/*
 * Wraps StringUtils.syncSession as a Callable for one session, with the context and API client
 * fixed at construction. call returns null, so the caller learns only of completion or an
 * exception.
 */
package app.sync;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import calvinix.lechal.pod.retrofit.response.Session;

import java.util.concurrent.Callable;

public final class SessionCallTask implements Callable {
    private final Context context;
    private final GoogleApiClient client;
    private final Session session;

    public SessionCallTask(Context context, GoogleApiClient client, Session session) {
        this.context = context;
        this.client = client;
        this.session = session;
    }

    @Override public final Object call() throws Exception {
        StringUtils.syncSession(context, client, session);
        return null;
    }
}
