/*
 * Asks for confirmation before clearing navigation history and calls the host's onClearHistory
 * when Yes is pressed; No only closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calvinix.lechalapp.R;

public class ClearHistoryDialogFragment extends DialogFragment {

	public ClearHistoryListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast is not wrapped in a try, so a host that does not implement ClearHistoryListener
		// makes onAttach throw ClassCastException.
		listener = (ClearHistoryListener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final String title = getString(R.string.clear_navigation_history);
		builder.setTitle(title).setMessage("Are you sure you want to clear your navigation " +
				                                   "history?").setCancelable(false);
		builder.setNegativeButton(android.R.string.no, null);
		// Only the positive Yes button reaches the host; the listener was bound in onAttach before
		// this runs.
		builder.setPositiveButton(android.R.string.yes,
				(dialog, which) -> listener.onClearHistory());
		// Create the AlertDialog object and return it
		return builder.create();
	}

	public interface ClearHistoryListener {
		void onClearHistory();
	}

}
