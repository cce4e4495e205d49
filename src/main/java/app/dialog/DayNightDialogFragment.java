/*
 * Offers a single-choice list of day/night map views, preselecting the index stored in Prefs, and
 * reports the tapped index to the host before dismissing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.format.Prefs;

import com.calvinix.lechalapp.R;

public class DayNightDialogFragment extends DialogFragment {

	public DayNightListener listener;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// No try here: a host that is not a DayNightListener makes onAttach throw
		// ClassCastException.
		listener = (DayNightListener) context;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Day/Night view");
		// The second argument is the checked item index; the int passed to onClick is the position
		// in R.array.map_view_dn, which the host receives as is.
		builder.setSingleChoiceItems(R.array.map_view_dn, Prefs.getDayNight(getContext()), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDayNightSelected(which);
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	public interface DayNightListener {
		void onDayNightSelected(int which);
	}
}
