/*
 * Binds RegisterProductActivity's views by id: it stores the four text fields and the password
 * button into the activity, and routes focus changes and clicks to the activity's onFocusChange
 * and onClick. The second constructor does all the lookups against a given root view, and the
 * first one uses the activity's window. unbind reverses every step, and it may run only once per
 * binding.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvinix.lechalapp.R;

public class RegisterProductActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null here marks the bindings as already released.
     */
    public RegisterProductActivity target;

    /**
     * The view references are kept separately from the activity's fields so that unbind can still
     * detach listeners after those fields are nulled.
     */
    public View edtFirstNameView;

    public View edtLastNameView;

    public View edtEmailIdView;

    public View edtProductPasswordView;

    public View btnPasswordView;

    /**
     * Submit, clear and txtHyp have no field in the activity, so these references are the only
     * handle unbind has on them.
     */
    public View imvSubmitView;

    public View imvClearView;

    public View txtHypView;

    /**
     * Looks views up under the window's decor view, so the activity's content view must already be
     * set.
     */
    public RegisterProductActivity_ViewBinding(RegisterProductActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RegisterProductActivity_ViewBinding(final RegisterProductActivity target, View source) {
        this.target = target;

        View view;
        // Throws instead of returning null when the id is absent, and the description string names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.edtFirstName, "field 'edtFirstName' and method 'onFocusChange'");
        // Also throws if the found view is not an EditText.
        target.edtFirstName = Utils.castView(view, R.id.edtFirstName, "field 'edtFirstName'", EditText.class);
        edtFirstNameView = view;
        // All four text fields share the activity's single onFocusChange, which tells them apart
        // by the view passed in.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChange(v, hasFocus);
            }
        });
        view = Utils.findRequiredView(source, R.id.edtLastName, "field 'edtLastName' and method 'onFocusChange'");
        target.edtLastName = Utils.castView(view, R.id.edtLastName, "field 'edtLastName'", EditText.class);
        edtLastNameView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChange(v, hasFocus);
            }
        });
        view = Utils.findRequiredView(source, R.id.edtEmailId, "field 'edtEmailId' and method 'onFocusChange'");
        target.edtEmailId = Utils.castView(view, R.id.edtEmailId, "field 'edtEmailId'", EditText.class);
        edtEmailIdView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChange(v, hasFocus);
            }
        });
        view = Utils.findRequiredView(source, R.id.edtProductPassword, "field 'edtProductPassword' and method 'onFocusChange'");
        target.edtProductPassword = Utils.castView(view, R.id.edtProductPassword, "field 'edtProductPassword'", EditText.class);
        edtProductPasswordView = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChange(v, hasFocus);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnPassword, "field 'btnPassword' and method 'onClick'");
        target.btnPassword = Utils.castView(view, R.id.btnPassword, "field 'btnPassword'", ImageView.class);
        btnPasswordView = view;
        // The debouncing listener drops a second click that arrives in quick succession, so one
        // tap triggers onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Only a click handler is bound here, with no activity field.
        view = Utils.findRequiredView(source, R.id.imvSubmit, "method 'onClick'");
        imvSubmitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.imvClear, "method 'onClick'");
        imvClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txtHyp, "method 'onClick'");
        txtHypView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * A second call finds target null and throws IllegalStateException.
     */
    @Override
    public void unbind() {
        RegisterProductActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The activity's fields are nulled so it no longer points at views from this layout.
        target.edtFirstName = null;
        target.edtLastName = null;
        target.edtEmailId = null;
        target.edtProductPassword = null;
        target.btnPassword = null;

        // Listeners are removed so the views no longer hold callbacks into the activity.
        edtFirstNameView.setOnFocusChangeListener(null);
        edtFirstNameView = null;
        edtLastNameView.setOnFocusChangeListener(null);
        edtLastNameView = null;
        edtEmailIdView.setOnFocusChangeListener(null);
        edtEmailIdView = null;
        edtProductPasswordView.setOnFocusChangeListener(null);
        edtProductPasswordView = null;
        btnPasswordView.setOnClickListener(null);
        btnPasswordView = null;
        imvSubmitView.setOnClickListener(null);
        imvSubmitView = null;
        imvClearView.setOnClickListener(null);
        imvClearView = null;
        txtHypView.setOnClickListener(null);
        txtHypView = null;
    }
}
