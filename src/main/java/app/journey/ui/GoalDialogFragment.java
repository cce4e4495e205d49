/*
 * Shows a dialog for setting a workout goal: a goal type, a positive target value and an optional
 * milestone picked on a seek bar whose maximum follows the target. onCreateDialog finds the views,
 * attaches the listener fields, creates the dialog and then restores saved goal preferences, which
 * runs those listeners as if the user had typed. Start is enabled only for a value above zero,
 * checked while typing and again in onResume. It sends the choices as Intent extras to the host
 * activity, which onAttach requires to implement InteractionListener.
 */
package app.journey.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.format.Prefs;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.model.GoalPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class GoalDialogFragment extends DialogFragment {

    public Spinner goalTypeSpinner;
    public EditText goalValueInput;
    public AlertDialog dialog;
    public  InteractionListener listener;
    public Switch milestoneSwitch;
    public LinearLayout milestoneLayout;
    public SeekBar milestoneSeekBar;
    public TextView milestoneProgressText;

    public TextWatcher goalTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
            // getButton returns null until the dialog is shown, so edits made during
            // onCreateDialog skip the button and onResume sets its state instead.
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            // A positive target becomes the seek bar's maximum, so a milestone cannot exceed it:
            // typing 30 gives a range of 0 to 30 and enables Start, while an empty field or 0
            // gives maximum 0 and disables it.
            if (!s.toString().trim().isEmpty() && Integer.parseInt(s.toString().trim()) > 0) {
                milestoneSeekBar.setMax(Integer.parseInt(s.toString()));
                if (positiveButton != null) {
                    positiveButton.setEnabled(true);
                }
            } else {
                milestoneSeekBar.setMax(0);
                if (positiveButton != null) {
                    positiveButton.setEnabled(false);
                }
            }
            // Each edit resets the milestone to 0, so a restored milestone has to be set after the
            // goal value.
            milestoneSeekBar.setProgress(0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // For progress 5 the label reads "Every 5 " followed by the selected goal type's text.
            milestoneProgressText.setText(new StringBuilder().append("Every ").append(i).append(" ").append(goalTypeSpinner.getSelectedItem()).toString());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // While hidden the seek bar keeps its progress, but Start sends a milestone only when
            // the switch is on.
            if (isChecked) {
                milestoneLayout.setVisibility(View.VISIBLE);
            } else {
                milestoneLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that does not implement InteractionListener fails at attach time with a
        // RuntimeException.
        if (context instanceof InteractionListener) {
            listener = (InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement InteractionListener");
        }
    }

    @Override
    public  Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.set_session_goal, null);
        builder.setView(dialogView);
        String title = "Set workout goal";
        builder.setTitle(title);
        // "targetType" is the spinner position as a byte and "targetValue" the typed number;
        // "mileStoneValue" is added only when the switch is on, so its absence means no milestone.
        builder.setPositiveButton(R.string.start, (dialog, which) -> {
            Intent data = new Intent();
            data.putExtra("targetType", (byte) goalTypeSpinner.getSelectedItemPosition());
            data.putExtra("targetValue", Integer.parseInt(goalValueInput.getText().toString()));
            if (milestoneSwitch.isChecked()) {
                data.putExtra("mileStoneValue", milestoneSeekBar.getProgress());
            }
            listener.onGoalSet(data);
        });

        // With a null listener, Cancel just dismisses the dialog and the host is not told.
        builder.setNegativeButton(android.R.string.cancel, null);
        goalTypeSpinner = (Spinner) dialogView.findViewById(R.id.spinner);
        goalTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the goal type refreshes the label while keeping the current progress.
                milestoneProgressText.setText(new StringBuilder().append("Every ").append(milestoneSeekBar.getProgress()).append(" ").append(goalTypeSpinner.getSelectedItem()).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] goalTypes = getResources().getStringArray(R.array.goal_types);
        // The third goal type is used as a format pattern and filled with the distance symbol
        // picked by the stored map-unit index, formatted with Locale.ENGLISH.
        goalTypes[2] = String.format(Locale.ENGLISH, goalTypes[2], getResources().getStringArray(R.array.distance_symbols)[Prefs.getMapUnits(getContext())]);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                goalTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        goalTypeSpinner.setAdapter(adapter);

        goalValueInput = (EditText) dialogView.findViewById(R.id.goalValue);
        milestoneSwitch = (Switch) dialogView.findViewById(R.id.mileStoneSwitch);
        milestoneLayout = (LinearLayout) dialogView.findViewById(R.id.mileStoneLayout);
        milestoneSeekBar = (SeekBar) dialogView.findViewById(R.id.mileStoneSeekbar);
        milestoneProgressText = (TextView) dialogView.findViewById(R.id.mileStoneProgress);


        milestoneSwitch.setOnCheckedChangeListener(switchListener);
        milestoneSeekBar.setOnSeekBarChangeListener(seekBarListener);
        goalValueInput.addTextChangedListener(goalTextWatcher);

        // The dialog is created before the saved value is set, because the text watcher calls
        // dialog.getButton on that change.
        dialog = builder.create();

        GoalPreferences goalPreferences = Prefs.getGoalPreferences(getContext());
        if (goalPreferences != null) {
            goalTypeSpinner.setSelection(goalPreferences.getGoalType());
            goalValueInput.setText(String.valueOf(goalPreferences.getGoalValue()));
            // A milestone of 0 or less leaves the switch off. For a saved value of 30 with
            // milestone 5, setting the text makes the maximum 30 and resets progress to 0, and
            // this line then sets it to 5.
            if (goalPreferences.getMilestoneValue() > 0) {
                milestoneSwitch.setChecked(true);
                milestoneSeekBar.setProgress(goalPreferences.getMilestoneValue());
            }
        }
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the cursor after any restored value so that typing appends to it.
        goalValueInput.setSelection(goalValueInput.getText().length());
        // The positive button exists once the dialog is shown; enable Start only for a positive
        // value.
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        if (positiveButton != null) {
            String value = goalValueInput.getText().toString().trim();
            positiveButton.setEnabled(!value.isEmpty() && Integer.parseInt(value) > 0);
        }
    }

    /**
     * Implemented by the host activity; onGoalSet receives the Intent built when Start is pressed.
     */
    public interface InteractionListener {

        void onGoalSet(Intent data);
    }
}
