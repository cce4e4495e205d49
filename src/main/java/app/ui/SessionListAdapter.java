/*
 * RecyclerView adapter that lists saved sessions. Each row has a title and two lines of text.
 * onCreateViewHolder inflates saved_session_list_row and the holder looks up its three TextViews.
 * onBindViewHolder chooses the row text by the session's target type: calorieView shows the goal
 * metric capped at the goal value, and stepsView shows the other stats. getSession gives
 * bounds-checked access for callers.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.format.AppUtils;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.retrofit.response.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.SessionViewHolder> {

    /**
     * Holds the caller's list by reference, so changes the caller makes show after a notify call.
     */
    public List<Session> sessions = new ArrayList<>();
    public final Context context;

    public SessionListAdapter(Context context, List<Session> sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    @Override
    public void onBindViewHolder(SessionViewHolder holder, int position) {
        Session session = sessions.get(position);

        if (session != null) {

            // Cast to int, dropping any fraction, before formatting.
            int timeSeconds = (int) session.getDuration();

            if (session.getTargetType() == 0) {
                float calories = session.getCalories();
                // Calories are capped at the goal: 350 with a goal of 300 shows 300. The second
                // line joins steps, "steps in", the duration and the distance, with no space
                // before "steps".
                if (calories >= session.getGoalValue()) {
                    calories = session.getGoalValue();
                }
                holder.calorieView.setText(context.getString(R.string.cal_text, Math.round(calories)));
                holder.stepsView.setText(String.valueOf(session.getSteps() + "steps in " +
                                                        AppUtils.formatDurationShort(timeSeconds) + " " +
                                                        AppUtils.formatDistance(context, session.getDistance(), false)
                ));
            } else if (session.getTargetType() == 1) {
                long steps = (session.getSteps());
                // Steps are capped the same way: 12000 with a goal of 10000 shows "10000steps ".
                if (steps >= session.getGoalValue()) {
                    steps = (long) session.getGoalValue();
                }

                holder.calorieView.setText(String.valueOf(steps + "steps "));
                holder.stepsView.setText(context.getString(R.string.cal_text, Math.round(session.getCalories())) + " " +
                                         "in " + AppUtils.formatDurationShort(timeSeconds) + " " + AppUtils.formatDistance(
                        context, session.getDistance(), false));
            } else if (session.getTargetType() == 2) {
                // Distance is truncated to a whole number before capping, so 1234.7 becomes 1234.
                long distance = (long) (session.getDistance());
                if (distance >= session.getGoalValue()) {
                    distance = (long) session.getGoalValue();
                }
                holder.calorieView.setText(AppUtils.formatDistance(context, distance, false));
                holder.stepsView.setText(String.valueOf(session.getSteps() + "steps in " +
                                                        AppUtils.formatDurationShort(timeSeconds)
                ));
            }

            // Modes 0, 1 and 2 all show the name; other modes leave the title as it was, and other
            // target types leave both text lines as they were.
            int targetMode = session.getTargetMode();
            if (targetMode == 1) {
                holder.titleView.setText(session.getName());
            } else if (targetMode == 0) {
                holder.titleView.setText(session.getName());
            } else if (targetMode == 2) {
                holder.titleView.setText(session.getName());
            }

        }
    }

    @Override
    public SessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_session_list_row, parent, false);

        return new SessionViewHolder(view);
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public Session getSession(int position) {
        if (position >= 0 && position < sessions.size()) {
            return sessions.get(position);
        }
        return null;
    }

    /**
     * Caches the row's three TextViews so binding does no view lookups.
     */
    public class SessionViewHolder extends RecyclerView.ViewHolder {

        public TextView stepsView;
        public TextView calorieView;
        public TextView titleView;

        public SessionViewHolder(View view) {
            super(view);
            stepsView = (TextView) view.findViewById(R.id.tvSteps);
            calorieView = (TextView) view.findViewById(R.id.tvCal);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
        }
    }
}
