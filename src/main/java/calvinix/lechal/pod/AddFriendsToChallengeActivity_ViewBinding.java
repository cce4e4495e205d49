/*
 * Binds AddFriendsToChallengeActivity: finds its views by id, assigns them to the activity's
 * public fields and forwards clicks on the challenge-request card to the activity's onClick.
 * unbind reverses this by nulling each field and removing the click listener. It works only once,
 * because target is cleared on the first call.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.customViews.EmptyRecyclerView;

public class AddFriendsToChallengeActivity_ViewBinding implements Unbinder {
  public AddFriendsToChallengeActivity target;

  public View viewChallengeRequest;

  public AddFriendsToChallengeActivity_ViewBinding(AddFriendsToChallengeActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public AddFriendsToChallengeActivity_ViewBinding(final AddFriendsToChallengeActivity target,
      View source) {
    this.target = target;

    View view;
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", ImageView.class);
    target.mFriendsListView = Utils.findRequiredViewAsType(source, R.id.rvChallengeList, "field 'mFriendsListView'", EmptyRecyclerView.class);
    // Throws when the id is absent; the description string names the field and method in that
    // error message.
    view = Utils.findRequiredView(source, R.id.cw_challenge_request, "field 'mChallengeRequestView' and method 'onClick'");
    target.mChallengeRequestView = Utils.castView(view, R.id.cw_challenge_request, "field 'mChallengeRequestView'", CardView.class);
    // Kept so that unbind can remove the click listener from the same view.
    viewChallengeRequest = view;
    // The debouncing wrapper filters rapid repeat clicks before doClick reaches the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mModeImageView = Utils.findRequiredViewAsType(source, R.id.iv_challenge_friend_mode, "field 'mModeImageView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.tv_challenge_friend_cal, "field 'mTitleTextView'", TextView.class);
    target.mDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.tv_challenge_friend_steps, "field 'mDescriptionTextView'", TextView.class);
    target.ll_challenge_details = Utils.findRequiredViewAsType(source, R.id.ll_challenge_details, "field 'll_challenge_details'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AddFriendsToChallengeActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mFriendsListView = null;
    target.mChallengeRequestView = null;
    target.mModeImageView = null;
    target.mTitleTextView = null;
    target.mDescriptionTextView = null;
    target.ll_challenge_details = null;

    viewChallengeRequest.setOnClickListener(null);
    viewChallengeRequest = null;
  }
}
