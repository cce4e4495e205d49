/*
 * Lists the user's friends and, unless started in friends-list mode, lets the user pick some and
 * send them a challenge for a workout session. onCreate reads the friends_list flag to set the
 * title and mode, shows the session's calories, steps and mode icon, builds the adapter with a
 * selection listener and asks the server for friends; friendsCallback later places them into the
 * adapter. The listener makes the send card clickable and blue only while the adapter holds
 * selected ids. onClick turns those ids into a JSON array, sends it with the session id, logs an
 * analytics event and blocks the card for a second; challengeCallback closes the screen once the
 * server accepts.
 */
package calvinix.lechal.pod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import app.ui.ToolbarActivity;
import app.api.ApiClient;
import app.format.Prefs;
import app.route.util.AppUtils;

import com.calvinix.lechalapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import calvinix.lechal.pod.adapters.FitnessChallengeAdapter;
import calvinix.lechal.pod.customViews.EmptyRecyclerView;
import calvinix.lechal.pod.retrofit.LechalService;
import calvinix.lechal.pod.retrofit.response.Session;
import calvinix.lechal.pod.server_models.Friends;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddFriendsToChallengeActivity extends ToolbarActivity {

    public ImageView mEmptyView;
    public EmptyRecyclerView mFriendsListView;
    public CardView mChallengeRequestView;
    public ImageView mModeImageView;
    public TextView mTitleTextView;
    public TextView mDescriptionTextView;
    public RelativeLayout ll_challenge_details;
    public Session session;
    public SelectionListener mListener;
    public FitnessChallengeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        // Must follow setContentView, because the binding looks the views up in the inflated
        // layout. It fills the public view fields, which are null until then.
        ButterKnife.bind(this);


        setTitleRes(R.string.challenge_a_friend);


        final Intent intent = getIntent();
        Bundle b =  intent.getExtras();
        // A missing friends_list key reads as false, so intents built by createIntent open in
        // challenge mode.
        boolean is_friends_list = b.getBoolean("friends_list");
        if(is_friends_list) {
            setTitleText("Friends list");
        }
        else
        { setTitleText("Challenge a friend");
        }

        final LechalService lechalService = ApiClient.getInstance().lechalService;

        // May be null; the summary block below is then skipped and those views keep their layout
        // content.
        session =  intent.getParcelableExtra("session");

        // Ignores position and rereads the adapter's selectedUserIds on each call, so the card
        // state matches the whole current selection; for example, deselecting the last of two
        // friends greys the card out again.
        mListener= (view, position) -> {
            List dataList=((FitnessChallengeAdapter) mFriendsListView.getAdapter()).selectedUserIds;

            if(dataList!=null && dataList.size()>0)
            {
                mChallengeRequestView.setClickable(true);
                mChallengeRequestView.setCardBackgroundColor(ContextCompat.getColor(AddFriendsToChallengeActivity.this, R.color.blue));

            }else {
                mChallengeRequestView.setClickable(false);
                mChallengeRequestView.setCardBackgroundColor(ContextCompat.getColor(AddFriendsToChallengeActivity.this, android.R.color.darker_gray));
            }

        };

        adapter = new FitnessChallengeAdapter(is_friends_list, mListener);

        if (session != null) {

            // Math.round gives the nearest whole number, so 152.6 calories displays as 153.
            mTitleTextView.setText(getString(R.string.cal_text, Math.round(session.getCalories())));
            mDescriptionTextView.setText(getString(R.string.steps_text, session.getSteps()));

            // 0 shows the calories icon, 1 the time icon and 2 the steps icon; any other value
            // leaves the image the layout set.
            int calorie = session.getTargetMode();
            switch (calorie) {
                case 0:
                    mModeImageView.setImageResource(R.mipmap.ic_pod_workout_calories);
                    break;
                case 1:
                    mModeImageView.setImageResource(R.mipmap.ic_challenge_workout_time);
                    break;
                case 2:
                    mModeImageView.setImageResource(R.mipmap.ic_pod_workout_steps);
                    break;
            }
        }

        // Vertical, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mFriendsListView.setLayoutManager(layoutManager);
        mFriendsListView.setAdapter(adapter);
        mFriendsListView.setEmptyView(mEmptyView);

        // The list fills when the server answers with the user's friends.
        lechalService.getFriends(Prefs.getUserId(this), "105").enqueue(friendsCallback);

        Bundle bFriendsList = intent.getExtras();

        // Same flag as above: friends-list mode hides both the session details and the send card,
        // leaving only the list.
        boolean friendsListActive = bFriendsList.getBoolean("friends_list");
        if(friendsListActive)
        {
            ll_challenge_details.setVisibility(View.GONE);
            mChallengeRequestView.setVisibility(View.GONE);
        }

        else
        {
            ll_challenge_details.setVisibility(View.VISIBLE);
            mChallengeRequestView.setVisibility(View.VISIBLE);
        }

        //Challenge request click
        mChallengeRequestView.setClickable(false);
        // Starts grey and unclickable; only the selection listener turns it on.
        mChallengeRequestView.setCardBackgroundColor(ContextCompat.getColor(this, android.R.color.darker_gray));


    }

    /**
     * Reached through the debouncing listener set by the view binding; only the send card's id is
     * handled.
     */
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.cw_challenge_request:

                // Offline taps return silently, with no message and no request.
                if (!AppUtils.isNetworkConnected(this)) {
                    return;
                }

                FitnessChallengeAdapter adapter = (FitnessChallengeAdapter) mFriendsListView.getAdapter();

                List myList = adapter.selectedUserIds;

                String friendsSelected[];

                if(myList.size() == 0){
                    Toast.makeText(AddFriendsToChallengeActivity.this,"Please select at least one friend..",Toast.LENGTH_SHORT).show();
                }else {
                    if (myList.size() > 0) {
                        // Every selected id must be a String, since toArray into a String[] throws
                        // ArrayStoreException otherwise. For example, ids "7" and "9" become the
                        // JSON text ["7","9"].
                        friendsSelected = new String[myList.size()];
                        myList.toArray(friendsSelected);
                        Gson gson = new Gson();
                        String friendsSelectedJsonArray = gson.toJson(friendsSelected);


                        // session is dereferenced here and below, so this path needs the session
                        // extra; the outcome is reported through challengeCallback.
                        ApiClient.getInstance().fitnessService.sendChallenge(Prefs.getUserId(getApplicationContext()),
                                119, session.getId(), friendsSelectedJsonArray).enqueue(challengeCallback);

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        long sessionID = session.getId();
                        Bundle mBundle = new Bundle();
                        mBundle.putString("challenge_request_friends",friendsSelectedJsonArray);
                        mBundle.putLong("challenge_request_session_id",sessionID);
                        mFirebaseAnalytics.logEvent("fitness_challenge_request",mBundle);

                        view.setEnabled(false); //disabling for a second
                        // Re-enables after 1000 ms only if the window still has focus; if another
                        // window has focus then, the card stays disabled.
                        new Handler().postDelayed(() -> {
                            if (hasWindowFocus()) view.setEnabled(true);
                        }, 1000);
                    }
                }

                break;
        }

    }

    /**
     * Implemented by mListener and passed to the adapter's constructor.
     */
    public interface SelectionListener {
        void onSelectionChanged(View view, int position);
    }

    /**
     * An unsuccessful or empty reply shows a retry toast and logs the error body, keeping the
     * screen open; success shows a toast and finishes. onFailure only logs, with no message to the
     * user.
     */
    public Callback<Session> challengeCallback = new Callback<Session>() {

        @Override
        public void onResponse(Call<Session> call, Response<Session> response) {
            if (!response.isSuccessful() || response.body() == null) {
                Toast.makeText(AddFriendsToChallengeActivity.this, "Something went wrong.\nPlease try again!", Toast.LENGTH_SHORT).show();
                AppUtils.logErrorBody(AddFriendsToChallengeActivity.class.getSimpleName(), response.errorBody());
                return;
            }

            Toast.makeText(AddFriendsToChallengeActivity.this, "Challenge sent.", Toast.LENGTH_SHORT).show();
            AddFriendsToChallengeActivity.this.finish();

        }

        public void onFailure(Call<Session> call, Throwable t) {

            AppUtils.logFailure(AddFriendsToChallengeActivity.class.getSimpleName(), t);
        }
    };

    /**
     * Fills the list with the friends the server returns; errors are only logged, leaving the
     * empty view.
     */
    public Callback<Friends[]> friendsCallback = new Callback<Friends[]>() {

        @Override
        public void onResponse(Call<Friends[]> call, Response<Friends[]> response) {
            if (!response.isSuccessful() || response.body() == null) {
                AppUtils.logErrorBody(AddFriendsToChallengeActivity.class.getSimpleName(), response.errorBody());
                return;
            }
            // Replaces any earlier list with a fresh copy of the returned array, then redraws
            // every row.
            adapter.friends = new ArrayList<>(Arrays.asList(response.body()));
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Call<Friends[]> call, Throwable t) {
            AppUtils.logFailure(AddFriendsToChallengeActivity.class.getSimpleName(), t);
        }
    };

    /**
     * Carries only the session; with no friends_list extra, the screen opens in challenge mode.
     */
    public static Intent createIntent(Context context, Session session) {
        Intent intent = new Intent(context, AddFriendsToChallengeActivity.class);
        intent.putExtra("session", session);
        return intent;
    }

}
