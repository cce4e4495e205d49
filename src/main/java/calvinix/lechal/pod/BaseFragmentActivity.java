/*
 * Base activity that gives subclasses toast and blocking progress-dialog helpers, a lifecycle
 * registry created on first request, forwarding of activity results to attached fragments, and a
 * black status bar. progressDialog holds at most one dialog: showProgress dismisses any earlier
 * one first, and hideProgress clears the field so repeated calls do nothing.
 */
package calvinix.lechal.pod;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.List;

public class BaseFragmentActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;
    public LifecycleRegistry lifecycleRegistry;

    public void showError(Throwable error) {
        if (error == null) {
            // A null error gets a generic retry prompt; otherwise the stack trace is printed and
            // the error's message is shown.
            showToast("Please, try again.");
        } else {
            error.printStackTrace();
            showToast(error.getMessage());
        }
    }


    public void showProgress(String message) {

        // Without window focus, for example before the window is shown, no dialog appears and any
        // earlier one stays open.
        if (hasWindowFocus()) {
            hideProgress();
            progressDialog = ProgressDialog.show(this, "Please wait", message, false, false); //No cancellable
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public void showToast(String text) {

        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);

        toast.show();
    }

    @Override
    public Lifecycle getLifecycle() {
        if (lifecycleRegistry == null) {
            lifecycleRegistry = new LifecycleRegistry(this);
        }
        return lifecycleRegistry;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super dispatches to registered callbacks; results are also forwarded to the fragments, skipping null entries.
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Entries in the fragment list can be null, so each is checked before forwarding.
        if (fragments == null) return;
        for (Fragment f : fragments) {
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }
}
