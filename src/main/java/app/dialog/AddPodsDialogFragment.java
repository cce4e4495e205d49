/*
 * Shows a confirmation dialog and, on Continue, tells the hosting context to go ahead with adding
 * pods; Cancel only closes it.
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
 * Warns that adding new pods disconnects the already connected pods.
 */
public class AddPodsDialogFragment extends DialogFragment {

	public AddPodsListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host context must implement AddPodsListener; otherwise the cast fails and a
		// ClassCastException naming the host class is rethrown, so a wrongly wired host fails at
		// attach time rather than on the button press.
		try {
			listener = (AddPodsListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.getClass().getName() + " must implement " +
					                             AddPodsListener.class.getName());
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("If you add new pods, the already connected pods will disconnect.");
		// listener is set in onAttach, which runs before the dialog is created, so it is non-null
		// here.
		builder.setPositiveButton("Continue", (dialog, which) -> listener.onAddPods());
		builder.setNegativeButton("Cancel", null);
		return builder.create();
	}

	public interface AddPodsListener {
		void onAddPods();
	}
}
