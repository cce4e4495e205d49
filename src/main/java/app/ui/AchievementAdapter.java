/*
 * Feeds a list of achievements to a RecyclerView. Each row inflates one layout and shows the
 * achievement's message in its single TextView. The adapter keeps the caller's list itself rather
 * than a copy, so rows follow later edits to that list once the adapter is notified.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.beans.Achievement;

import java.util.ArrayList;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementViewHolder> {

    public ArrayList<Achievement> achievements;

    public AchievementAdapter(ArrayList<Achievement> achivements) {
        this.achievements = achivements;
    }

    @Override
    public AchievementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewh = ViewInflater.inflate(parent, R.layout.item_textview, parent, false);
        return new AchievementViewHolder(viewh);
    }

    @Override
    public void onBindViewHolder(AchievementViewHolder holder, int position) {

        Achievement achievement = achievements.get(position);
        holder.messageView.setText(achievement.getMessage());
    }

    @Override
    public int getItemCount() {
        return achievements.size();
    }

    public static class AchievementViewHolder extends RecyclerView.ViewHolder {
        public TextView messageView;

        public AchievementViewHolder(View v) {
            super(v);
            // Looks up the platform text1 id, so item_textview must contain a TextView with that
            // id.
            messageView = v.findViewById(android.R.id.text1);
        }
    }
}
