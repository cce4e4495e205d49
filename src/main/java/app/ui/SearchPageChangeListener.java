/*
 * Page listener that hides the search activity's soft keyboard whenever the pager's scroll state
 * changes; page selection and scroll progress are ignored.
 */
package app.ui;

import androidx.viewpager.widget.ViewPager;

import calvinix.lechal.pod.SearchActivity;

public class SearchPageChangeListener implements ViewPager.OnPageChangeListener {
    public final SearchActivity activity;

    public SearchPageChangeListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // Calls the activity's hideSoftKeyboard and ignores the position.
        activity.hideSoftKeyboard();
    }
}
