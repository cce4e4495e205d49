/*
 * Connects EmailOtpVerification's views for ButterKnife. The clear and submit images are found by
 * id, stored in the activity's fields and given click listeners that forward to the activity's
 * onClick. The code field is stored as an EditText. unbind clears the fields and the listeners in
 * one pass.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EmailOtpVerification_ViewBinding implements Unbinder {
  public EmailOtpVerification target;

  public View clearView;

  public View otpSubmitView;

  public EmailOtpVerification_ViewBinding(EmailOtpVerification target) {
    this(target, target.getWindow().getDecorView());
  }

  public EmailOtpVerification_ViewBinding(EmailOtpVerification target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing under source, so a layout without this view fails
    // here.
    view = Utils.findRequiredView(source, R.id.imvClear, "field 'mImageViewClear' and method 'onClick'");
    target.mImageViewClear = Utils.castView(view, R.id.imvClear, "field 'mImageViewClear'", ImageView.class);
    clearView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so a rapid double
    // tap does not submit or close twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.imvOtpSubmit, "field 'mImageViewOtpSubmit' and method 'onClick'");
    target.mImageViewOtpSubmit = Utils.castView(view, R.id.imvOtpSubmit, "field 'mImageViewOtpSubmit'", ImageView.class);
    otpSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mEditTextOtpVerification = Utils.findRequiredViewAsType(source, R.id.edtOtpVerification, "field 'mEditTextOtpVerification'", EditText.class);
  }

  @Override
  public void unbind() {
    EmailOtpVerification target = this.target;
    // Allows only one unbind, because target is set to null right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageViewClear = null;
    target.mImageViewOtpSubmit = null;
    target.mEditTextOtpVerification = null;

    // The saved views let the listeners be removed even though the activity's fields are already
    // null.
    clearView.setOnClickListener(null);
    clearView = null;
    otpSubmitView.setOnClickListener(null);
    otpSubmitView = null;
  }
}
