/*
 * Looks up four required views by id and stores each in a MainActivity field with its expected
 * type; no listeners are attached, so unbind only has to null those fields.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import butterknife.internal.Utils;

/**
 * Sets the @BindView fields of a MainActivity from its layout and clears them again on unbind.
 */
public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view, so the layout must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so binding stops
    // at the first bad view.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.offlineContainer = Utils.findRequiredViewAsType(source, R.id.offlineContainer, "field 'offlineContainer'", LinearLayout.class);
    target.offlineSwitch = Utils.findRequiredViewAsType(source, R.id.switch_offline, "field 'offlineSwitch'", SwitchCompat.class);
    target.connectionStatusView = Utils.findRequiredViewAsType(source, R.id.connection_status, "field 'connectionStatusView'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.offlineContainer = null;
    target.offlineSwitch = null;
    target.connectionStatusView = null;
  }
}
