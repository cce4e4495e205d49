/*
 * Lists the child packages of one map package for browsing and downloading. A child with its own
 * children shows an expand icon. A leaf child shows either its size with a download hint or a
 * delete icon, depending on its installation state. Every count and bind reads getChildren again
 * from the stored package, so the rows follow that package's current children.
 */
package app.journey.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.odml.MapPackage;

import app.ui.ViewInflater;

public class MapChildAdapter extends RecyclerView.Adapter {

    /**
     * The package whose direct children become the rows. Replacing it needs a notify call on this
     * adapter.
     */
    public MapPackage mapPackage;

    public MapChildAdapter(MapPackage mapPackage) {
        this.mapPackage = mapPackage;
    }

    public static class MapChildViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public ImageView expandIcon;
        public ImageView deleteIcon;

        public MapChildViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tvName);
            countView = v.findViewById(R.id.tvMem);
            expandIcon = v.findViewById(R.id.iv);
            deleteIcon = v.findViewById(R.id.ivmapDelete);
        }

        /**
         * Static accessor for a holder's expand icon, used in onBindViewHolder through the holder
         * instance.
         */
        public static ImageView getExpandIcon(MapChildViewHolder viewHolder){
            return viewHolder.expandIcon;
        }
    }

    @Override
    public int getItemCount() {
        // Only direct children are counted; deeper levels are shown by opening a child.
        return this.mapPackage.getChildren().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View root = ViewInflater.inflate(viewGroup, R.layout.item_contries, viewGroup, false);
        MapChildViewHolder holder = new MapChildViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MapChildViewHolder viewHolder = (MapChildViewHolder) holder;

        String name = this.mapPackage.getChildren().get(position).getTitle();

        long size = this.mapPackage.getChildren().get(position).getSize();
        MapPackage child = this.mapPackage.getChildren().get(position);

        int childrenCount = child.getChildren().size();
        MapPackage.InstallationState installationState = child.getInstallationState();

        // Parent rows hide the delete icon, so a recycled leaf row does not keep it visible.
        if (childrenCount > 0) {
            viewHolder.getExpandIcon(viewHolder).setVisibility(View.VISIBLE);
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.countView.setVisibility(View.GONE);
        } else {

            // Integer division by 1024 truncates, so a size of 2500 is shown as "2 MB" and
            // anything under 1024 as "0 MB".
            size = (size / 1024);
            String sSize = size + " MB";
            viewHolder.getExpandIcon(viewHolder).setVisibility(View.GONE);
            viewHolder.countView.setText(sSize);

            // Not-installed and partially installed leaves both show the size with a download hint
            // and hide the delete icon. An installed leaf shows the delete icon instead of the
            // size.
            if (installationState == MapPackage.InstallationState.NOT_INSTALLED) {
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.countView.setVisibility(View.VISIBLE);
                viewHolder.countView.setContentDescription(sSize + ". Double tap to download");
            } else if (installationState == MapPackage.InstallationState.PARTIALLY_INSTALLED) {
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.countView.setVisibility(View.VISIBLE);
                viewHolder.countView.setContentDescription(sSize + ". Double tap to download");
            } else if (installationState == MapPackage.InstallationState.INSTALLED) {
                viewHolder.deleteIcon.setContentDescription("downloaded. Double tap to delete map");
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                viewHolder.countView.setVisibility(View.GONE);
            }

        }

        // The title is set after the branches, so parent and leaf rows both get it.
        viewHolder.nameView.setText(name);
    }
}
