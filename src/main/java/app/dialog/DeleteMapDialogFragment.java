/*
 * Confirms deletion of a downloaded state map; the state name and id come from the fragment's
 * arguments and go back to the host's onDeleteMap on OK.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import calvinix.lechal.pod.DownloadMapActivity;

public class DeleteMapDialogFragment extends DialogFragment {

	public DeleteMapListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that is not a DeleteMapListener makes the cast fail; the rethrown
		// ClassCastException carries the host's toString text.
		try {
			listener = (DeleteMapListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					context.toString() + " must implement " + DownloadMapActivity.class.getName());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true);
		// Arguments must be set before the dialog is shown; the key is "selectedSate", so callers
		// must store the name under that exact spelling, and the name is used both in the message
		// and in the callback.
		final String selectedSate = getArguments().getString("selectedSate");
		// A missing id key gives 0 from Bundle.getInt.
		final int selectedStateId = getArguments().getInt("selectedStateId");
		builder.setTitle("Delete Map")
				.setMessage("Are you sure want to delete " + selectedSate + " map?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDeleteMap(selectedStateId, selectedSate);
					}
				}).setNegativeButton(android.R.string.cancel, null);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	public interface DeleteMapListener {
		void onDeleteMap(int stateId, String stateName);
	}
}
