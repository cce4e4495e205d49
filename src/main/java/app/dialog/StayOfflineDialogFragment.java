/*
 * Asks the host, which must implement GoOnlineListener, to switch online; Go Online calls
 * onGoOnline and No just closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks whether to go online while the app is set to stay offline.
 */
public class StayOfflineDialogFragment extends DialogFragment {

	public GoOnlineListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host lacking the interface fails here at attach time with a ClassCastException naming
		// its class, instead of failing later on the button press.
		try {
			listener = (GoOnlineListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.getClass().getName() + " must implement " +
					                             GoOnlineListener.class.getName());
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("The app is set to stay offline");
		builder.setMessage(
				"You'll need to connect to the internet to do this, but the app is set to stay " +
						"offline. Do you want to go online now?");
		// listener was set in onAttach, which runs before onCreateDialog, so the lambda can call
		// it without a null check.
		builder.setPositiveButton("Go Online", (dialog, which) -> listener.onGoOnline());
		builder.setNegativeButton("No", null);
		return builder.create();
	}

	public interface GoOnlineListener {
		void onGoOnline();
	}
}
