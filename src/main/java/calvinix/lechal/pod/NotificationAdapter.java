/*
 * Shows challenge notifications in a RecyclerView list. onCreateViewHolder inflates one row per
 * item. The holder's fields are filled through ButterKnife, and onBindViewHolder then copies one
 * ChallengeNotification into them. It sets the title and message, marks finished challenges with
 * an overlay and a status text, and picks an icon from the challenge's target mode.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.calvinix.lechalapp.R;

import app.ui.ViewInflater;

import calvinix.lechal.pod.retrofit.response.ChallengeNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter {
  public List<ChallengeNotification> items = new ArrayList<>();

  /**
   * The elements are copied into the adapter's own list, so later changes to the caller's list do
   * not appear here.
   */
  public NotificationAdapter(List<ChallengeNotification> items) {
    this.items.addAll(items);
  }

  @Override public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    NotificationViewHolder viewHolder = ((NotificationViewHolder) holder);
    ChallengeNotification notification =
        items.get(position);
    String titleFormat =
        viewHolder.titleTextView.getContext().getString(R.string.challenge_title);
    String title = String.format(Locale.getDefault(), titleFormat, notification.getChallenge().getChallengedBy());
    viewHolder.titleTextView.setText(title);
    viewHolder.descriptionTextView.setText(notification.getChallenge().getMessage());

    // Status 4 (won) and 5 (lost) mark a finished challenge.
    if (notification.getStatus() == 4 || notification.getStatus() == 5) {
      // Only 4 and 5 reach this branch, so anything other than 4 means lost.
      String status = notification.getStatus() == 4 ? "You won" : "You lost";
      viewHolder.statusTextView.setText(status);
      viewHolder.disabledView.setVisibility(View.VISIBLE);
      viewHolder.statusTextView.setVisibility(View.VISIBLE);
    } else {
      // Both views are hidden again because holders are reused. Without this step, a row recycled
      // from a finished challenge would keep showing the overlay and status.
      viewHolder.disabledView.setVisibility(View.GONE);
      viewHolder.statusTextView.setVisibility(View.GONE);
    }

    // Modes 0, 1 and 2 each choose a drawable by its raw resource id. Any other mode leaves the
    // icon as it was.
    int mode = notification.getChallenge().getTargetMode();
    if (mode == 0) {
      viewHolder.iconImageView.setImageResource(2131231059);
    } else if (mode == 1) {
      viewHolder.iconImageView.setImageResource(2131231056);
    } else if (mode == 2) {
      viewHolder.iconImageView.setImageResource(2131231053);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The row is inflated with attachToRoot false, because the RecyclerView attaches it itself.
    return new NotificationViewHolder(
        ViewInflater.inflate(parent, R.layout.item_notification, parent, false));
  }

  public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconImageView;
    public TextView titleTextView;
    public TextView statusTextView;
    public TextView descriptionTextView;
    public View disabledView;

    public NotificationViewHolder(View itemView) {
      super(itemView);
      // The fields must be filled here, since onBindViewHolder dereferences all five without null
      // checks.
      ButterKnife.bind(this, itemView);
    }
  }
}
