/*
 * Sends clicks on MiscFragment's battery and recenter views to its single onClick method, and
 * detaches those listeners in unbind. No view fields are assigned on the fragment; the binding
 * keeps the two views itself only so it can clear their listeners later.
 */
package calvinix.lechal.pod.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

public final class MiscFragment_ViewBinding implements Unbinder {
    public MiscFragment target;

    public View batteryView;

    public View recenterView;

    @UiThread
    public MiscFragment_ViewBinding(final MiscFragment target, View source) {
        this.target = target;

        View view;
        // Both lookups throw if their id is missing, and the quoted text names the method in that
        // error.
        view = Utils.findRequiredView(source, R.id.battery, "method 'onClick'");
        batteryView = view;
        // Both views call the same target method, which receives the tapped view as its argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        view = Utils.findRequiredView(source, R.id.recenter, "method 'onClick'");
        recenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MiscFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a second unbind call throws.
        this.target = null;

        // Detaching the listeners drops the references the views hold to the fragment through the
        // anonymous listeners.
        batteryView.setOnClickListener(null);
        batteryView = null;
        recenterView.setOnClickListener(null);
        recenterView = null;
    }
}
