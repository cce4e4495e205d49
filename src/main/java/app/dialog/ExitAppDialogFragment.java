/*
 * Builds an exit confirmation whose text warns about what closing will stop: it adds one line when
 * HERE navigation is running or paused, and another when StringUtils reports an active workout.
 * The host activity, bound in onAttach, receives onExit on Yes; No only closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.guidance.NavigationManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.sync.StringUtils;

public class ExitAppDialogFragment extends DialogFragment {

    public interface ExitAppListener {
        void onExit();
    }

    public ExitAppListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ExitAppListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement " + ExitAppListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Exit App");
        String message = "Are you sure you want to close the app?";
        // Message for Map Direction
        if (MapEngine.isInitialized()) {
            // Only RUNNING and PAUSED add the navigation line; every other state leaves the
            // message unchanged.
            switch (NavigationManager.getInstance().getRunningState()) {
                case RUNNING:
                case PAUSED:
                    message = message + "\nThis will stop the navigation";
                    break;
            }
        }
        // Message for Active Workout
        if (StringUtils.isWorkoutRunning(getContext())) {
            message = message + "\nThis will stop the current active workout";
        }
        builder.setMessage(message);
        builder.setPositiveButton(getString(android.R.string.yes), (dialog, which) -> {
            listener.onExit();
        });
        builder.setNegativeButton(getString(android.R.string.no), null);
        return builder.create();
    }
}
