/*
 * Edits the user's height, either in feet and inches or in centimetres, stored in the "lechalPref"
 * shared preferences. onCreateDialog fills both input forms from the stored values, shows the form
 * that matches the saved unit, and wires a spinner whose selection switches between the forms.
 * Save writes the unit and both height values, then notifies the host through onHeightSaved. A
 * feet-and-inches height is kept as a total inch count under "heightInches".
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvinix.lechalapp.R;

public class HeightDialogFragment extends DialogFragment {

    public interface HeightListener {
        void onHeightSaved();
    }

    public HeightListener heightListener;
    //Views
    public EditText feetInput, inchesInput, centimetresInput;
    public LinearLayout feetLayout;
    public Spinner unitsSpinner;
    //Input Variables
    public int unitSelection;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            heightListener = (HeightListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + HeightListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Edit height");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_height, null);
        builder.setView(view);
        feetInput = view.findViewById(R.id.edtFirst);
        inchesInput = view.findViewById(R.id.edtSecond);
        feetLayout = view.findViewById(R.id.llFeet);
        centimetresInput = view.findViewById(R.id.edtCentimeters);
        unitsSpinner = view.findViewById(R.id.spHeight);
        unitSelection = getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .getInt("heightUnits", 0);
        // Both show methods run so that both input fields are filled from preferences. The second
        // call decides what stays visible, so 0 ends on feet and inches and 1 ends on centimetres.
        switch (unitSelection) {
            case 0:
                showCentimetres();
                showFeetInches();
                break;
            case 1:
                showFeetInches();
                showCentimetres();
                break;
        }
        final ArrayAdapter<CharSequence> unitAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.height_units, android.R.layout.simple_spinner_item);
        unitAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        unitsSpinner.setAdapter(unitAdapter);
        // The listener is detached before setSelection and reattached one second later. This keeps
        // the selection event caused by restoring the saved unit from reaching
        // unitSelectedListener and reloading the fields.
        unitsSpinner.setOnItemSelectedListener(null);
        unitsSpinner.setSelection(unitSelection);
        unitsSpinner.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        unitsSpinner.setOnItemSelectedListener(unitSelectedListener);
                    }
                },
                1000);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The unit is stored before the input is checked, so it is kept even if the inch
                // value is rejected below.
                getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                        .edit().putInt("heightUnits", unitSelection).apply();
                String feetStr = feetInput.getText().toString();
                String inchesStr = inchesInput.getText().toString();
                // Empty fields count as zero.
                if (TextUtils.isEmpty(feetStr)) {
                    feetStr = "0";
                }
                if (TextUtils.isEmpty(inchesStr)) {
                    inchesStr = "0";
                }
                int feets = Integer.parseInt(feetStr);
                int inches = Integer.parseInt(inchesStr);
                // Inches above 11 belong in the feet field. In that case a toast is shown and the
                // method returns without saving any height or calling the listener, while the
                // dialog still closes as usual for an AlertDialog button.
                if (inches > 11) {
                    Toast.makeText(getContext(), "Wrong value for inch", Toast.LENGTH_SHORT).show();
                    return;
                }
                String centimetresStr = centimetresInput.getText().toString();
                if (TextUtils.isEmpty(centimetresStr)) {
                    centimetresStr = "0";
                }
                int centimetres = Integer.parseInt(centimetresStr);
                // Both forms are saved whatever unit is selected, with no conversion between them.
                // For example, 5 feet 8 inches is stored as 5 * 12 + 8 = 68 under "heightInches".
                getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                        .edit().putInt("heightCentimetre", centimetres).apply();
                getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("heightInches", (feets * 12) + inches)
                        .apply();
                // The host is told only after both apply calls, so preferences read in
                // onHeightSaved already hold the new values in memory.
                heightListener.onHeightSaved();
            }
        });

        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.
                LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    public final void showFeetInches() {
        feetLayout.setVisibility(View.VISIBLE);
        centimetresInput.setVisibility(View.GONE);
        // Splits the stored total back into feet and inches. For example, 68 gives 68 / 12 = 5
        // feet and 68 % 12 = 8 inches, and a missing value gives 0 and 0.
        int totalInches = getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .getInt("heightInches", 0);
        int feet = totalInches / 12;
        int inches = totalInches % 12;
        feetInput.setText(String.valueOf(feet));
        inchesInput.setText(String.valueOf(inches));
        feetInput.setSelection(feetInput.getText().length());
        inchesInput.setSelection(inchesInput.getText().length());
    }

    public final void showCentimetres() {
        feetLayout.setVisibility(View.GONE);
        centimetresInput.setVisibility(View.VISIBLE);
        // Only reloads the centimetre field from storage; values typed into the feet and inches
        // form are not converted into it.
        int centimetres = getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .getInt("heightCentimetre", 0);
        centimetresInput.setText(String.valueOf(centimetres));
    }


    /**
     * Attached by the delayed runnable in onCreateDialog. Each user selection reloads the chosen
     * form from stored preferences, so any unsaved values typed into that form are replaced.
     */
    public AdapterView.OnItemSelectedListener unitSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            unitSelection = position;
            switch (unitSelection) {
                case 0:
                    showFeetInches();
                    break;
                case 1:
                    showCentimetres();
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
