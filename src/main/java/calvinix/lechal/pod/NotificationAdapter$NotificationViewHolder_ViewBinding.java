/*
 * Fills the five view fields of a NotificationAdapter row holder from its item view, and clears
 * them again in unbind. One unbind per binding is allowed. A second call throws because the target
 * reference is already gone.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import butterknife.internal.Utils;

public class NotificationAdapter$NotificationViewHolder_ViewBinding implements Unbinder {
  public NotificationAdapter.NotificationViewHolder target;

  public NotificationAdapter$NotificationViewHolder_ViewBinding(
      NotificationAdapter.NotificationViewHolder target, View source) {
    this.target = target;

    // Four views are requested with their expected class, so each can go straight into a typed
    // field.
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.iv_notification_item_icon, "field 'iconImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.tv_notification_item_title, "field 'titleTextView'", TextView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.tv_notification_item_status, "field 'statusTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.tv_notification_item_description, "field 'descriptionTextView'", TextView.class);
    // The disabled overlay is taken as a plain View without a class argument. The adapter only
    // changes its visibility.
    target.disabledView = Utils.findRequiredView(source, R.id.view_notification_item_disabled, "field 'disabledView'");
  }

  @Override
  public void unbind() {
    // target is nulled before the fields are cleared, so a repeated unbind throws
    // IllegalStateException instead of running again.
    NotificationAdapter.NotificationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.titleTextView = null;
    target.statusTextView = null;
    target.descriptionTextView = null;
    target.disabledView = null;
  }
}
