/*
 * Binds the four views of a friend row to a FriendItemHolder's fields by id, and clears those
 * fields again on unbind. The constructor fills the holder at once and fails if any of the views
 * is missing from the given root. Unbind may run only once: a second call throws.
 */
package calvinix.lechal.pod.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import butterknife.internal.Utils;

public class FitnessChallengeAdapter$FriendItemHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that null to detect a repeated call.
   */
  public FitnessChallengeAdapter.FriendItemHolder holder;

  public FitnessChallengeAdapter$FriendItemHolder_ViewBinding(
      FitnessChallengeAdapter.FriendItemHolder holder, View source) {
    this.holder = holder;

    holder.ivProfile = Utils.findRequiredViewAsType(source, R.id.ivProfile, "field 'ivProfile'", ImageView.class);
    holder.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    // The checkbox is found under the cbChallenge id, which does not match the field's name.
    holder.cbSelect = Utils.findRequiredViewAsType(source, R.id.cbChallenge, "field 'cbSelect'", CheckBox.class);
    holder.footerView = Utils.findRequiredView(source, R.id.footer_view, "field 'footerView'");
  }

  @Override
  public void unbind() {
    FitnessChallengeAdapter.FriendItemHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the views so that any later unbind throws instead of clearing again.
    this.holder = null;

    holder.ivProfile = null;
    holder.tvName = null;
    holder.cbSelect = null;
    holder.footerView = null;
  }
}
