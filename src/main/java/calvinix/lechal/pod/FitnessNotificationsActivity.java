/*
 * Shows the user's challenge notifications in a vertical list and lets the user clear them all.
 * onCreate wires up the list and calls loadNotifications. Its callback drops entries with status 4
 * or 5, copies each remaining status onto its challenge, fills the adapter, marks those
 * notifications read on the server and rebuilds the options menu. The menu shows a clear-all item
 * only while the adapter has items. Choosing it opens a confirmation dialog whose positive click,
 * matched by id 1235, sends the clear request. A RESULT_OK result for request code 1001 reloads
 * the list.
 */
package calvinix.lechal.pod;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import app.ui.ChallengeClickListener;
import app.ui.DialogLauncher;
import app.ui.ItemSpacingDecoration;
import app.ui.NotificationClearCallback;
import app.ui.ToolbarActivity;
import app.api.ApiClient;
import app.format.Prefs;
import app.journey.ui.RecyclerTouchListener;
import app.route.util.AppUtils;

import com.calvinix.lechalapp.R;
import com.google.gson.Gson;

import calvinix.lechal.pod.customViews.EmptyRecyclerView;
import calvinix.lechal.pod.retrofit.FitnessService;
import calvinix.lechal.pod.retrofit.response.Acknowledgement;
import calvinix.lechal.pod.retrofit.response.ChallengeNotification;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FitnessNotificationsActivity extends ToolbarActivity
        implements DialogLauncher.DialogCallback {
    /**
     * Request code compared in onActivityResult; only a RESULT_OK result under this code triggers
     * a reload.
     */
    public int requestCode = 1001;
    /**
     * Filled by FitnessNotificationsActivity_ViewBinding when ButterKnife.bind runs in onCreate,
     * so these views are null before that call.
     */
    public ProgressBar mProgressBar;
    public ImageView mEmptyView;
    public EmptyRecyclerView mNotificationListView;
    /**
     * Its items list is the one the response callback clears and refills, and its item count
     * decides whether the options menu appears.
     */
    public NotificationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitnes_notification);
        // Must run before any bound view is touched; the layout manager and adapter calls below
        // rely on mNotificationListView being set.
        ButterKnife.bind(this);
        setTitleText(getString(R.string.notification_screen_title));
        List<ChallengeNotification> list = new ArrayList<>();
        adapter = new NotificationAdapter(list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mNotificationListView.setLayoutManager(mLayoutManager);
        getResources();
        // Converting 1 through COMPLEX_UNIT_PX returns 1 on any screen density, so the value
        // passed on below is always one pixel.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics());
        ItemSpacingDecoration ed = new ItemSpacingDecoration(dp, 0, 0, Color.BLACK, null);
        mNotificationListView.addItemDecoration(ed);
        mNotificationListView.setAdapter(adapter);
        ChallengeClickListener clickListener = new ChallengeClickListener(this);
        mNotificationListView.addOnItemTouchListener(new RecyclerTouchListener(this, mNotificationListView, clickListener));
        // The adapter starts empty; the list fills only when the request sent by loadNotifications
        // answers.
        loadNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first menu pass after onCreate sees zero items, so the clear item stays hidden until
        // invalidateOptionsMenu in the response callback asks for the menu again.
        if (adapter != null && adapter.getItemCount() > 0) {
            getMenuInflater().inflate(R.menu.menu_fitness_popup, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog id 1235 is what onDialogConfirmed checks, so both numbers must change
        // together.
        if (item.getItemId() == R.id.clear_all_notifications)
            DialogLauncher.Companion.show(
                    getSupportFragmentManager(),
                    "Alert",
                    "Are you sure you want to clear all your notifications?",
                    1235);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress bar and sends the request asynchronously; notificationsCallback hides the
     * bar again on both success and failure.
     */
    public final void loadNotifications() {
        mProgressBar.setVisibility(View.VISIBLE);
        String userId = Prefs.getUserId(this);
        ApiClient.getInstance().fitnessService.
                getChallengeNotifications(userId, 111)
                .enqueue(notificationsCallback);
    }
    public Callback<List<ChallengeNotification>> notificationsCallback = new Callback<List<ChallengeNotification>>() {

        @Override
        public void onResponse(Call<List<ChallengeNotification>> call, Response<List<ChallengeNotification>> response) {
            if (response.isSuccessful()) {
                List<ChallengeNotification> list = response.body();
                List<ChallengeNotification> filteredItems = new ArrayList<>();
                for (ChallengeNotification n : list) {
                    // Status 4 and 5 entries are skipped entirely; for the rest, the
                    // notification's status is copied onto its challenge object before the entry
                    // is kept.
                    if (n.getStatus()==4 || n.getStatus()==5)
                        continue;
                    n.getChallenge().setStatus(n.getStatus());
                    filteredItems.add(n);
                }
                adapter.items.clear();
                adapter.items.addAll(filteredItems);
                adapter.notifyDataSetChanged();
                // If nothing is left after filtering, the list shows empty and no read request is
                // sent.
                if (filteredItems.size() > 0) {
                    markNotificationsAsRead(filteredItems);
                }
                // Runs even when the result is empty, so onCreateOptionsMenu recomputes whether
                // the clear item appears.
                invalidateOptionsMenu();
            } else {
                AppUtils.logErrorBody(FitnessNotificationsActivity.class.getSimpleName(), response.errorBody());
            }
            mProgressBar.setVisibility(View.GONE);
            // The empty view is attached only once a response or failure arrives, not in onCreate.
            mNotificationListView.setEmptyView(mEmptyView);
        }

        @Override
        public void onFailure(Call<List<ChallengeNotification>> call, Throwable t) {
            AppUtils.logFailure(FitnessNotificationsActivity.class.getName(), t);
            mProgressBar.setVisibility(View.GONE);
            mNotificationListView.setEmptyView(mEmptyView);
        }
    };

    @Override
    public void onDialogConfirmed(int id) {
        // Only the clear-all confirmation is acted on; other dialog ids are ignored.
        if (id == 1235) {
            final FitnessService service = ApiClient.getInstance().fitnessService;
            if (AppUtils.isNetworkConnected(this)) {
                showProgress("Please wait clearing the notifications list...");
                service.clearChallengeNotifications(Prefs.getUserId(this), 117)
                        .enqueue(new NotificationClearCallback(this));
            } else {
                // When offline, no request is sent and the user only sees a toast.
                hideProgress();
                Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == RESULT_OK)
            loadNotifications();
    }

    /**
     * Collects the notification ids, in list order, into a String array and sends them as one JSON
     * array string; for example, ids a and b become ["a","b"]. The outcome is only logged, so a
     * failed call leaves the list as it is.
     */
    public void markNotificationsAsRead(List<ChallengeNotification> list) {
        String notificationIds[] = new String[list.size()];
        for (int i=0;i<list.size();i++)
            notificationIds[i] = list.get(i).getNotificationId();
        String read = Prefs.getUserId(this);
        String notificationsAsJsonArray = new Gson().toJson(notificationIds);
        FitnessService service = ApiClient.getInstance().fitnessService;
        service.markChallengeNotificationsAsRead(read, 117, notificationsAsJsonArray)
                .enqueue(new Callback<Acknowledgement>() {
                    @Override
                    public void onResponse(Call<Acknowledgement> call, Response<Acknowledgement> response) {
                        if (response.isSuccessful()) {
                            Log.i("Notification read state","success");
                        } else {
                            AppUtils.logErrorBody("Notification read state",response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Call<Acknowledgement> call, Throwable t) {
                        AppUtils.logFailure("Notification read state",t);
                    }
                });
    }
}
