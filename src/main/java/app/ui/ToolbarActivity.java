/*
 * Base activity that shows an up arrow in the action bar when one exists and closes itself when
 * that arrow is tapped. Its helpers set the title or the arrow and do nothing without an action
 * bar.
 */
package app.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import calvinix.lechal.pod.BaseFragmentActivity;

public class ToolbarActivity extends BaseFragmentActivity {

    // activities may not have a toolbar
    public void setHomeUpEnabled(boolean enable) {
        ActionBar bar = getSupportActionBar();
        if(bar != null)
            bar.setDisplayHomeAsUpEnabled(enable);
    }

    public void setTitleText(String title) {
        ActionBar bar = getSupportActionBar();
        if(bar != null)
            bar.setTitle(title);
    }

    public void setTitleRes(int res) {
        if(getSupportActionBar() != null)
            setTitleText(getResources().getString(res));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            // The up arrow finishes the activity, and the event is still passed to super.
            case android.R.id.home :
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
