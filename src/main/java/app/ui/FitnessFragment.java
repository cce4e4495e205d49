package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.LocalDataStore;
import app.format.AppUtils;
import app.format.Prefs;
import app.here.navigation.SyncManager;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.EditDailySession;
import calvinix.lechal.pod.MainActivity;
import calvinix.lechal.pod.ViewSessionActivity;
import calvinix.lechal.pod.retrofit.response.FitnessData;
import calvinix.lechal.pod.retrofit.response.FitnessFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Activity tab of the main screen: today's steps against the daily step goal, today's
 * calories against the calorie goal when one is set, and the fitness feed from the server. The
 * day's numbers come from the local store, so they are read again on every resume and whenever a
 * pod sync has stored a day.
 */
public class FitnessFragment extends Fragment {

    public FitnessFeedAdapter feedAdapter;
    public SyncManager syncManager;

    /**
     * SyncFitnessDataService sends this action after it has stored a day's data from the pods.
     */
    public BroadcastReceiver fitnessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToday();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fitness, container, false);

        feedAdapter = new FitnessFeedAdapter(new ArrayList<>());
        RecyclerView feedView = view.findViewById(R.id.rvFitnessFeed);
        feedView.setLayoutManager(new LinearLayoutManager(getContext()));
        feedView.setAdapter(feedAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        syncManager = new ViewModelProvider(this).get(SyncManager.class);
        // A reply without a body posts null, which shows as an empty feed.
        syncManager.getFeedLiveData().observe(getViewLifecycleOwner(), feeds -> showFeed(feeds));
        syncManager.loadFeed();

        view.findViewById(R.id.dailyGoals).setOnClickListener(v -> startActivity(new Intent(getContext(), EditDailySession.class)));
        view.findViewById(R.id.cv_start_session).setOnClickListener(v -> ((MainActivity) requireActivity()).startWorkout());
        view.findViewById(R.id.viewSavedSession).setOnClickListener(v -> startActivity(new Intent(getContext(), ViewSessionActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        showToday();
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(fitnessReceiver,
                new IntentFilter("calvinix.lechal.pod.ble.sa.sync_fitness_with_google_fit"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(fitnessReceiver);
    }

    /**
     * Today's record is keyed by the compact date of now, as HomeFragment reads it; a day without
     * a record shows zeros.
     */
    public void showToday() {
        View view = getView();
        if (view == null) return;

        String date = AppUtils.compactDateFormat.format(new Date());
        FitnessData fitness = new LocalDataStore(getContext()).getFitnessDataById(date);
        int goalSteps = Prefs.getDailyGoalSteps(getContext());

        ((TextView) view.findViewById(R.id.daily_steps_count)).setText(String.valueOf(fitness.getSteps()));
        ((TextView) view.findViewById(R.id.targetSteps)).setText(getString(R.string.fitness_steps_goal, goalSteps));
        ProgressBar progressBar = view.findViewById(R.id.seekBarFitness);
        // Max must be set before progress, since ProgressBar clamps progress to max.
        progressBar.setMax(goalSteps);
        progressBar.setProgress(fitness.getSteps());

        // EditDailySession stores the calorie goal next to the step goal; 0 means none is set.
        int goalCalories = requireContext().getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .getInt("dailyGoalCalories", 0);
        int calories = Math.round(fitness.getCal());
        TextView caloriesView = view.findViewById(R.id.stepsCal);
        if (goalCalories > 0) {
            caloriesView.setText(getString(R.string.fitness_calories_goal, calories, goalCalories));
        } else {
            caloriesView.setText(getString(R.string.fitness_calories, calories));
        }
    }

    public void showFeed(List<FitnessFeed> feeds) {
        feedAdapter.feeds = feeds == null ? new ArrayList<>() : feeds;
        feedAdapter.notifyDataSetChanged();
    }
}
