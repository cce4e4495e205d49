/*
 * Shows the stored trails from LocalDataStore in a RecyclerView with dividers and an empty view. A
 * tap opens the trail with request code 1249, and a RESULT_OK result for that code reloads the
 * list from the store.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.data.LocalDataStore;
import app.journey.ui.ItemClickListener;
import app.journey.ui.RecyclerTouchListener;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.ViewTrailActivity;
import calvinix.lechal.pod.adapters.TrailsAdapter;
import calvinix.lechal.pod.customViews.EmptyRecyclerView;
import calvinix.lechal.pod.server_models.Trail;

import java.util.List;

/**
 * Fragment listing the stored trails; tapping a trail opens it in {@link ViewTrailActivity}.
 */
public class TrailsFragment extends Fragment {

    public TrailsAdapter adapter;



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the result code and the request code must match. The whole adapter is then
        // refreshed, not a single row.
        if(Activity.RESULT_OK ==resultCode&& 1249 ==requestCode){
            List<Trail> trailList = new LocalDataStore(getContext()).getTrails();
            adapter.trails=trailList;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_trail, container, false);

        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TrailsAdapter(getContext(), new LocalDataStore(getContext()).getTrails());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<Trail> trails = adapter.trails;
                // An empty list or an out-of-range position gives a null trail, and the activity
                // is still started with that null extra.
                Trail trail = trails != null && trails.size() != 0 && position >= 0 && position < adapter.trails.size()
                        ? adapter.trails.get(position) : null;
                Intent intent = new Intent(getContext(), ViewTrailActivity.class);
                intent.putExtra("trail", trail);
                // Started from the host activity rather than the fragment, so the result is
                // delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1249);
            }
            // Long presses are ignored.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        // Vertical orientation matches the LinearLayoutManager set above, so a divider is drawn
        // below each trail.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));


        return view;
    }

}
