/*
 * Lists places in fixed slots followed by history. The constructor prepends four placeholder
 * places to the caller's list, so position 0 is the FAVOURITES header, 1 is Home, 2 is Work, 3 is
 * the HISTORY header, and each later position is a history entry. getItemViewType maps positions
 * to header (0), favourite (-1) or history (1), and onCreateViewHolder and onBindViewHolder branch
 * on the sign of that type. loadPlaces fills the Home and Work slots from the stored favourites
 * and can be called again to refresh them.
 */
package app.journey.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.LocalDataStore;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.location_data_models.Place;

import java.util.Collections;
import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public  List<Place> places;
    public Context context;
    public View.OnClickListener clickListener;

    /**
     * The given list is modified, not copied: four empty places are inserted at its front, so 5
     * history places become 9 items, and loadPlaces relies on slots 1 and 2 existing.
     */
    public PlaceAdapter(Context context, List<Place> places, View.OnClickListener clickListener) {
        this.context = context;
        this.places = places;
        this.clickListener = clickListener;
        places.add(0, new Place());
        places.add(0, new Place());
        places.add(0, new Place());
        places.add(0, new Place());

        loadPlaces(context);
    }

    public void loadPlaces(Context context) {
        // Both slots are cleared first, so a favourite no longer in the store falls back to its
        // placeholder instead of keeping the old place.
        places.set(1, new Place());
        places.set(2, new Place());
        LocalDataStore dataStore = new LocalDataStore(context);
        List<Place> favouritePlaces = dataStore.getFavouritePlaces();
        if (favouritePlaces.size() > 0) {
            // The store lists the newest first; reversed, the newest of a repeated name comes last.
            Collections.reverse(favouritePlaces);
            for (Place favPlace : favouritePlaces) {
                // Only the names "Home" and "Work" are placed. If a name repeats, the later entry,
                // the newest, wins.
                switch (favPlace.getName()) {
                    case "Home":
                        places.set(1, favPlace);
                        break;

                    case "Work":
                        places.set(2, favPlace);
                        break;

                    default:
                        break;
                }
            }
        }
        // Start 1 with count 2 refreshes only the Home and Work rows.
        notifyItemRangeChanged(1, 2);
    }

    public static class FavouriteViewHolder extends RecyclerView.ViewHolder{

        public TextView nameView, addressView;
        public View headerDivider, childDivider;

        public FavouriteViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            addressView = (TextView) itemView.findViewById(R.id.address);
            childDivider = itemView.findViewById(R.id.child_divider);
            headerDivider = itemView.findViewById(R.id.header_divider);
            // Only the favourite view inside the row gets the click listener, not the whole row.
            itemView.findViewById(R.id.favourite).setOnClickListener(clickListener);
        }
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView primaryText, secondaryText;
        public ImageView placeTypeIcon;

        public HistoryViewHolder(View itemView, View.OnClickListener clickListener) {

            super(itemView);
            primaryText = (TextView) itemView.findViewById(R.id.primary_text);
            secondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
            placeTypeIcon = (ImageView) itemView.findViewById(R.id.place_type);
            // All three views send their clicks to the same shared listener.
            primaryText.setOnClickListener(clickListener);
            secondaryText.setOnClickListener(clickListener);
            placeTypeIcon.setOnClickListener(clickListener);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.header);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // A positive type gets a history row, a negative one a favourite row and zero a header;
        // getItemViewType returns only 1, -1 or 0.
        if (viewType > 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history, parent, false);
            viewHolder = new HistoryViewHolder(itemView, clickListener);
        } else if (viewType < 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_favourite, parent, false);
            viewHolder = new FavouriteViewHolder(itemView, clickListener);
        } else if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
            viewHolder = new HeaderViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Place place = places.get(position);
        int viewType = getItemViewType(position);

        if (viewType > 0) {
            HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
            historyHolder.primaryText.setText(place.getName());
            historyHolder.secondaryText.setText(place.getSecondaryName());

            // Tagged or favourite places show the filled tag icon; other places show the unfilled
            // one, described as the action of tagging the location.
            if (Place.isTag(place) || Place.isFavourite(place)) {
                historyHolder.placeTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_tag_circle_grey));
                historyHolder.placeTypeIcon.setContentDescription("This location is tagged");
            } else {
                historyHolder.placeTypeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_tag_unfilled));
                historyHolder.placeTypeIcon.setContentDescription("Tag location");
            }
        } else if (viewType < 0) {
            FavouriteViewHolder favouriteHolder = (FavouriteViewHolder) holder;
            switch (position) {
                case 1:
                    // A placeholder place has an empty name, so this slot shows "Home" and the
                    // set-address prompt until a Home favourite is loaded.
                    if (TextUtils.isEmpty(place.getName())) {
                        favouriteHolder.addressView.setContentDescription("set home address");
                        favouriteHolder.nameView.setText("Home");
                        favouriteHolder.addressView.setText(context.getString(R.string.set_address));
                    } else {
                        // The prompt's description is cleared once a real address is shown.
                        favouriteHolder.addressView.setContentDescription("");
                        favouriteHolder.nameView.setText(place.getName());
                        favouriteHolder.addressView.setText(place.getRealName());
                    }
                    favouriteHolder.childDivider.setVisibility(View.VISIBLE);
                    favouriteHolder.headerDivider.setVisibility(View.GONE);
                    break;

                case 2:
                    // Same rule for the Work slot: an empty name shows the placeholder and the
                    // prompt.
                    if (TextUtils.isEmpty(place.getName())) {
                        favouriteHolder.addressView.setContentDescription("set work address");
                        favouriteHolder.nameView.setText("Work");
                        favouriteHolder.addressView.setText(context.getString(R.string.set_address));
                    } else {
                        favouriteHolder.addressView.setContentDescription("");
                        favouriteHolder.nameView.setText(place.getName());
                        favouriteHolder.addressView.setText(place.getRealName());
                    }
                    favouriteHolder.childDivider.setVisibility(View.GONE);
                    favouriteHolder.headerDivider.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        } else if (viewType == 0) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // Only positions 0 and 3 get the header type, so these two cases cover every header
            // row.
            switch (position) {
                case 0:
                    headerHolder.titleView.setText("FAVOURITES");
                    break;

                case 3:
                    headerHolder.titleView.setText("HISTORY");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // For example, position 2 falls through to -1, a favourite row, and position 7 takes the
        // default, 1, a history row. Because the positions are fixed, the four placeholders must
        // stay at the front.
        switch (position) {
            case 0:
                //FALL
            case 3:
                viewType = 0;
                break;

            case 1:
                //FALL
            case 2:
                viewType = -1;
                break;

            default:
                viewType = 1;
                break;
        }
        return viewType;
    }
}
