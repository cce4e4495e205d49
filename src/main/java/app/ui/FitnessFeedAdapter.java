/*
 * RecyclerView adapter that shows one FitnessFeed message per row. Each row inflates
 * item_textview, binds the message into its text1 TextView, and the row count follows the list
 * size.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.retrofit.response.FitnessFeed;

import java.util.List;

public class FitnessFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor stores the caller's list itself, so later changes to that list show up in
     * getItemCount and binding.
     */
    public List<FitnessFeed> feeds;

    public FitnessFeedAdapter(List<FitnessFeed> feeds) {
        this.feeds = feeds;
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View feedsView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_textview,
                parent,
                false);

        return new FitnessFeedViewHolder(feedsView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FitnessFeedViewHolder.
        FitnessFeedViewHolder feedViewHolder = (FitnessFeedViewHolder) holder;

        FitnessFeed feed = feeds.get(position);
        feedViewHolder.messageView.setText(feed.getMessage());
    }

    public class FitnessFeedViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;

        public FitnessFeedViewHolder(View itemView) {
            super(itemView);

            // Looks up the platform id text1, which item_textview is expected to contain.
            messageView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
