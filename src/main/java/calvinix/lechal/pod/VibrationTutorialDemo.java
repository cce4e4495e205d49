/*
 * Shows the vibration tutorial explanation screen. Tapping its cross image stores false under
 * "vibrationDemo" in "lechalPref" and closes the screen, which stops VibrationTutorialActivity
 * from opening it automatically again.
 */
package calvinix.lechal.pod;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.ui.ToolbarActivity;

import com.calvinix.lechalapp.R;

public class VibrationTutorialDemo extends ToolbarActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibration_tutorial_demo);
        ImageView ivcross = (ImageView) findViewById(R.id.ivcross);
        ivcross.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivcross) {
            SharedPreferences prefs = getSharedPreferences("lechalPref", Context.MODE_PRIVATE);
            // Only this close path clears the flag; leaving any other way leaves it true.
            prefs.edit().putBoolean("vibrationDemo", false).apply();
            finish();
        }
    }
}
