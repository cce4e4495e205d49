/*
 * Shows a quick-action overlay that hands its caller a choice through the activity result and then
 * closes. A trail tap returns quickOption 1, and a workout tap returns the current static
 * quickOption. The close button finishes without setting a result, which leaves the default
 * canceled result.
 */
package calvinix.lechal.pod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

public class HomeQuickActionActivity extends Activity {

    /**
     * Shared by every instance and read on each workout tap; it holds 0 unless other code assigns
     * it.
     */
    public static int quickOption = 0; //for workout
    public Unbinder unbinder;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, HomeQuickActionActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_home_quick_action);
        // Attaches HomeQuickActionActivity_ViewBinding, which routes the three buttons to onClick;
        // the returned Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same fade pair is applied here so the overlay also fades out when it is left, not
        // only when it opens.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fam_trail:
                Intent intent = new Intent();
                intent.putExtra("quickOption", 1);
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;

            case R.id.fam_workout:
                intent = new Intent();
                intent.putExtra("quickOption", quickOption);
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            case R.id.quick_close:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
