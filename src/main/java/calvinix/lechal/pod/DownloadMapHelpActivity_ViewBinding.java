/*
 * Connects DownloadMapHelpActivity's views for ButterKnife. The constructor finds each required
 * view by id under the source root, casts it into the activity's field and sends card clicks to
 * the activity's onClick; unbind undoes all of this. A missing view or a wrong type fails during
 * the lookup, not later as a null field.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DownloadMapHelpActivity_ViewBinding implements Unbinder {
  public DownloadMapHelpActivity target;

  public View cvDownloadMapsView;

  public DownloadMapHelpActivity_ViewBinding(DownloadMapHelpActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  public DownloadMapHelpActivity_ViewBinding(DownloadMapHelpActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cv_download_maps, "field 'cvDownloadMaps' and method 'onClick'");
    target.cvDownloadMaps = Utils.castView(view, R.id.cv_download_maps, "field 'cvDownloadMaps'", CardView.class);
    // Kept so that unbind can detach the click listener after the activity's field has been
    // cleared.
    cvDownloadMapsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.pbSpace = Utils.findRequiredViewAsType(source, R.id.pb_space, "field 'pbSpace'", ProgressBar.class);
    target.tvMemoryLeft = Utils.findRequiredViewAsType(source, R.id.tv_memory_left, "field 'tvMemoryLeft'", TextView.class);
  }

  @Override
  public void unbind() {
    DownloadMapHelpActivity target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cvDownloadMaps = null;
    target.pbSpace = null;
    target.tvMemoryLeft = null;

    cvDownloadMapsView.setOnClickListener(null);
    cvDownloadMapsView = null;
  }
}
