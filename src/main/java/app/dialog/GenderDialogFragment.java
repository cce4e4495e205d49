/*
 * Shows a single-choice gender list preselected from the gender argument, reports the tapped
 * position to the host, then dismisses itself.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.calvinix.lechalapp.R;

public class GenderDialogFragment extends DialogFragment {

	public GenderListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (GenderListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					context.toString() + " must implement " + GenderListener.class.getName());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The preselected index comes from the arguments, so they must be set; a missing key
		// yields 0, the first item.
		builder.setTitle("Gender").setSingleChoiceItems(R.array.gender, getArguments().getInt("gender"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// id here is the tapped item's position in R.array.gender, not a view id.
						listener.onGenderSelected(id);
						dismiss();
					}
				});
		return builder.create();
	}

	public interface GenderListener {
		void onGenderSelected(int which);
	}
}
