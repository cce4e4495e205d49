/*
 * Confirms stopping navigation; the negative Stop Navigation button calls the host's
 * onStopNavigation, while Continue leaves navigation running.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class StopNavigationDialogFragment extends DialogFragment {

	public StopNavigationListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that is not a StopNavigationListener fails here with a ClassCastException
			// naming its class.
			listener = (StopNavigationListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.getClass().getName() + " must implement " +
					                             StopNavigationListener.class.getName());
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Stop Navigation");
		builder.setMessage("Are you sure you want to stop the navigation?");
		// The positive Continue button has no handler: it keeps navigation going and only closes
		// the dialog.
		builder.setPositiveButton("Continue", null);
		// Stopping is wired to the negative button, so this is the only path that reaches the
		// host.
		builder.setNegativeButton("Stop Navigation", (dialog, which) -> listener.onStopNavigation());
		return builder.create();
	}

	public interface StopNavigationListener {
		void onStopNavigation();
	}
}
