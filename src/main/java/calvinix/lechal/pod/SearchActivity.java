/*
 * Tabbed place search on top of the inherited search screen, with History, Nearby, Tags and Trails
 * pages in a pager. It turns a place choice into a result through the inherited choosePlace and
 * returnPlace. Tag edits and activity results are fanned out to the attached fragments. A
 * Home/Work search that succeeds returns straight to the caller.
 */
package calvinix.lechal.pod;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui.EditLocationDialog;
import app.ui.EditTagDialog;
import app.ui.NearbyFragment;
import app.ui.PlaceListFragment;
import app.ui.PlacesFragment;
import app.ui.SearchActivity2;
import app.ui.SearchPageChangeListener;
import app.ui.TagsFragment;
import app.ui.TrailsFragment;
import app.journey.ui.TabPagerAdapter;
import app.analytics.FirebaseLogger;

import com.calvinix.lechalapp.R;
import com.google.android.material.tabs.TabLayout;

import calvinix.lechal.pod.location_data_models.Place;

import java.util.List;

public class SearchActivity extends SearchActivity2 implements EditLocationDialog.LocationEditListener,
        PlacesFragment.OnPlaceSelectedListener, EditTagDialog.OnTagEditListener {

    /**
     * Pages are added in tab order, and onActivityResult relies on index 0 being the History list
     * fragment.
     */
    public TabPagerAdapter pagerAdapter;

    @Override
    public void onTagEdited(Place place) {
        // Forwards the edited place to every attached fragment that implements the listener.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof EditTagDialog.OnTagEditListener) {
                ((EditTagDialog.OnTagEditListener) fragment).onTagEdited(place);
            }
        }
    }

    @Override
    public void onPlaceSelected(Place place) {
        // The choice goes through the inherited handling first, and is then logged with the
        // place's coordinates and name.
        choosePlace(place);
        FirebaseLogger fl = new FirebaseLogger(this);
        fl.logNavigation("destinationChosen", "pageNearby", place.getLatLng().latitude,
                place.getLatLng().longitude, place.getName());
    }

    @Override
    public void onLocationChosen(Place place) {
        // Hands the place to the inherited return path.
        super.returnPlace(place);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Tags tab searches a new place for its Home or Work favourite (1238): it goes back to
        // the caller as a Home or Work slot, with the slot that the History tab recorded.
        if (requestCode == 1238 && resultCode == RESULT_OK) {
            data.putExtra("viewHomeWork", true);
            // Casts page 0 to the History fragment and sends its selectedIndex under the "title"
            // extra.
            data.putExtra("title", ((PlaceListFragment) pagerAdapter.fragments.get(0)).selectedIndex);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // The tabs open screens through the activity (1237 nearby places, 1249 a trail), so their
        // results are passed on to every attached fragment, which picks its own request code.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Each fragment receives every result, whatever its request code.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // add fragment tabs
        Fragment f1 = PlaceListFragment.newInstance(latitude, longitude);
        pagerAdapter.fragments.add(f1);
        // Titles are added in step with fragments, so each index pairs a page with its label.
        pagerAdapter.titles.add("History");

        Fragment f2 = NearbyFragment.newInstance(latitude, longitude);
        pagerAdapter.fragments.add(f2);
        pagerAdapter.titles.add("Nearby");

        TagsFragment f3 = new TagsFragment();
        pagerAdapter.fragments.add(f3);
        pagerAdapter.titles.add("Tags");

        TrailsFragment f4 = new TrailsFragment();
        pagerAdapter.fragments.add(f4);
        pagerAdapter.titles.add("Trails");

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new SearchPageChangeListener(this));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs are linked to the pager only after the adapter is set, so they can read the
        // page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

}
