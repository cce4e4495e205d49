/*
 * Builds the logout confirmation dialog and adds a warning to its message when a navigation or a
 * workout is running. When the user taps Yes it calls onLogoutConfirmed on the host, which must
 * implement LogoutListener; Cancel only dismisses the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.sync.StringUtils;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.guidance.NavigationManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class LogoutDialog extends DialogFragment{
    public LogoutListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (LogoutListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement " + LogoutListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Logout");
        String message;
        message = "Are you sure you want to logout?";

        // NavigationManager.getInstance is reached only after the map engine reports itself
        // initialized, so no navigation warning is shown before then.
        if(MapEngine.isInitialized()){
            NavigationManager navigationManager = NavigationManager.getInstance();
            int state = navigationManager.getRunningState().ordinal();
            // The two states following IDLE mean a navigation is in progress.
            if (state == 1 || state == 2) {
                // Each warning goes on its own line, so with both a navigation and a workout
                // running the message has three lines.
                message +="\nThis will stop the navigation";
            }
        }
        // The workout check uses the dialog's context and does not depend on the map engine.
        if(StringUtils.isWorkoutRunning(getContext())){
            message += "\nThis will stop the current active workout";
        }
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onLogoutConfirmed();
            }
        });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), null);
        return builder.create();
    }

    public interface LogoutListener{
        void onLogoutConfirmed();
    }
}
