/*
 * One-shot service connection that decides how StartSessionActivity should handle a challenge
 * intent. When connected, it compares the running session's challenge id with the challenge in the
 * intent's "challenge" extra. If they match, the activity switches to live view and binds again.
 * Otherwise the intent is handled as a new challenge. It then unbinds itself.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import calvinix.lechal.pod.StartSessionActivity;
import calvinix.lechal.pod.retrofit.response.Challenge;
import calvinix.lechal.pod.retrofit.response.Session;
import calvinix.lechal.pod.service.SessionService;

public class SessionServiceConnection implements ServiceConnection {
    public final StartSessionActivity activity;
    public final Intent intent;

    public SessionServiceConnection(StartSessionActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast to LocalBinder works only when the service returns its local binder, which
        // means the same process.
        SessionService sessionService = ((SessionService.LocalBinder) iBinder).getService();
        Session session = sessionService.getSession();

        Challenge challenge = (Challenge) intent.getExtras().getParcelable("challenge");

        // The intent must carry a "challenge" parcelable; without it the extras lookup or the id
        // comparison fails.
        if (session.getChallengeID() == challenge.getChallengeId()) {
            activity.sessionType = StartSessionActivity.SESSION_TYPE_LIVE_VIEW;
            activity.bindSessionService();
        } else {
            activity.handleChallengeIntent(intent);
        }

        // Unbinding here makes the connection single-use; the live-view path binds again on its
        // own.
        activity.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
