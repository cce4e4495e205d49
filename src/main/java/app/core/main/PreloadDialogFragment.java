package app.core.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shown once the map data along the route has been preloaded, so guidance can go on without a
 * connection. Continue, Retry and Cancel go to the host's PreloadListener; closing the dialog in
 * any way also reports onPreloadDismissed.
 */
public class PreloadDialogFragment extends DialogFragment {

    public PreloadListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; otherwise attach throws with the expected
            // interface name.
            listener = (PreloadListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement " +
                    PreloadListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Preload Route");
        builder.setMessage("The route is loaded. Navigation can go on without a data connection.");
        builder.setPositiveButton("Continue", (dialog, which) -> listener.onContinueNavigation());
        builder.setNeutralButton("Retry", (dialog, which) -> listener.onPreloadRetry());
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onPreloadCancelled());
        return builder.create();
    }

    /**
     * Runs after a button's callback too, since every button closes the dialog.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onPreloadDismissed();
    }

    public interface PreloadListener {
        void onContinueNavigation();

        void onPreloadRetry();

        void onPreloadCancelled();

        void onPreloadDismissed();
    }
}
