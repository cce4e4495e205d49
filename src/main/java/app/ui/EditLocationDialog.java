/*
 * Asks the user to confirm changing their current location to a given place, and reports a
 * confirmation to the host, which must implement LocationEditListener. The place is read from the
 * fragment arguments in onCreateDialog. Yes passes it to onLocationChosen, and Cancel only
 * dismisses the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import calvinix.lechal.pod.location_data_models.Place;

public class EditLocationDialog extends DialogFragment {
    public Place place;
    public LocationEditListener listener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (LocationEditListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + LocationEditListener.class.getName());
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments that hold a Place under the key place. The place name is inserted
        // into HTML so that it renders in bold.
        place = getArguments().getParcelable("place");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Spanned message = Html.fromHtml(String.format("You have chosen to edit your current location to <b>%s</b>. All your searches will refer this new location. Do you want to continue?", place.getName()));
        builder.setMessage(message);
        builder.setTitle("Edit your location");
        builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditLocationDialog.this.listener.onLocationChosen(EditLocationDialog.this.place);
            }
        });
        // A null listener makes Cancel just close the dialog without notifying the host.
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), null);
        return builder.create();
    }

    public interface LocationEditListener {
        void onLocationChosen(Place place);
    }
}
