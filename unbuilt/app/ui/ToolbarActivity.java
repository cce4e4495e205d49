package app.ui;

import android.os.Bundle;
import android.view.MenuItem;

import calvinix.lechal.pod.BaseFragmentActivity;

/**
 * Base activity whose toolbar helpers do nothing when the activity has no action bar.
 */
public class ToolbarActivity extends BaseFragmentActivity {

    // activities may not have a toolbar
    public void setHomeUpEnabled(boolean enable) {
        g.b.k.a bar = t0();
        if(bar != null)
            bar.c(enable);
    }

    public void setTitleText(String title) {
        g.b.k.a bar = t0();
        if(bar != null)
            bar.a(title);
    }

    public void setTitleRes(int res) {
        if(t0() != null)
            setTitleText(getResources().getString(res));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Up navigation is turned on by default where a bar exists.
        if(t0() != null)
            t0().c(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            // Up finishes the activity instead of navigating to a parent.
            case android.R.id.home :
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
