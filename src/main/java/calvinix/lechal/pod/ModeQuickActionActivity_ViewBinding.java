/*
 * Binds the walking and driving image fields and puts click listeners on the driving, walking and
 * close controls, all of which forward to ModeQuickActionActivity.onClick. The three clickable
 * views are kept in fields so that unbind can remove their listeners. DebouncingOnClickListener
 * drops a click that follows too soon after another, so a fast double tap cannot set the result or
 * finish the activity twice.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

public class ModeQuickActionActivity_ViewBinding implements Unbinder {
  public ModeQuickActionActivity target;

  /**
   * Held only so that unbind can detach the listeners; the activity has no fields for these views.
   */
  public View drivingClickView;
  public View walkingClickView;
  public View closeClickView;

  public ModeQuickActionActivity_ViewBinding(ModeQuickActionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ModeQuickActionActivity_ViewBinding(final ModeQuickActionActivity target, View source) {
    this.target = target;

    View view;
    target.walking = Utils.findRequiredViewAsType(source, R.id.iv_walking, "field 'walking'", ImageView.class);
    target.driving = Utils.findRequiredViewAsType(source, R.id.iv_driving, "field 'driving'", ImageView.class);
    // findRequiredView throws if the id is missing from the layout. The "method 'onClick'" text
    // names the binding in that error.
    view = Utils.findRequiredView(source, R.id.fam_driving, "method 'onClick'");
    drivingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fam_walking, "method 'onClick'");
    walkingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.quick_close, "method 'onClick'");
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ModeQuickActionActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.walking = null;
    target.driving = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous listener classes.
    drivingClickView.setOnClickListener(null);
    drivingClickView = null;
    walkingClickView.setOnClickListener(null);
    walkingClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
  }
}
