/*
 * Binds ManageMapsActivity's list, empty-state image and progress bar from the layout, and sets
 * them back to null on unbind.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.customViews.EmptyRecyclerView;

public class ManageMapsActivity_ViewBinding implements Unbinder {
  public ManageMapsActivity target;

  /**
   * Uses the window's decor view as the root to search for the views.
   */
  public ManageMapsActivity_ViewBinding(ManageMapsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ManageMapsActivity_ViewBinding(ManageMapsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // field description goes into that error message.
    target.rvManageMaps = Utils.findRequiredViewAsType(source, R.id.rv_manage_maps, "field 'rvManageMaps'", EmptyRecyclerView.class);
    target.imgEmpty = Utils.findRequiredViewAsType(source, R.id.img_empty, "field 'imgEmpty'", ImageView.class);
    target.pbMangeMaps = Utils.findRequiredViewAsType(source, R.id.pb_mange_maps, "field 'pbMangeMaps'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ManageMapsActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvManageMaps = null;
    target.imgEmpty = null;
    target.pbMangeMaps = null;
  }
}
