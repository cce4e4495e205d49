/*
 * Shows a list of friends, each with a profile image, a name and an optional checkbox, and tracks
 * which friends are checked by user id. onBindViewHolder fills a recycled holder from the friend
 * at its position and restores the checkbox from selectedUserIds. It then attaches a listener that
 * updates that list and reports the change to the SelectionListener. A footer view is shown only
 * under the last row.
 */
package calvinix.lechal.pod.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import app.ui.ViewInflater;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.AddFriendsToChallengeActivity;
import calvinix.lechal.pod.server_models.Friends;

import java.util.ArrayList;
import java.util.List;

public class FitnessChallengeAdapter extends RecyclerView.Adapter {
    /**
     * Holds the rows in display order; both the item count and each binding index into this list.
     */
    public List<Friends> friends=new ArrayList<>() ;

    /**
     * Holds the user ids of checked rows. Because the checked state lives here and not in the
     * views, it survives row recycling.
     */
    public List<String> selectedUserIds = new ArrayList<>();

    /**
     * When true, every row's checkbox is hidden, so nothing can be selected from this list.
     */
    public boolean hideCheckBox;

    /**
     * Called after every checkbox change with the row's view and position. It is called without a
     * null check, so it must be set whenever checkboxes are shown.
     */
    public AddFriendsToChallengeActivity.SelectionListener listener;

    public FitnessChallengeAdapter(boolean hideCheckBox, AddFriendsToChallengeActivity.SelectionListener listener) {
        this.hideCheckBox = hideCheckBox;
        this.listener=listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendItemHolder(ViewInflater.inflate(parent, R.layout.friend_item, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FriendItemHolder holderItem = (FriendItemHolder) viewHolder;
        final Friends friend= friends.get(position);

        Glide.with(holderItem.ivProfile.getContext())
                .load(friend.getImg())
                .into(holderItem.ivProfile);

        holderItem.tvName.setText(friend.getName());
        // Detach the listener of a previous binding so restoring the state does not alter the selection
        holderItem.cbSelect.setOnCheckedChangeListener(null);
        // A recycled holder still shows the previous row's state, so the checkbox is always reset
        // from the id list.
        holderItem.cbSelect.setChecked(selectedUserIds.contains(friend.getUserId()));

        if (hideCheckBox){
            holderItem.cbSelect.setVisibility(View.GONE);
        }else{
            holderItem.cbSelect.setVisibility(View.VISIBLE);
        }

        // Both branches are needed because a recycled holder may still have the footer visible.
        // With 5 friends, only position 4 shows it.
        if (position==friends.size()-1){
            holderItem.footerView.setVisibility(View.VISIBLE);
        }else{
            holderItem.footerView.setVisibility(View.GONE);
        }

        // This is registered after setChecked, so restoring the state never reaches this code. The
        // lambda captures the friend and position of this binding.
        holderItem.cbSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                selectedUserIds.add(friend.getUserId());
            }else {
                selectedUserIds.remove(friend.getUserId());
            }
            // Runs after the id list has been updated, so the listener sees the new selection.
            listener.onSelectionChanged(holderItem.itemView,position);
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public class FriendItemHolder extends RecyclerView.ViewHolder
    {

        public FriendItemHolder(View root) {
            super(root);
            // ButterKnife.bind fills the four view fields below from the row's layout; until then
            // they are null.
            ButterKnife.bind(this, root);
        }

        public ImageView ivProfile;

        public TextView tvName;

        public CheckBox cbSelect;

        public View footerView;
    }
}
