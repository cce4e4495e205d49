/*
 * Connects the three quick-action buttons of HomeQuickActionActivity to its onClick method and
 * later detaches them. The constructor looks up each view under the given root, keeps a reference
 * to it and installs a listener that forwards the tap. unbind may run only once; it clears the
 * listeners and drops all references.
 */
package calvinix.lechal.pod;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

public class HomeQuickActionActivity_ViewBinding implements Unbinder {
  public HomeQuickActionActivity target;

  public View trailView;

  public View workoutView;

  public View closeView;

  public HomeQuickActionActivity_ViewBinding(HomeQuickActionActivity target) {
    // Given only the activity, the window's decor view is the root that is searched for the button
    // ids.
    this(target, target.getWindow().getDecorView());
  }

  public HomeQuickActionActivity_ViewBinding(final HomeQuickActionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and its message names the
    // method. A missing button therefore fails at bind time rather than on a tap.
    view = Utils.findRequiredView(source, R.id.fam_trail, "method 'onClick'");
    trailView = view;
    // DebouncingOnClickListener ignores rapid repeat taps across all of its listeners, so a double
    // tap cannot post two results.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fam_workout, "method 'onClick'");
    workoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.quick_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    trailView.setOnClickListener(null);
    trailView = null;
    workoutView.setOnClickListener(null);
    workoutView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
