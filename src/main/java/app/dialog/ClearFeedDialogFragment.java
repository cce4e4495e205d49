/*
 * Asks the user to confirm clearing the fitness feed and, on Yes, calls onClearFeed on the host
 * activity that onAttach stored as the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ClearFeedDialogFragment extends DialogFragment {
    public interface ClearFeedListener {
        void onClearFeed();
    }

    public ClearFeedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ClearFeedListener. The cast is unguarded, so any other
        // host fails here with a ClassCastException.
        listener = (ClearFeedListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Clear fitness feed");
        // Back presses and outside taps do not dismiss the dialog; only the two buttons close it.
        builder.setCancelable(false);
        builder.setMessage("Do you want to clear all your fitness feed?");
        builder.setNegativeButton(android.R.string.no, null);
        builder.setPositiveButton(android.R.string.yes, (dialog, which) ->
                listener.onClearFeed());
        return builder.create();
    }
}
