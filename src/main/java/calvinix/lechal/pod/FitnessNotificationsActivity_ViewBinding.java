/*
 * Finds the three views FitnessNotificationsActivity uses and stores them in its public fields,
 * then sets those fields back to null on unbind.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.customViews.EmptyRecyclerView;

public class FitnessNotificationsActivity_ViewBinding implements Unbinder {
  public FitnessNotificationsActivity target;

  public FitnessNotificationsActivity_ViewBinding(FitnessNotificationsActivity target) {
    // With no root given, the window's decor view is searched, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  public FitnessNotificationsActivity_ViewBinding(FitnessNotificationsActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing or has another view type, naming the field in the
    // message.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_fitness_notification_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.ivEmpty, "field 'mEmptyView'", ImageView.class);
    target.mNotificationListView = Utils.findRequiredViewAsType(source, R.id.fitness_notification_list, "field 'mNotificationListView'", EmptyRecyclerView.class);
  }

  @Override
  public void unbind() {
    FitnessNotificationsActivity target = this.target;
    // A second unbind throws, since the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
    target.mEmptyView = null;
    target.mNotificationListView = null;
  }
}
