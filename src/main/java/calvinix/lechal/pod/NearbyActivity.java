/*
 * Shows a PlacesFragment for the point-of-interest category the caller passes in. It hands the
 * chosen place back to the caller as the activity result.
 */
package calvinix.lechal.pod;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.ui.PlacesFragment;
import app.ui.ToolbarActivity;
import app.journey.ui.ChildItem;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.location_data_models.Place;

public class NearbyActivity extends ToolbarActivity implements PlacesFragment.OnPlaceSelectedListener {

  /**
   * The place goes back under the "place" key with RESULT_OK. finish then closes the screen so the
   * caller receives it.
   */
  @Override public void onPlaceSelected(Place place) {
    Intent data = new Intent();
    data.putExtra("place", place);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fragment);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Intent data = getIntent();
    // The "poi" extra is required. If it is missing, childItem is null and reading its title
    // throws.
    ChildItem childItem = data.getParcelableExtra("poi");
    String title = childItem.title;
    setTitle(title);

    // Missing coordinates default to 0, 0.
    double lat = data.getDoubleExtra("lat", 0);
    double lng = data.getDoubleExtra("lng", 0);

    PlacesFragment fragment = PlacesFragment.newInstance(childItem, lat, lng);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.add(R.id.container, fragment);
    fragmentTransaction.commit();
  }
}
