/*
 * Lists discovered pods in a RecyclerView, one row per LechalBluetoothDevice. Each row shows a
 * fixed label with the device's Bluetooth address on a second line in smaller text. A
 * signal-strength image and a spoken accessibility description are picked from the size of the
 * device's RSSI. The list is kept by reference and read on every count and bind, so the owner must
 * notify the adapter after changing it.
 */
package app.journey.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.beans.LechalBluetoothDevice;

import java.util.List;

import app.ui.ViewInflater;

public class DeviceAdapter extends RecyclerView.Adapter{

    /**
     * Read directly by getItemCount and onBindViewHolder, so adding or removing devices needs a
     * matching notify call.
     */
    public List<LechalBluetoothDevice> devices;
    public final Context context;

    public DeviceAdapter(Context context, List<LechalBluetoothDevice> devices){
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder hh = (DeviceViewHolder) holder;
        LechalBluetoothDevice device = devices.get(position);
        // the label plus the newline is 12 characters; the address after it is shown smaller
        Spannable spannable = new SpannableString(ViewInflater.builder("Stride pods","\n")
                .append(device.getBluetoothDevice().getAddress()).toString());
        // The span runs from index 12 to the end of the text, so only the address is shrunk to 60%
        // size while the label keeps full size.
        spannable.setSpan(new RelativeSizeSpan(0.6f),12,spannable.length(),33);
        hh.nameView.setText(spannable);

        // RSSI readings are negative, so their absolute value is compared against positive
        // thresholds, and a smaller value means a stronger signal. For example, -45 becomes 45,
        // fails the 25, 30 and 40 checks, and matches the 50 branch, giving strength_70.
        int rssi = Math.abs(device.getRssi());
        Drawable d;
        // Buckets are tested from strongest to weakest, so each reading lands in the first bound
        // it fits. Anything above 90 falls through to the weakest image.
        if (rssi <= 25){
            d = ContextCompat.getDrawable(this.context, R.mipmap.strength_100);
            hh.strengthView.setContentDescription("signal strength 100%. double tap to connect");
        }else if (rssi <= 30){
            d = ContextCompat.getDrawable(this.context, R.mipmap.strength_90);
            hh.strengthView.setContentDescription("signal strength 80%. double tap to connect");
        }else if (rssi <= 40){
            d = ContextCompat.getDrawable(this.context, R.mipmap.strength_80);
            hh.strengthView.setContentDescription("signal strength 70%. double tap to connect");
        }else if (rssi <= 50){
            d = ContextCompat.getDrawable(this.context, R.mipmap.strength_70);
            hh.strengthView.setContentDescription("signal strength 60%. double tap to connect");
        }else if (rssi <= 60){
            d = ContextCompat.getDrawable(this.context, R.mipmap.strength_60);
            hh.strengthView.setContentDescription("signal strength 50%. double tap to connect");
        }else if (rssi <= 70){
            d = ContextCompat.getDrawable(this.context, R.mipmap.strength_50);
            hh.strengthView.setContentDescription("signal strength 40%. double tap to connect");
        }else if (rssi <= 80){
            d = ContextCompat.getDrawable(this.context, R.mipmap.strength_40);
            hh.strengthView.setContentDescription("signal strength 30%. double tap to connect");
        }else if (rssi <= 90){
            d = ContextCompat.getDrawable(this.context, R.mipmap.strength_30);
            hh.strengthView.setContentDescription("signal strength 20%. double tap to connect");
        }else{
            d = ContextCompat.getDrawable(this.context, R.mipmap.strength_20);
            hh.strengthView.setContentDescription("signal strength 10%. double tap to connect");
        }

        // The strength image is applied as the view's background, not its image source.
        hh.strengthView.setBackground(d);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so layout params resolve, but not attached; RecyclerView
        // attaches the row itself.
        View v = ViewInflater.inflate(parent,R.layout.view_pods_strength, parent, false);
        DeviceViewHolder h = new DeviceViewHolder(v);
        return h;
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter. It looks up the name and
     * strength views once per row.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView strengthView;

        public DeviceViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.pod_name);
            strengthView = v.findViewById(R.id.pod_strength);
        }
    }
}
