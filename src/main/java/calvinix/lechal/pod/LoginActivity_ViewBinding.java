/*
 * Wires a LoginActivity to its layout by looking up each required view in the source view, storing
 * five of them in the activity's fields and routing events to the activity. Focus changes on the
 * two text fields go to the activity's onFocusChange, and clicks on six views go to its onClick.
 * Each view that gets a listener is also kept in a field here so that unbind can detach the
 * listener later. unbind runs once after binding and clears both the activity's fields and this
 * object's references.
 */
package calvinix.lechal.pod;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.calvinix.lechalapp.R;
import com.facebook.login.widget.LoginButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a second unbind call is detected.
   */
  public LoginActivity target;

  /**
   * These view fields hold only views that were given a listener, so unbind can remove it;
   * loginButton gets no listener and so has no field here.
   */
  public View viewEdtUserName;

  public View viewEdtPassword;

  public View viewBtnPassword;

  public View viewLlLogin;

  public View viewLlRegistarion;

  public View viewTvForgetPassword;

  public View viewTvGamilLogin;

  public View viewBtnFBLogin;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set or
    // the required-view lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found, and the quoted text names the field and
    // method in that error message.
    view = Utils.findRequiredView(source, R.id.edtUserName, "field 'edtUserName' and method 'onFocusChange'");
    // castView throws if the found view is not an EditText.
    target.edtUserName = Utils.castView(view, R.id.edtUserName, "field 'edtUserName'", EditText.class);
    viewEdtUserName = view;
    // Both text fields share one focus handler on the activity, and the view is passed through so
    // the handler can tell them apart.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.edtPassword, "field 'edtPassword' and method 'onFocusChange'");
    target.edtPassword = Utils.castView(view, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    viewEdtPassword = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPassword, "field 'btnPassword' and method 'onClick'");
    target.btnPassword = Utils.castView(view, R.id.btnPassword, "field 'btnPassword'", ImageView.class);
    viewBtnPassword = view;
    // Clicks go through DebouncingOnClickListener, which calls doClick rather than onClick, so every
    // bound button shares one onClick handler on the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llLogin, "field 'llLogin' and method 'onClick'");
    target.llLogin = Utils.castView(view, R.id.llLogin, "field 'llLogin'", CardView.class);
    viewLlLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The LoginButton is only stored and gets no listener, so unbind just nulls the activity
    // field.
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.fbLoginButton, "field 'loginButton'", LoginButton.class);
    // The views from here on have no activity field, so the binding keeps the only reference it
    // needs to remove their listeners.
    view = Utils.findRequiredView(source, R.id.llRegistarion, "method 'onClick'");
    viewLlRegistarion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvForgetPassword, "method 'onClick'");
    viewTvForgetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvGamilLogin, "method 'onClick'");
    viewTvGamilLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFBLogin, "method 'onClick'");
    viewBtnFBLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Without this guard a second unbind would dereference the view fields that were already
    // nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtUserName = null;
    target.edtPassword = null;
    target.btnPassword = null;
    target.llLogin = null;
    target.loginButton = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the activity after unbind.
    viewEdtUserName.setOnFocusChangeListener(null);
    viewEdtUserName = null;
    viewEdtPassword.setOnFocusChangeListener(null);
    viewEdtPassword = null;
    viewBtnPassword.setOnClickListener(null);
    viewBtnPassword = null;
    viewLlLogin.setOnClickListener(null);
    viewLlLogin = null;
    viewLlRegistarion.setOnClickListener(null);
    viewLlRegistarion = null;
    viewTvForgetPassword.setOnClickListener(null);
    viewTvForgetPassword = null;
    viewTvGamilLogin.setOnClickListener(null);
    viewTvGamilLogin = null;
    viewBtnFBLogin.setOnClickListener(null);
    viewBtnFBLogin = null;
  }
}
