/*
 * Lists map packages, one row per package, each with its title, a size label and a delete icon.
 * Every row is bound the same way, including one fixed delete description. The list is kept by
 * reference, so changes need a notify call.
 */
package app.journey.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.odml.MapPackage;

import java.util.List;

import app.ui.ViewInflater;

public class MapPackageAdapter extends RecyclerView.Adapter {

    public List<MapPackage> mapPackages;

    public MapPackageAdapter(List<MapPackage> mapPackages) {
        this.mapPackages = mapPackages;
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter; it caches the title, size
     * and delete views.
     */
    public class MapPackageViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView sizeView;
        public ImageView deleteView;

        public MapPackageViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tvMangeMaps);
            sizeView = v.findViewById(R.id.tvMB);
            deleteView = v.findViewById(R.id.ivDelete);
        }


    } //End MapPackageViewHolder

    @Override
    public int getItemCount() {
        return mapPackages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View root = ViewInflater.inflate(viewGroup, R.layout.list_manage_maps, viewGroup, false);
        MapPackageViewHolder viewHolder = new MapPackageViewHolder(root);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MapPackageViewHolder viewHolder = (MapPackageViewHolder) holder;

        MapPackage mapPackage = mapPackages.get(position);

        String title = mapPackage.getTitle();
        long size = mapPackage.getSize();
        // Integer division truncates: 1023 becomes "0 MB" and 3000 becomes "2 MB".
        size = size / 1024;
        String sSize = size + " MB";
        viewHolder.sizeView.setText(sSize);
        viewHolder.titleView.setText(title);
        // The delete icon gets the same description on every row, and its visibility is left as
        // the layout sets it.
        viewHolder.deleteView.setContentDescription("downloaded. Double tap to delete map");
        viewHolder.sizeView.setContentDescription(sSize);
    }
}
