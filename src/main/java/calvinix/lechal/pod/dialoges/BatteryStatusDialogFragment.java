/*
 * Shows a small untitled dialog with a transparent window background, giving the pods' battery
 * level as a circular gauge and a percentage, or dashes and "not connected" when the level passed
 * in is -1. The static show method removes any earlier instance found under the class-name tag,
 * stores the level in the arguments bundle and shows a new fragment. onCreateView inflates and
 * binds the views, onViewCreated reads the level and fills them in, and onDestroyView releases the
 * bindings.
 */
package calvinix.lechal.pod.dialoges;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import app.ui.BaseDialogFragment;

import calvinix.lechal.pod.customViews.CircularSeekBar;

import java.util.Locale;

public class BatteryStatusDialogFragment extends BaseDialogFragment {

    /**
     * ButterKnife.bind fills these in onCreateView and unbind clears them in onDestroyView, so
     * they can only be used between those two callbacks.
     */
    @BindView(R.id.tvPercentage) public TextView tvPercentage;
    @BindView(R.id.progress) public CircularSeekBar progress;
    @BindView(R.id.tvRemaining) public TextView tvRemaining;

    /**
     * Kept from onCreateView so that onDestroyView can release the view fields.
     */
    public Unbinder unbinder;

    /**
     * progress is a percentage from 0 to 100, or -1 for the disconnected state.
     */
    public static void show(FragmentManager fm, int progress) {
        // Looks for any existing battery dialog and removes it if any
        {
            BatteryStatusDialogFragment fragment = (BatteryStatusDialogFragment) fm.findFragmentByTag(BatteryStatusDialogFragment.class.getName());
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        }

        BatteryStatusDialogFragment fragment = new BatteryStatusDialogFragment();
        Bundle args = new Bundle();
        args.putInt("battery", progress);
        fragment.setArguments(args);

        // The class name serves as the tag
        fragment.show(fm, BatteryStatusDialogFragment.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate;
        // theme 0 lets DialogFragment pick its default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.battery_alert, container);

        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // getDialog returns null when the fragment is shown embedded rather than as a dialog, so
        // there is no window to style.
        if (null == dialog) {
            return;
        }
        // The transparent window background means only what the layout itself draws is visible,
        // not the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int battery = getArguments().getInt("battery");
        // A scale of 0 to 100 lets the battery percentage map straight onto the arc; for example,
        // 73 fills 73 of 100.
        progress.setMax(100);
        if (battery != -1) {
            progress.setProgress(battery);
            // Locale.ENGLISH keeps the number formatted the same way whatever the device locale
            // is.
            String value = String.format(Locale.ENGLISH, getString(R.string.percentage_text), battery);
            tvPercentage.setText(value);
            tvRemaining.setText("remaining");
            // Screen readers announce "Pods battery " followed by the formatted percentage as one
            // phrase.
            tvRemaining.setContentDescription("Pods battery " + value);
        } else {
            progress.setProgress(0);
            tvPercentage.setText(getString(R.string.dash_dash));
            tvRemaining.setText("Pods\nnot connected");
            tvRemaining.setContentDescription("");
        }
    }
}
