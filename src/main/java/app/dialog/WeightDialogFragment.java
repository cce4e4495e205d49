/*
 * Edits the user's weight, stored in "lechalPref" as an integer under "weightValue" with its unit
 * index under "weightUnits". onCreateDialog loads both values, restores the spinner, and starts
 * listening for unit changes one second later. Changing the unit converts the number currently in
 * the field through AppUtils. Save writes the unit and the typed number as they stand, then calls
 * the host's onWeightSaved.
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
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvinix.lechalapp.R;

import app.format.AppUtils;

public class WeightDialogFragment extends DialogFragment {
    public interface WeightListener {
        void onWeightSaved();
    }

    public WeightListener listener;
    //Views
    public EditText weightInput;
    public Spinner unitsSpinner;
    //Input Variables
    public int unitSelection;
    /**
     * Holds the loaded or last converted weight. Save reads the field directly, so this field does
     * not decide what is stored.
     */
    public int weightValue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (WeightListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + WeightListener.class.getName());
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Edit weight");
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_weight, null);
        builder.setView(view);
        weightInput = view.findViewById(R.id.edtKilo);
        unitsSpinner = view.findViewById(R.id.spWeight);
        // Missing preferences default to a weight of 0 and unit index 0.
        weightValue = getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .getInt("weightValue", 0);
        unitSelection = getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .getInt("weightUnits", 0);
        weightInput.setText(String.valueOf(weightValue));
        weightInput.setSelection(weightInput.getText().length());
        final ArrayAdapter<CharSequence> unitAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.weight_array, android.R.layout.simple_spinner_item);
        unitAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        unitsSpinner.setAdapter(unitAdapter);
        // The listener is removed while the saved unit is restored and reattached after one
        // second, so restoring the unit does not run a conversion on the stored weight.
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
                // Unit and weight are stored without conversion, so the value is kept in whichever
                // unit the spinner shows. An empty field stores 0.
                getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                        .edit().putInt("weightUnits", unitSelection).apply();
                String weightStr = weightInput.getText().toString();
                if (TextUtils.isEmpty(weightStr)) {
                    weightStr = "0";
                }
                int weight = Integer.parseInt(weightStr);
                getContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                        .edit().putInt("weightValue", weight).apply();
                // The host is notified only after both preferences have been applied.
                listener.onWeightSaved();
            }
        });

        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.
                LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    public AdapterView.OnItemSelectedListener unitSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The new position sets the direction: 0 reads the field as pounds and converts to
            // kilograms, and 1 reads it as kilograms and converts to pounds. For example, typing
            // 70 and picking position 1 shows kilogramsToPounds(70); picking 0 afterwards converts
            // that result back. An empty field converts 0.
            unitSelection = position;
            String typedStr = weightInput.getText().toString();
            if (TextUtils.isEmpty(typedStr)) {
                typedStr = "0";
            }
            weightValue = Integer.parseInt(typedStr);
            switch (unitSelection) {
                case 0:
                    // The conversion starts from the number currently typed in the field.
                    weightValue = AppUtils.poundsToKilograms(weightValue);
                    break;
                case 1:
                    weightValue = AppUtils.kilogramsToPounds(weightValue);
                    break;
            }
            // The converted value replaces the field text, so each later unit change converts from
            // this value again.
            weightInput.setText(String.valueOf(weightValue));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
