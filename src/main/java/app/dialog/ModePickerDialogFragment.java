/*
 * Lets the user pick a workout mode from three radio buttons, preselects the mode stored in the
 * goal preferences, and on Next hands the host an Intent whose mode extra is the chosen button's
 * position in modeIds as a byte. The listener is bound in onAttach and cleared in onDetach.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.format.Prefs;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.model.GoalPreferences;

import java.util.ArrayList;
import java.util.List;

public class ModePickerDialogFragment extends DialogFragment {

    public ModeSelectedListener listener;
    /**
     * Maps a radio button id to its mode number by list position: walk 0, run 1, cycling 2.
     */
    public List<Integer> modeIds = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ModeSelectedListener) {
            listener = (ModeSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement InteractionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Ids are appended on every onCreateDialog call, so the list can hold repeats after the
        // dialog is recreated; indexOf returns the first match, so the mode numbers stay 0 to 2.
        modeIds.add(R.id.rb_mode_walk);
        modeIds.add(R.id.rb_mode_run);
        modeIds.add(R.id.rb_mode_cycling);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_session_goal_mode, null);
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_goal_mode_group);

        GoalPreferences goalPref = Prefs.getGoalPreferences(getContext());

        // The stored goal mode is used as a child index of the group, with 0 when no preferences
        // exist; getChildAt returns null for an index outside the group, hence the null check.
        RadioButton b = ((RadioButton) group.getChildAt((goalPref == null) ? 0 : goalPref.getGoalMode()));
        if (b != null)
            b.setChecked(true);

        builder.setView(view)
                .setTitle("Choose mode")
                .setPositiveButton(R.string.next, (dialog, id) -> {
                    int checkedModeId = group.getCheckedRadioButtonId();
                    // When no button is checked, 0 is looked up; 0 is never a resource id in
                    // modeIds, so indexOf gives -1 and the extra becomes (byte) -1. Example: with
                    // run checked, indexOf gives 1.
                    int id1 = (checkedModeId != -1) ? group.getCheckedRadioButtonId() : 0;
                    int mode = modeIds.indexOf(id1);
                    Intent data = new Intent();
                    data.putExtra("mode", (byte) mode);
                    listener.onModeSelected(data);
                })
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment drops its reference to the host.
        listener = null;
    }

    public interface ModeSelectedListener {
        void onModeSelected(Intent data);
    }

}
