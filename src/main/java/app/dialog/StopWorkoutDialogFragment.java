/*
 * Confirms stopping the active workout session; OK calls the host's onStopWorkout and Cancel only
 * closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class StopWorkoutDialogFragment extends DialogFragment {

	public StopWorkoutListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that is not a StopWorkoutListener fails here with a ClassCastException naming
			// its class.
			listener = (StopWorkoutListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.getClass().getName() + " must implement " +
					                             StopWorkoutListener.class.getName());
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Stop workout");
		builder.setCancelable(false);
		builder.setMessage("Are you sure you want to stop your active workout session?");
		// Button labels are read from the platform's own OK and Cancel strings through
		// getResources().
		builder.setPositiveButton(getResources().getString(android.R.string.ok),
				(dialog, which) -> listener.onStopWorkout());
		builder.setNegativeButton(getResources().getString(android.R.string.cancel), null);
		// Cancelability is turned off on the builder and again on the created dialog, along with
		// setCanceledOnTouchOutside(false), so the dialog is configured so that neither back
		// presses nor outside taps cancel it.
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public interface StopWorkoutListener {
		void onStopWorkout();
	}

}
