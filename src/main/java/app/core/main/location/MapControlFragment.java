package app.core.main.location;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.format.AppUtils;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.MainActivity;

/**
 * Controls over the main map: the pods' state icon and a recenter button. A touch on the map hands
 * the map to the user's hand, which isFollowing reports, and the recenter button gives it back to
 * the position updates. The panel puts itself in the main screen's fragmentListeners while it is
 * attached, which is how the main screen finds it.
 */
public class MapControlFragment extends Fragment implements MapPanel {

    /**
     * -1 while no pods are connected; the main screen passes 0 on connect.
     */
    public int podState = -1;

    /**
     * True from a touch on the map until the recenter button is pressed.
     */
    public boolean following;

    public MainActivity host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            host = (MainActivity) context;
            host.fragmentListeners.add(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (host != null) {
            host.fragmentListeners.remove(this);
            host = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.recenter).setOnClickListener(v -> {
            following = false;
            v.setVisibility(View.GONE);
            // The host recentres for its current screen at once instead of waiting for the next
            // position.
            if (host != null) host.updateMapForMode();
        });
        showState();
    }

    public void setPodState(int state) {
        podState = state;
        showState();
    }

    public void onMapTouched() {
        following = true;
        if (getView() != null) getView().findViewById(R.id.recenter).setVisibility(View.VISIBLE);
    }

    public boolean isFollowing() {
        return following;
    }

    // Null while the fragment has no view yet; the state is then applied in onViewCreated.
    private void showState() {
        View view = getView();
        if (view == null) return;
        AppUtils.setBatteryIcon(podState, (ImageView) view.findViewById(R.id.battery));
        view.findViewById(R.id.recenter).setVisibility(following ? View.VISIBLE : View.GONE);
    }
}
