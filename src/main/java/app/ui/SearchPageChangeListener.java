package app.ui;

import androidx.viewpager.widget.ViewPager;

import calvinix.lechal.pod.SearchActivity;

/**
 * Tells the search activity about pager events. Only one of the three callbacks does anything.
 */
public class SearchPageChangeListener implements ViewPager.j_2 {
    public final SearchActivity activity;

    public SearchPageChangeListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int position) {

    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void b(int position) {
        // Calls the activity's z0 and ignores the position.
        activity.z0();
    }
}
