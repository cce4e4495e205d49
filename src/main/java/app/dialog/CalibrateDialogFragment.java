/*
 * Shows a calibration prompt marked not cancelable and passes the calibration state from the
 * fragment's arguments back to the host when OK is pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.ui.DialogLauncher;

public class CalibrateDialogFragment extends DialogFragment {

	public CalibrateListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Unlike the other dialogs here, a host that does not implement CalibrateListener is
		// allowed: the failed cast is only logged as a warning and listener stays null.
		try {
			listener = (CalibrateListener) context;
		} catch (ClassCastException e) {
			String msgTemplate = "%s can implement %s to get positive button click event";
			Log.w(DialogLauncher.class.getSimpleName(), String.format(
					msgTemplate, context.toString(), DialogLauncher.class.getName()));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Read once when the dialog is built and captured by the click handler; arguments must be
		// set, and a missing key yields 0 from Bundle.getInt.
		final int calibrateState = getArguments().getInt("Calibrate_state");
		builder.setTitle("Calibrate");
		builder.setMessage("Wear your pods and slowly turn 360\u00b0 twice. And then, press stop.");
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// listener is null when the host did not implement CalibrateListener, so OK then
				// just closes the dialog.
				if (listener != null) {
					listener.onCalibrate(calibrateState);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	public interface CalibrateListener {
		void onCalibrate(int calibrateState);
	}
}
