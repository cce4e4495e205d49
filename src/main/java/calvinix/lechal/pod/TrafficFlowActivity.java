/*
 * Lets the user turn traffic flows on or off, but only while the app is not in offline mode. In
 * offline mode any toggle is undone and a StayOfflineDialogFragment is shown. If the user chooses
 * to go online there, the dialog calls back onGoOnline, which clears offline mode. onGoOnline
 * neither enables traffic flows nor moves the switch, so the user then toggles the switch again.
 */
package calvinix.lechal.pod;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import app.ui.ToolbarActivity;
import app.format.Prefs;
import app.dialog.StayOfflineDialogFragment;

import com.calvinix.lechalapp.R;

public class TrafficFlowActivity extends ToolbarActivity implements StayOfflineDialogFragment.GoOnlineListener {

    public CompoundButton.OnCheckedChangeListener switchCheckedListener = (buttonView, isChecked) -> {
        // During onCreate the switch is not yet on screen, so the setChecked calls there neither
        // write Prefs nor open the dialog.
        if (buttonView.isShown()) {
            if (Prefs.isOfflineMode(this)) {
                buttonView.setChecked(!isChecked);
                FragmentManager fragmentManager = getSupportFragmentManager();
                StayOfflineDialogFragment frag = new StayOfflineDialogFragment();
                frag.show(fragmentManager, StayOfflineDialogFragment.class.getName());
            } else {
                Prefs.setTrafficFlowsState(getApplicationContext(), isChecked);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffif_flow);

        SwitchCompat mTrafficSwitch = findViewById(R.id.swTraficFlows);
        mTrafficSwitch.setOnCheckedChangeListener(switchCheckedListener);

        if (Prefs.isOfflineMode(this)) {
            // Offline mode shows the switch as off whatever traffic flows setting is stored.
            mTrafficSwitch.setChecked(false);
        } else {
            mTrafficSwitch.setChecked(Prefs.isTrafficFlowsEnabled(this));
        }
    }

    @Override
    public void onGoOnline() {
        Prefs.setOfflineMode(this, false);
    }
}
