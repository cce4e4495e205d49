/*
 * Shows and toggles the simple-turns preference, next to an explanation whose two distances depend
 * on the stored map units. Prefs holds the value. The row handler flips the stored value and
 * checks the switch, and that change fires switchCheckedListener, which writes the same value
 * again. Both listeners are attached only at the end of onCreate.
 */
package calvinix.lechal.pod;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.ToolbarActivity;
import app.format.Prefs;
import app.analytics.FirebaseLogger;

import com.calvinix.lechalapp.R;

public class SimpleTurnsActivity extends ToolbarActivity {

    public TextView simpleTurnTextView;
    public SwitchCompat simpleTurnSwitch;

    public String simpleTurnText;

    public View.OnClickListener rowClickListener = view -> {
        // Reads the stored flag rather than the switch state; e.g. stored false becomes true, the
        // switch is checked, and the change is logged under navSimpleTurns with true.
        boolean isSimpleTurns = !Prefs.isSimpleTurns(SimpleTurnsActivity.this);
        simpleTurnSwitch.setChecked(isSimpleTurns);
        Prefs.setSimpleTurns(SimpleTurnsActivity.this, isSimpleTurns);
        FirebaseLogger logger = new FirebaseLogger(this);
        String navSimpleTurns = "navSimpleTurns";
        logger.logToggle(navSimpleTurns, isSimpleTurns);
    };

    public CompoundButton.OnCheckedChangeListener switchCheckedListener = (buttonView, isChecked) -> {
        Prefs.setSimpleTurns(SimpleTurnsActivity.this, isChecked);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_turns);

        simpleTurnTextView = findViewById(R.id.tvSimpleTurn);
        boolean isSimpleTurns = Prefs.isSimpleTurns(this);
        int mapUnits = Prefs.getMapUnits(this);

        // 0: meters, 1: miles and feet, 2: miles and yards
        switch (mapUnits) {
            case 0:
                simpleTurnText = String.format(getString(R.string.simple_turn), getString(R.string.meters_250), getString(R.string.meters_150m));
                simpleTurnTextView.setText(simpleTurnText);
                break;
            case 1:
                simpleTurnText = String.format(getString(R.string.simple_turn), getString(R.string.mi_0_2), getString(R.string.feet_500));
                simpleTurnTextView.setText(simpleTurnText);
                break;

            case 2:
                simpleTurnText = String.format(getString(R.string.simple_turn), getString(R.string.mi_0_2), getString(R.string.yd_150));
                simpleTurnTextView.setText(simpleTurnText);
                break;
        }

        simpleTurnSwitch = findViewById(R.id.simpleTurn);
        // The switch is checked before its listener is attached on the next line, so restoring the
        // saved state does not write Prefs.
        simpleTurnSwitch.setChecked(isSimpleTurns);
        simpleTurnSwitch.setOnCheckedChangeListener(switchCheckedListener);

        findViewById(R.id.llSimpleTurns).setOnClickListener(rowClickListener);
    }
}
