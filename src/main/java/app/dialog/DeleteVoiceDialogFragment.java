/*
 * Confirms deleting a voice package and sends the language and package id from the arguments to
 * the host's onDeleteVoice on OK.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DeleteVoiceDialogFragment extends DialogFragment {

	public DeleteVoiceListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement DeleteVoiceListener makes this cast throw
		// ClassCastException.
		listener = (DeleteVoiceListener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Both values are read once when the dialog is built and captured by the OK handler; the
		// keys SelectedLanguage and SelectPackageId must match what the caller put in the
		// arguments, and a missing id yields 0L.
		final String language = getArguments().getString("SelectedLanguage");
		final long packageId = getArguments().getLong("SelectPackageId");
		builder.setTitle("Delete Voice")
				.setMessage("Are you sure want to delete the voice?")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDeleteVoice(language, packageId);
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			// Empty handler: Cancel just closes the dialog.
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	public interface DeleteVoiceListener {
		void onDeleteVoice(String language, long packageId);
	}

}
