package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.DialogFragment;

import g.b.k.l_2;

public class DeleteWorkoutDialog extends DialogFragment {

    public DeleteWorkoutListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity must implement DeleteWorkoutListener or attaching fails.
            listener = (DeleteWorkoutListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + DeleteWorkoutListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        l_2.a builder = new l_2.a(getActivity());
        builder.a.h = "Are you sure you want to delete this workout?";
        builder.a.f = "Delete workout";

        AlertController.b params = builder.a;
        params.i = "Delete";
        // The positive button reports confirmation to the host; cancel has no listener and only
        // closes the dialog.
        params.k = (DialogInterface.OnClickListener) (dialog, id) -> {
            listener.onDeleteConfirmed();
        };

        builder.a(getResources().getString(android.R.string.cancel), null);

        return builder.a();
    }

    public interface DeleteWorkoutListener {
        void onDeleteConfirmed();
    }
}
