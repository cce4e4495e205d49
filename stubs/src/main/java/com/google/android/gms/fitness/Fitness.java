/*
 * Stand-in for Google Fit's entry point (com.google.android.gms.fitness.Fitness, from
 * play-services-fitness, which no registry here serves). Written from the app's callers: the two
 * Api objects that MainActivity and StartSessionActivity add to their GoogleApiClient, the
 * History and Sessions APIs that app.sync.StringUtils writes through, and the Sessions and Config
 * clients that SyncManager asks for with the signed-in account. Google Fit is a service that is
 * not rebuilt here: the stand-in keeps what it is given in the lists below and answers success.
 */
package com.google.android.gms.fitness;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Fitness {
    /** Every data set inserted through HistoryApi, in order. */
    public static final List<DataSet> insertedDataSets = new CopyOnWriteArrayList<>();
    /** Every session inserted through SessionsApi or a SessionsClient, in order. */
    public static final List<SessionInsertRequest> insertedSessions = new CopyOnWriteArrayList<>();
    /** Set by ConfigClient.disableFit. */
    public static volatile boolean disabled;

    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = new Api<>("Fitness.HISTORY_API",
            new LocalClientBuilder(), new Api.ClientKey<LocalClient>());
    public static final Api<Api.ApiOptions.NoOptions> SESSIONS_API = new Api<>("Fitness.SESSIONS_API",
            new LocalClientBuilder(), new Api.ClientKey<LocalClient>());

    public static final HistoryApi HistoryApi = new HistoryApi();
    public static final SessionsApi SessionsApi = new SessionsApi();

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient();
    }

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient();
    }

    /**
     * Builds the client a GoogleApiClient connects for these Apis: a local one that needs neither
     * Play services nor an account, and reports each connection step as done.
     */
    static final class LocalClientBuilder extends Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions> {
        @Override
        public LocalClient buildClient(Context context, Looper looper,
                                       com.google.android.gms.common.internal.ClientSettings settings,
                                       Api.ApiOptions.NoOptions options,
                                       com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks,
                                       com.google.android.gms.common.api.internal.OnConnectionFailedListener failedListener) {
            return new LocalClient(looper, callbacks::onConnected);
        }
    }

    static final class LocalClient implements Api.Client {
        private final Looper looper;
        private final Consumer<Bundle> onConnected;
        private boolean connected;

        LocalClient(Looper looper, Consumer<Bundle> onConnected) {
            this.looper = looper;
            this.onConnected = onConnected;
        }

        /**
         * Reports the service bound, on the client's looper: the thread the GoogleApiClient
         * expects the report on.
         */
        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            new Handler(looper).post(() -> callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
        }
        @Override public void disconnect(String message) { connected = false; }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        /**
         * The GoogleApiClient's second step once every client is bound: the client is connected.
         */
        @Override public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            new Handler(looper).post(() -> {
                connected = true;
                onConnected.accept(null);
            });
        }
        @Override public boolean requiresSignIn() { return false; }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { callbacks.onSignOutComplete(); }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean providesSignIn() { return false; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
        @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
        @Override public String getLastDisconnectMessage() { return null; }
    }
}
