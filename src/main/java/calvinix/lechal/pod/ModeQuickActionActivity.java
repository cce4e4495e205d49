/*
 * Fade-animated overlay for picking walking or driving. It gets the current
 * RouteOptions.TransportMode as the Serializable extra "quickOption" and highlights that mode.
 * Tapping a mode returns it under the same key with RESULT_OK. The close control returns with no
 * result set.
 */
package calvinix.lechal.pod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.routing.RouteOptions;

public class ModeQuickActionActivity extends Activity {
    public ImageView walking;
    public ImageView driving;
    public Unbinder unbinder;

    /**
     * TransportMode is an enum, so it travels as a Serializable extra, and onCreate reads it back
     * under the same key.
     */
    public static Intent createIntent(Context context, RouteOptions.TransportMode currentMode) {
        Intent in = new Intent(context, ModeQuickActionActivity.class);
        in.putExtra("quickOption", currentMode);
        return in;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_mode_quick_action);
        unbinder = ButterKnife.bind(this);
        // Needs the extra put in by createIntent. Only PEDESTRIAN and CAR change the icon and
        // spoken descriptions; any other mode leaves the layout defaults.
        RouteOptions.TransportMode transportMode = (RouteOptions.TransportMode) getIntent().getExtras().getSerializable("quickOption");
        switch (transportMode) {
            case PEDESTRIAN:
                walking.setImageResource(R.drawable.walking);
                driving.setContentDescription("Driving mode");
                walking.setContentDescription("Walking mode selected");
                break;
            case CAR:
                driving.setImageResource(R.drawable.driving);
                driving.setContentDescription("Driving mode selected");
                walking.setContentDescription("Walking mode");
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applying the fade again on pause animates the overlay's exit as well as its entry.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * The binding class attaches this method to the three controls. setResult runs before
     * onBackPressed so that the result is already set when the activity finishes.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fam_driving:
                Intent drive = new Intent();
                drive.putExtra("quickOption", RouteOptions.TransportMode.CAR);
                setResult(RESULT_OK, drive);
                onBackPressed();
                break;
            case R.id.fam_walking:
                Intent walk = new Intent();
                walk.putExtra("quickOption", RouteOptions.TransportMode.PEDESTRIAN);
                setResult(RESULT_OK, walk);
                onBackPressed();
                break;
            case R.id.quick_close:
                onBackPressed();
                break;

        }
    }
}
