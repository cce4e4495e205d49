/*
 * Connects BatteryStatusDialogFragment's three annotated view fields to the views in its inflated
 * layout, and disconnects them again. ButterKnife.bind returns an instance of it, which the
 * fragment keeps as its Unbinder.
 */
package calvinix.lechal.pod.dialoges;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.customViews.CircularSeekBar;

public class BatteryStatusDialogFragment_ViewBinding implements Unbinder {
    public BatteryStatusDialogFragment target;

    @UiThread
    public BatteryStatusDialogFragment_ViewBinding(BatteryStatusDialogFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, and the quoted
        // text names the field in that error.
        target.tvPercentage = Utils.findRequiredViewAsType(source, R.id.tvPercentage, "field 'tvPercentage'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", CircularSeekBar.class);
        target.tvRemaining = Utils.findRequiredViewAsType(source, R.id.tvRemaining, "field 'tvRemaining'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BatteryStatusDialogFragment target = this.target;
        // A second call to unbind fails at once instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPercentage = null;
        target.progress = null;
        target.tvRemaining = null;
    }
}
