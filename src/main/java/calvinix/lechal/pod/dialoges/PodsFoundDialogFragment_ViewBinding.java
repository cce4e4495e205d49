/*
 * Connects PodsFoundDialogFragment's four view fields to its layout and sends clicks on the
 * troubleshoot, scan again and cancel views to the fragment's onClick; unbind undoes all of it.
 * The fragment receives this object from ButterKnife.bind and calls unbind in onDestroyView.
 */
package calvinix.lechal.pod.dialoges;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

public class PodsFoundDialogFragment_ViewBinding implements Unbinder {
    public PodsFoundDialogFragment target;

    /**
     * The views that take clicks are kept so unbind can detach their listeners; cancel has no
     * field on the fragment, so this is its only reference.
     */
    public View troubleshootView;

    public View scanAgainView;

    public View cancelView;

    @UiThread
    public PodsFoundDialogFragment_ViewBinding(final PodsFoundDialogFragment target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the click handler, and castView then checks the
        // view's type.
        view = Utils.findRequiredView(source, R.id.troubleshoot, "field 'troubleshoot' and method 'onClick'");
        target.troubleshoot = Utils.castView(view, R.id.troubleshoot, "field 'troubleshoot'", TextView.class);
        troubleshootView = view;
        // DebouncingOnClickListener filters rapid repeat clicks, which helps keep a double tap
        // from dismissing the dialog and calling the Listener twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.scan_again, "field 'scanAgain' and method 'onClick'");
        target.scanAgain = Utils.castView(view, R.id.scan_again, "field 'scanAgain'", TextView.class);
        scanAgainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onClick(clickView);
            }
        });
        // Cancel is bound only for clicks, and the quoted text names the method in the error
        // thrown if the id is missing.
        view = Utils.findRequiredView(source, R.id.cancel, "method 'onClick'");
        cancelView = view;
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
        PodsFoundDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.troubleshoot = null;
        target.title = null;
        target.progressBar = null;
        target.scanAgain = null;

        // Removing the listeners stops the views from holding on to the anonymous listeners, which
        // reference the fragment, after the view is destroyed.
        troubleshootView.setOnClickListener(null);
        troubleshootView = null;
        scanAgainView.setOnClickListener(null);
        scanAgainView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
