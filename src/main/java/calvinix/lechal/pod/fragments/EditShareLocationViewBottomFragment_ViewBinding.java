/*
 * Sends clicks on EditShareLocationViewBottomFragment's share view to its onClick method, and
 * removes that listener again in unbind. No fields are assigned; only the click is wired.
 */
package calvinix.lechal.pod.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

public final class EditShareLocationViewBottomFragment_ViewBinding implements Unbinder {
    public EditShareLocationViewBottomFragment target;

    public View shareView;

    @UiThread
    public EditShareLocationViewBottomFragment_ViewBinding(final EditShareLocationViewBottomFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout has no view with this id, and the quoted text names the method in
        // that error.
        view = Utils.findRequiredView(source, R.id.share, "method 'onClick'");
        shareView = view;
        // The click is debounced, so rapid repeat taps are filtered before they reach onClick.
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
        EditShareLocationViewBottomFragment target = this.target;
        // Calling unbind twice throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        shareView.setOnClickListener(null);
        shareView = null;
    }
}
