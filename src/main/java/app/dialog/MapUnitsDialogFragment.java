/*
 * Shows the map unit choices from R.array.map_units as a single-choice list, with the current
 * setting from Prefs.getMapUnits preselected. Tapping an entry passes its position to the host's
 * onUnitSelected and closes the dialog. The dialog itself stores nothing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.calvinix.lechalapp.R;

import app.format.Prefs;

public class MapUnitsDialogFragment extends DialogFragment {

    public interface MapUnitsListener {
        void onUnitSelected(int position);
    }

    public MapUnitsListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unguarded cast: a host that does not implement MapUnitsListener fails with a
        // ClassCastException on attach.
        listener = (MapUnitsListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Map units");
        builder.setSingleChoiceItems(R.array.map_units,
                Prefs.getMapUnits(getContext()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUnitSelected(which);
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
