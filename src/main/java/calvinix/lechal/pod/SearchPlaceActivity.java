/*
 * Reuses the inherited search screen with the tab strip and pager hidden; this runs after
 * super.onCreate, so both views exist.
 */
package calvinix.lechal.pod;

import android.os.Bundle;
import android.view.View;

import app.ui.SearchActivity2;

import com.calvinix.lechalapp.R;

public class SearchPlaceActivity extends SearchActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tabs).setVisibility(View.GONE);
        findViewById(R.id.viewpager).setVisibility(View.GONE);
    }

}
