/*
 * Lets the user pick which route options to avoid from the route_option string array, starting
 * from the set stored in Prefs. Checkbox states live in checkedRoutes, which the multi-choice list
 * updates as the user taps. OK folds them into the set, saves it and reports whether anything was
 * toggled, while Cancel reports false and saves nothing. The host activity must implement
 * OptionsListener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.format.Prefs;

import com.calvinix.lechalapp.R;

import androidx.appcompat.app.AlertDialog;

import java.util.HashSet;
import java.util.Set;

public class RouteOptionsDialog extends DialogFragment {

    public interface OptionsListener {
        void onOptionsChanged(boolean changed);
    }

    public Set<String> avoidedRoutes;
    public boolean[] checkedRoutes;
    public OptionsListener listener;
    /**
     * Set on any toggle and not reset in this class, so checking and then unchecking an option
     * still reports true.
     */
    public boolean changed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OptionsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + OptionsListener.class.getName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new set is built from the stored options, so edits leave the set Prefs returned
        // unchanged.
        avoidedRoutes = new HashSet<>(Prefs.getRouteOptions( getContext() ));
        String[] allOptions = getResources().getStringArray(R.array.route_option);

        checkedRoutes = new boolean[allOptions.length];
        for(int i=0; i<allOptions.length; i++) {
            String route = allOptions[i];
            // Stored names that are not in the array have no checkbox here.
            checkedRoutes[i] = avoidedRoutes.contains(route);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Avoid");
        // Not cancelable, so back presses and outside taps cannot close it without a button and
        // that button's listener call.
        builder.setCancelable(false);
        builder.setMultiChoiceItems(builder.getContext().getResources().getTextArray(R.array.route_option), checkedRoutes,
                new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // remember that the selection changed
                                changed = true;
                            }
                        });
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] allOptions = getResources().getStringArray(R.array.route_option);
                    // Only names from the array are added or removed; other stored names stay in
                    // the set.
                    for(int i=0; i<checkedRoutes.length; i++) {
                        if( checkedRoutes[i])
                            avoidedRoutes.add(allOptions[i]);
                        else
                            avoidedRoutes.remove(allOptions[i]);
                    }
                    // The edited copy of the set read from Prefs is written back under
                    // "routeOptions".
                    SharedPreferences settings = getContext().getSharedPreferences( "lechalPref", Context.MODE_PRIVATE);
                    settings.edit().putStringSet("routeOptions", avoidedRoutes).apply();
                    // The listener hears about the change once the new set is saved.
                    listener.onOptionsChanged(changed);
                }
            });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onOptionsChanged(false);
                }
            });

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to its activity.
        listener = null;
    }
}
