/*
 * Informational dialog telling the user the app is offline and must be online to download voice.
 * Its single ok button only closes it, and nothing is reported back to the host.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class OfflineModeDialogFragment2 extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Offline mode");
        builder.setMessage(
                "App is in offline mode.\nSwitch to online mode to download voice");
        builder.setPositiveButton("ok", null);
        return builder.create();
    }
}
