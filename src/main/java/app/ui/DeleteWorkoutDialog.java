/*
 * Asks the user to confirm deleting a workout and reports confirmation to the hosting context,
 * which must implement the nested DeleteWorkoutListener. onAttach casts the context and rethrows
 * with a message naming that interface.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DeleteWorkoutDialog extends DialogFragment {

    public DeleteWorkoutListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (DeleteWorkoutListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + DeleteWorkoutListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to delete this workout?");
        builder.setTitle("Delete workout");

        builder.setPositiveButton("Delete", (DialogInterface.OnClickListener) (dialog, id) -> {
            // Only the positive button reaches the listener; nothing is reported when the user
            // cancels or dismisses.
            listener.onDeleteConfirmed();
        });

        // A null click listener means the cancel button just dismisses the dialog.
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), null);

        return builder.create();
    }

    public interface DeleteWorkoutListener {
        void onDeleteConfirmed();
    }
}
