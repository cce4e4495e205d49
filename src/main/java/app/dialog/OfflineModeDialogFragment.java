/*
 * Shows an informational notice that the app is offline and maps need online mode; it takes no
 * listener, and the ok button has no handler, so pressing it only dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class OfflineModeDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Offline mode");
        builder.setMessage("App is in offline mode.\nSwitch to online mode to download maps");
        builder.setPositiveButton("ok",null);
        return builder.create();
    }
}
