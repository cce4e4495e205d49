/*
 * Shows a screen for downloading maps, with a bar and a label for how much of the internal data
 * storage is used and free. Tapping the download card, or the manage-maps menu item, opens the
 * next map screen only once the HERE map engine reports it is initialized. In offline mode a card
 * tap shows a dialog instead. ButterKnife injects the views in onCreate, and the stored Unbinder
 * releases them in onDestroy.
 */
package calvinix.lechal.pod;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.ToolbarActivity;
import app.format.Prefs;
import app.dialog.OfflineModeDialogFragment;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.common.MapEngine;

import androidx.fragment.app.FragmentManager;

import java.text.DecimalFormat;

public class DownloadMapHelpActivity extends ToolbarActivity implements View.OnClickListener {

    public CardView cvDownloadMaps;
    public Unbinder unbinder;
    public ProgressBar pbSpace;
    public TextView tvMemoryLeft;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_download_maps:
                // Offline mode is checked first, so the offline dialog appears even when the map
                // engine is ready.
                if (Prefs.isOfflineMode(getBaseContext())) {
                    FragmentManager fm = getSupportFragmentManager();
                    OfflineModeDialogFragment offlineModeDialogFragment = new OfflineModeDialogFragment();
                    offlineModeDialogFragment.show(fm, OfflineModeDialogFragment.class.getName());
                } else if (MapEngine.isInitialized()) {
                    startActivity(DownloadMapActivity.createIntent(this));
                } else {
                    Toast.makeText(this, "Map is not ready, Please try again.", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_map);
        setHomeUpEnabled(true);
        setTitleText("Download maps");
        unbinder = ButterKnife.bind(this);

        // Both sizes are in whole mebibytes, truncated by integer division.
        long storageAvailable = Environment.getDataDirectory().getUsableSpace() / (1024 * 1024);
        long storageTotal = Environment.getDataDirectory().getTotalSpace() / (1024 * 1024);

        pbSpace.setMax(100);
        // Percent used: for example, 64000 MB total and 16000 MB free give (48000 * 100) / 64000 =
        // 75. Multiplying before dividing stops the integer division from rounding the result down
        // to 0.
        pbSpace.setProgress((int) ((storageTotal - storageAvailable) * 100L / storageTotal));

        DecimalFormat df = new DecimalFormat("##.#");
        // Above 1024 MB the figure is shown in GB with at most one decimal, so 1536 MB becomes
        // "1.5GB available". Otherwise whole megabytes are shown, as in "900MB available".
        if (storageAvailable > 1024) {
            float memoryGB = (float) storageAvailable / (1024);
            String memString = df.format(memoryGB);
            tvMemoryLeft.setText("Phone memory:\n" + memString + "GB available");
        } else {
            String memString = df.format(storageAvailable);
            tvMemoryLeft.setText("Phone memory:\n" + memString + "MB available");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_popup_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the views injected by the bind call in onCreate.
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.manage_maps) {
            if (MapEngine.isInitialized()) {
                startActivity(ManageMapsActivity.createIntent(this));
            } else {
                Toast.makeText(DownloadMapHelpActivity.this, "Map is not ready, Please try again.", Toast.LENGTH_SHORT).show();
            }
        }

        // The super result is returned even when the manage-maps item was handled above.
        return super.onOptionsItemSelected(item);
    }
}
