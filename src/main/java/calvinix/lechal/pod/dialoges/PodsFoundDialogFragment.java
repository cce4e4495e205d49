/*
 * Lists Bluetooth pods found by a scan and reports the user's choice to the host through the
 * Listener interface. The dialog opens in a scanning state with a spinner and a disabled "scan
 * again" button. The host then passes in results with addDevice, which keeps one entry per
 * Bluetooth address in a sorted list shown by a RecyclerView, and calls refreshStatus to switch to
 * the result state. Tapping a row, cancel, scan again or troubleshoot first dismisses the dialog
 * and then calls the matching Listener method. addDevice and refreshStatus use the bound views,
 * the list and the adapter, so onCreateView and onViewCreated must have run first.
 */
package calvinix.lechal.pod.dialoges;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calvinix.lechalapp.R;

import app.journey.ui.DeviceAdapter;
import app.journey.ui.ItemClickListener;
import app.journey.ui.RecyclerTouchListener;

import calvinix.lechal.pod.beans.LechalBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PodsFoundDialogFragment extends DialogFragment {

    /**
     * The hosting context has to implement this interface, and onAttach enforces that.
     */
    public interface Listener {

        /**
         * Called when the dialog should be cancelled
         */
        void onCancel();

        /**
         * Called when a particular pod has to be selected
         * @param device the selected pod
         */
        void onPodSelected(LechalBluetoothDevice device);

        /**
         * Called when a rescan should be done
         */
        void onScanAgain();

        /**
         * Called when troubleshooting should be done
         */
        void onTroubleshoot();
    }

    @BindView(R.id.troubleshoot) public TextView troubleshoot;
    @BindView(R.id.title) public TextView title;
    @BindView(R.id.progress) public ProgressBar progressBar;
    @BindView(R.id.scan_again) public TextView scanAgain;

    public Unbinder unbinder;
    public PodsFoundDialogFragment.Listener listener;
    /**
     * This is the same list object that is handed to the adapter; it is refilled in place so the
     * adapter keeps seeing current data.
     */
    public ArrayList<LechalBluetoothDevice> devices;
    public DeviceAdapter adapter;
    /**
     * Keyed by Bluetooth address, so a pod reported several times appears once, holding its latest
     * object.
     */
    public Map<String, LechalBluetoothDevice> devicesByAddress = new HashMap<>();

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Ignores negative positions and any tap while the list is empty.
            if ((position >= 0) && (devices.size() > 0)) {
                dismiss();
                listener.onPodSelected(devices.get(position));
            }
        }

        // Long presses do nothing.
        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    /**
     * Any instance found under the class-name tag is removed first, so repeated calls replace the
     * dialog instead of stacking another one under the same tag.
     */
    public static void showSingle(FragmentManager fm) {
        // Looks for any existing dialog and removes it if any
        {
            PodsFoundDialogFragment fragment = findFragment(fm);
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        }

        PodsFoundDialogFragment fragment = new PodsFoundDialogFragment();

        // The class name serves as the tag
        fragment.show(fm, PodsFoundDialogFragment.class.getName());
    }

    /**
     * Returns null when no fragment with this tag is registered with fm.
     */
    public static PodsFoundDialogFragment findFragment(FragmentManager fm) {
        return (PodsFoundDialogFragment) fm.findFragmentByTag(PodsFoundDialogFragment.class.getName());
    }

    public void refreshStatus() {
        // With no pods, the title reads "Pods not found" and the troubleshoot link is shown; with
        // one or more, it reads "Select your pod". In both cases the spinner is hidden and scan
        // again is enabled in the alert color.
        title.setText(devices.size() > 0 ? "Select your pod" : "Pods not found");
        progressBar.setVisibility(View.GONE);
        scanAgain.setEnabled(true);
        scanAgain.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryAlert));
        if (devices.size() == 0) {
            troubleshoot.setVisibility(View.VISIBLE);
        }
    }

    public void addDevice(LechalBluetoothDevice device) {
        // A duplicate address overwrites the earlier entry; for example, adding A, then B, then A
        // again leaves two rows, with A's newer object.
        devicesByAddress.put(device.getBluetoothDevice().getAddress(), device);

        devices.clear();
        devices.addAll(devicesByAddress.values());
        // The order comes from LechalBluetoothDevice's own compareTo, and the whole list is sorted
        // again on every call.
        Collections.sort(devices);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement Listener, this fails with a message naming the host,
            // so the wiring error shows up at attach time rather than on the first click.
            listener = (PodsFoundDialogFragment.Listener) context;
        } catch (ClassCastException castException) {
            String message = context.toString() + " must implement " + PodsFoundDialogFragment.Listener.class.getName();
            throw new ClassCastException(message);
        }
    }

    @OnClick({R.id.troubleshoot, R.id.cancel, R.id.scan_again})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                listener.onCancel();
                break;

            case R.id.scan_again:
                dismiss();
                listener.onScanAgain();
                break;

            case R.id.troubleshoot:
                dismiss();
                listener.onTroubleshoot();
                break;
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content view is set, and
        // DialogFragment sets it after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_pod_strength, container);

        unbinder = ButterKnife.bind(this, view);

        // This is the initial scanning state: the spinner is on, and scan again stays disabled and
        // greyed until refreshStatus runs.
        title.setText("Scanning pods...");
        progressBar.setVisibility(View.VISIBLE);
        scanAgain.setEnabled(false);
        scanAgain.setTextColor(ContextCompat.getColor(getContext(), R.color.text_alert_not_selected));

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

        {
            final Dialog dialog = getDialog();

            if (dialog == null) {
                return;
            }

            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps the other window settings, so only the
            // size changes, to full width and content height.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());

            layoutParams.width = width;
            layoutParams.height = height;
            dialog.getWindow().setAttributes(layoutParams);

            // The back button and taps outside cannot close the dialog, so it closes through the
            // buttons or a row tap, each of which calls the Listener.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new list is created each time the view is created, and addDevice and refreshStatus
        // depend on it.
        devices = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DeviceAdapter(getContext(), devices);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, itemClickListener));
    }
}
