/*
 * Shows saved places in a RecyclerView using two row layouts: a tag row with the place name and a
 * second line, or an actions row with navigate, edit and delete buttons. getItemViewType picks the
 * layout from the place's type, and onCreateViewHolder inflates the matching holder. One click
 * listener is shared by every button and row. The caller owns the list and edits it, then calls
 * removeAt or refreshAt so the view catches up.
 */
package app.journey.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.location_data_models.Place;

import app.ui.ViewInflater;

import java.util.List;

public class PlaceAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_PLACE_TAG = 0;
    private static final int VIEW_TYPE_PLACE_ACTIONS = 1;
    public final View.OnClickListener clickListener;
    public List<Place> places;

    /**
     * The raw List is kept by reference, not copied; edits the caller makes to it are seen by this
     * adapter.
     */
    public PlaceAdapter3(List places, View.OnClickListener clickListener) {
        this.places = places;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Actions rows get their listeners here and nothing else, since onBindViewHolder binds
        // only tag rows.
        if (viewType == VIEW_TYPE_PLACE_ACTIONS) {
            View view = ViewInflater.inflate(parent, R.layout.view_tag_options, parent, false);
            return new ActionsViewHolder(view, clickListener);
        }

        View view = ViewInflater.inflate(parent, R.layout.view_tag, parent, false);
        return new TagViewHolder(view, clickListener);
    }

    /**
     * Returns null instead of throwing when the list is null or empty, or when the position is
     * below 0 or at or past the end.
     */
    public Place getPlace(int position) {
        if (places == null || places.size() == 0 || position <= -1 || position >= places.size())
            return null;
        return places.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TagViewHolder) {
            TagViewHolder viewHolder = (TagViewHolder) holder;
            final Place tag = places.get(position);

            viewHolder.primaryText.setText(tag.getName());

            // Places named "Home" or "Work", in any letter case, show their real name as the
            // second line; all others show their secondary name.
            if (tag.getName().equalsIgnoreCase("Home") || tag.getName().equalsIgnoreCase("Work")) {
                viewHolder.secondaryText.setText(tag.getRealName());
            } else {
                viewHolder.secondaryText.setText(tag.getSecondaryName());
            }
        }
    }

    /**
     * Tells the list that the row at this position is gone; the caller removes it from places
     * first.
     */
    public void removeAt(int position) {
        notifyItemRemoved(position);
    }

    /**
     * Rebinds the row at this position after the caller replaced its place.
     */
    public void refreshAt(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A place of type 0 gets the actions layout; every other type gets the tag layout.
        if (getPlace(position).getType() == 0)
            return VIEW_TYPE_PLACE_ACTIONS;
        return VIEW_TYPE_PLACE_TAG;
    }

    /**
     * Connects the navigate, edit and delete buttons to the shared listener, which must tell them
     * apart by the view it receives.
     */
    public static class ActionsViewHolder extends RecyclerView.ViewHolder {

        public ActionsViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);

            itemView.findViewById(R.id.navigate).setOnClickListener(clickListener);
            itemView.findViewById(R.id.edit).setOnClickListener(clickListener);
            itemView.findViewById(R.id.delete).setOnClickListener(clickListener);

        }

    }

    /**
     * Caches the two text views and sends taps on the tag layout to the shared listener.
     */
    public static class TagViewHolder extends RecyclerView.ViewHolder {

        public TextView primaryText;
        public TextView secondaryText;

        public TagViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);

            primaryText = itemView.findViewById(R.id.primary_text);
            secondaryText = itemView.findViewById(R.id.secondary_text);

            itemView.findViewById(R.id.tag_layout)
                    .setOnClickListener(onClickListener);
        }

    }

}
