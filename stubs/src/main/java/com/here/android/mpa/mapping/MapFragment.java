/* Stand-in for the map SDK's MapFragment: the fragment that shows the map, written from the
   app's callers. init() sets up the engine and the Map and reports Error.NONE on the main thread;
   the view is a plain MapView (background colour, lines and dots). */
package com.here.android.mpa.mapping;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;

public class MapFragment extends Fragment {

    private final MapGestureHandler gestures = new MapGestureHandler();
    private Map map;
    private MapView view;
    private View.OnTouchListener touchListener;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new MapView(inflater.getContext(), gestures);
        view.setMap(map);
        view.setOnTouchListener(touchListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (view != null) view.setMap(null);
        view = null;
        super.onDestroyView();
    }

    /** Creates the map (once) and starts the engine; listener hears Error.NONE on the main thread. */
    public void init(OnEngineInitListener listener) {
        if (map == null) {
            map = new Map();
            if (view != null) view.setMap(map);
        }
        MapEngine.init(getActivity(), listener);
    }

    /** Null until init has been called. */
    public Map getMap() {
        return map;
    }

    /** Null until init has been called. */
    public MapGesture getMapGesture() {
        return map == null ? null : gestures;
    }

    /** Sees every touch on the map before the map's own gestures; returning true stops them. */
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
        if (view != null) view.setOnTouchListener(listener);
    }
}
