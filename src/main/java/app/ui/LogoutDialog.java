package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import app.sync.StringUtils;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.guidance.NavigationManager;

import g.b.k.l_2;
import g.l.d.c_2;

public class LogoutDialog extends c_2{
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
        l_2.a builder = new l_2.a(getActivity());
        builder.a.f = "Logout";
        String message;
        message = "Are you sure you want to logout?";

        // NavigationManager is queried only after the map engine is initialized.
        if(MapEngine.isInitialized()){
            NavigationManager navigationManager = NavigationManager.getInstance();
            int state = navigationManager.getRunningState().ordinal();
            // The two states following IDLE mean a navigation is in progress.
            if (state == 1 || state == 2) {
                message +="\nThis will stop the navigation";
            }
        }
        if(StringUtils.hasActiveWorkout(getContext())){
            message += "\nThis will stop the current active workout";
        }
        // A warning line is added for each activity that logout will stop, so zero, one or two can
        // appear.
        builder.a.h = message;
        builder.b(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onLogoutConfirmed();
            }
        });
        builder.a(getResources().getString(android.R.string.cancel), null);
        return builder.a();
    }

    public interface LogoutListener{
        void onLogoutConfirmed();
    }
}
