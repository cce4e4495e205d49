/*
 * Confirmation dialog for disconnecting pods. onAttach binds the host activity as the
 * DisconnectListener, the Yes button calls its onDisconnect, and No only closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class DisconnectDialogFragment extends DialogFragment {

    public interface DisconnectListener  {
        void onDisconnect();
    }

    public DisconnectListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown with a message naming the host class and the required
            // interface, so a host that lacks the interface is found at attach time rather than
            // when Yes is tapped.
            listener = (DisconnectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement " + DisconnectListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Do you want to disconnect pods?");
        builder.setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
            listener.onDisconnect();
        });
        builder.setNegativeButton(getString(android.R.string.no), null);
        return builder.create();
    }
}
