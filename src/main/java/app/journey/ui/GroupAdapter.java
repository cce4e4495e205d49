/*
 * Lists group journeys in a RecyclerView, one row per journey showing its title and a line built
 * from its creation time and invited-user count. The list passed to the constructor is kept by
 * reference, so outside changes to it show up only after the adapter is notified. The holder class
 * caches the row's two text views and clickable layout, found once when the row is inflated. A row
 * tap rebuilds a Place from the journey's destination name and its "lat,lng" location string.
 */
package app.journey.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.beans.GroupJourney;
import calvinix.lechal.pod.location_data_models.LatLng;
import calvinix.lechal.pod.location_data_models.Place;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter {
    public List<GroupJourney> groups = new ArrayList<>();

    public LayoutInflater inflater;

    /**
     * Replaces the empty default list with the caller's list, which must not be null because
     * getItemCount reads its size.
     */
    public GroupAdapter(Context context, List<GroupJourney> groupsList) {
        inflater = LayoutInflater.from(context);
        groups = groupsList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GroupViewHolder vholder = (GroupViewHolder) holder;
        vholder.titleView.setText(groups.get(position).getGrouptitle());

        // Builds a line such as "on 2 Mar with 3 people", where the first part is getCreated_at as
        // stored and the count is the length of the invited-users array.
        vholder.descView.setText(new StringBuilder("on ")
                .append(groups.get(position).getCreated_at()).append(" with ")
                .append(groups.get(position).getInvitedUsers().length).append(" people").toString());

        // The listener reads getAdapterPosition when tapped instead of capturing position, so it
        // points at the right journey after rows move.
        vholder.rowView.setOnClickListener(v -> {
            int pos = vholder.getAdapterPosition();
            GroupJourney groupJourney = groups.get(pos);
            Place place = new Place();
            place.setName(groupJourney.getDestinationName());
            // The location must be "lat,lng" with parseable numbers; "12.9,77.6" gives latitude
            // 12.9 and longitude 77.6. A missing comma or bad number throws at tap time.
            place.setLatLng(new LatLng(Double.parseDouble(groupJourney.getDestinationLocation().split(",")[0]), Double.parseDouble(groupJourney.getDestinationLocation().split(",")[1])));
            place.setMockName(groupJourney.getDestinationName());
            place.setServerId(0);
            place.setDistance(0d);
            place.setSecondaryName("");

            groupJourney.getStatus();
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.group_item, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView descView, titleView;
        public LinearLayout rowView;

        public GroupViewHolder(View viewItem) {
            super(viewItem);
            titleView = viewItem.findViewById(R.id.title);
            descView = viewItem.findViewById(R.id.desc);
            rowView = viewItem.findViewById(R.id.llRow);
        }

    }

}
