/*
 * Lets the user browse the HERE MapLoader package tree by continent and country, and download or
 * delete leaf packages. onCreate registers mapLoaderListener and requests the tree;
 * onGetMapPackagesComplete stores it in rootPackage and lists the children of the child at
 * regionIndex. Tapping a row either opens a country list (level 2) or, for a leaf, asks to
 * download or delete it; the answers reach onDialogConfirmed or onDeleteMap, which start the work
 * behind a progress dialog. When an install or uninstall completes, the tree is requested again,
 * which rebuilds the list and reopens the country at countryIndex if one is set.
 */
package calvinix.lechal.pod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.DialogLauncher;
import app.ui.ToolbarActivity;
import app.analytics.FirebaseLogger;
import app.dialog.DeleteMapDialogFragment;
import app.ui.DividerItemDecoration;
import app.journey.ui.ItemClickListener;
import app.journey.ui.MapChildAdapter;
import app.journey.ui.RecyclerTouchListener;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import java.util.ArrayList;
import java.util.List;

public class DownloadMapActivity extends ToolbarActivity implements DialogLauncher.DialogCallback, View.OnClickListener, DeleteMapDialogFragment.DeleteMapListener {
    public ProgressBar progressBar;
    public RecyclerView countriesList;
    public ImageView africaIcon;
    public ImageView southAmericaIcon;
    public ImageView europeIcon;
    public ImageView oceaniaIcon;
    public ImageView northAmericaIcon;
    public ImageView asiaIcon;
    public TextView titleText;


    /**
     * Created by showProgressDialog and never cleared, so after the first install or delete it
     * stays non-null.
     */
    public ProgressDialog progressDialog;
    /**
     * 1 while the list shows a region's children, 2 while it shows a country's children;
     * onItemClick and onBackPressed branch on it.
     */
    public int level = 1;
    /**
     * The row last tapped. onDialogConfirmed installs it, so it must be set before the download
     * dialog is confirmed.
     */
    public MapPackage selectedPackage;

    /**
     * The whole tree from the last successful getMapPackages; its children are indexed by
     * regionIndex.
     */
    public MapPackage rootPackage;
    public MapLoader mapLoader;
    /**
     * -1 when no country is open, otherwise the open country's position within the current region;
     * onGetMapPackagesComplete uses it to reopen that country after a reload.
     */
    public int countryIndex = -1;
    /**
     * Index into rootPackage's children set by the continent buttons in onClick: 0 North America,
     * 1 South America, 2 Europe, 3 Africa, 4 Asia, 5 Oceania, mirrored in onBackPressed.
     */
    public int regionIndex = 0;

    /**
     * One listener on the shared MapLoader, added in onCreate and removed in onDestroy; results of
     * list, install and uninstall requests all arrive here.
     */
    public MapLoader.Listener mapLoaderListener =
            new MapLoader.Listener() {

                @Override
                public void onInstallationSize(long diskSize, long networkSize) {
                    Log.d(DownloadMapActivity.class.getName(), "onInstallationSize" + diskSize + networkSize);
                }

                @Override
                public void onCheckForUpdateComplete(
                        boolean updateAvailable, String currentMapVersion, String newMapVersion, MapLoader.ResultCode resultCode) {
                    Log.d(DownloadMapActivity.class.getName(), "onCheckForUpdateComplete" + updateAvailable + "---" + currentMapVersion + "---" + newMapVersion + "ResultCode>>" + resultCode);
                }

                @Override
                public void onPerformMapDataUpdateComplete(MapPackage rootMapPackage, MapLoader.ResultCode resultCode) {
                    Log.d(DownloadMapActivity.class.getName(), "onPerformMapDataUpdateComplete" + rootMapPackage + "ResultCode>>" + resultCode);
                }

                @Override
                public void onInstallMapPackagesComplete(MapPackage rootMapPackage, MapLoader.ResultCode resultCode) {
                    Log.d(DownloadMapActivity.class.getName(), "onInstallMapPackagesComplete" + rootMapPackage + "ResultCode>>" + resultCode);
                    // Before the first install or delete progressDialog is null, so nothing is
                    // reloaded. Afterwards getMapPackages fetches the tree again, so the list
                    // shows the new installation states.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        mapLoader.getMapPackages();
                    }
                    // The message is picked by the result code's ordinal, so it follows the
                    // declaration order of MapLoader.ResultCode. Ordinal 0 is reported as success,
                    // and ordinals outside 0 to 10 show no message.
                    switch (resultCode.ordinal()) {
                        case 0:
                            Toast.makeText(DownloadMapActivity.this, "Map download completed", Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            Toast.makeText(DownloadMapActivity.this, "check connectivity", Toast.LENGTH_LONG).show();
                            break;
                        case 3:
                            Toast.makeText(DownloadMapActivity.this, "No update found ", Toast.LENGTH_LONG).show();
                            break;
                        case 4:
                            Toast.makeText(DownloadMapActivity.this, "Not enough space ", Toast.LENGTH_LONG).show();
                            break;
                        case 5:
                            Toast.makeText(DownloadMapActivity.this, "Download map cancelled ", Toast.LENGTH_LONG).show();
                            break;
                        case 6:
                            Toast.makeText(DownloadMapActivity.this, "Server not responding ", Toast.LENGTH_LONG).show();
                            break;
                        case 7:
                            Toast.makeText(DownloadMapActivity.this, "Unexpected error ", Toast.LENGTH_LONG).show();
                            break;
                        case 8:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 9:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 10:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;

                    }
                }

                @Override
                public void onGetMapPackagesComplete(
                        MapPackage rootMapPackage, MapLoader.ResultCode resultCode) {
                    // progressBar is assigned in onCreate before getMapPackages is called; the
                    // check skips all view work if the callback finds it unset.
                    if (progressBar != null) {
                        countriesList.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // On failure the earlier rootPackage and the list's current adapter stay
                        // in place, and only the toast is shown.
                        if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                            rootPackage = rootMapPackage;
                            // showRegions sets level to 1 and lists the region at regionIndex, so
                            // a reload returns to the region view unless the branch below reopens
                            // a country.
                            showRegions();
                            // countryIndex is above -1 only while a country is open: onItemClick
                            // sets it and onClick resets it. After an install or delete inside a
                            // country, the user is therefore put back in that same country.
                            if (DownloadMapActivity.this.countryIndex > -1) {
                                MapPackage selectedMapPackage =
                                        DownloadMapActivity.this.getSelectedCountry();
                                MapChildAdapter arrayAdapter =
                                        new MapChildAdapter(selectedMapPackage);
                                DownloadMapActivity.this.countriesList.setAdapter(arrayAdapter);
                                DownloadMapActivity.this.level = 2;
                                titleText.setText(selectedMapPackage.getTitle().toUpperCase());
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please check the internet", Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onUninstallMapPackagesComplete(MapPackage rootMapPackage, MapLoader.ResultCode resultCode) {
                    Log.d(DownloadMapActivity.class.getName(), "onUninstallMapPackagesComplete" + rootMapPackage + "ResultCode>>" + resultCode);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        mapLoader.getMapPackages();
                    }
                    // The same ordinal-based mapping as for installs, with ordinal 0 reported as a
                    // successful delete.
                    switch (resultCode.ordinal()) {
                        case 0:
                            Toast.makeText(DownloadMapActivity.this, "Map deleted successfully", Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            Toast.makeText(DownloadMapActivity.this, "check connectivity", Toast.LENGTH_LONG).show();
                            break;
                        case 3:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 4:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 5:
                            Toast.makeText(DownloadMapActivity.this, "Map deleted fail ", Toast.LENGTH_LONG).show();
                            break;
                        case 6:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 7:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 8:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 9:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;
                        case 10:
                            Toast.makeText(DownloadMapActivity.this, "Error please try again", Toast.LENGTH_LONG).show();
                            break;

                    }
                }

                @Override
                public void onProgress(int percentage) {
                    Log.d(DownloadMapActivity.class.getName(), "onProgress" + percentage);
                    if (progressDialog != null) {
                        progressDialog.setProgress(percentage);
                        // At 100 percent the dialog closes and an analytics event is logged. The
                        // completion callback later calls dismiss again and still reloads the
                        // tree, because progressDialog keeps its reference.
                        if (percentage >= 100) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                new FirebaseLogger(DownloadMapActivity.this).logEvent("while installing the map");
                            }
                        }
                    }
                }
            };
    /**
     * Row taps are resolved against the adapter currently set on the list, so position always
     * refers to the package list on screen.
     */
    public ItemClickListener itemClickListener =
            new ItemClickListener() {
                @Override
                public void onItemLongClick(View view, final int position) {
                }

                @Override
                public void onItemClick(View view, int position) {
                    MapChildAdapter adapter = (MapChildAdapter) countriesList.getAdapter();
                    selectedPackage = adapter.mapPackage.getChildren().get(position);
                    // A package with children is a group to open; only packages with no children
                    // can be downloaded or deleted.
                    int children = selectedPackage.getChildren().size();
                    MapPackage.InstallationState installationState =
                            selectedPackage.getInstallationState();
                    if (level == 1) {
                        // countryIndex records the tapped position, so getSelectedCountry returns
                        // the same package as selectedPackage, and a later reload can reopen it.
                        if (children > 0) {
                            titleText.setText(selectedPackage.getTitle().toUpperCase());
                            level = 2;
                            countryIndex = position;
                            MapPackage selectedMapPackage = DownloadMapActivity.this.getSelectedCountry();
                            MapChildAdapter arrayAdapter = new MapChildAdapter(selectedMapPackage);
                            countriesList.setAdapter(arrayAdapter);
                        } else {
                            if (installationState == MapPackage.InstallationState.NOT_INSTALLED) {
                                // The size is getSize() divided by 1024 in integer division:
                                // 204800 shows 200MB and 1500 shows 1MB. The user's answer comes
                                // back through onDialogConfirmed.
                                DialogLauncher.Companion.show(getSupportFragmentManager(), "Download map", getString(R.string.download_map_alert, selectedPackage.getTitle(), selectedPackage.getSize() / 1024 + "MB"), 1237);
                            } else if (installationState == MapPackage.InstallationState.PARTIALLY_INSTALLED) {
                            } else if (installationState == MapPackage.InstallationState.INSTALLED) {
                                String message = selectedPackage.getTitle();
                                int id = selectedPackage.getId();
                                DeleteMapDialogFragment alertDialogFragment = new DeleteMapDialogFragment();
                                Bundle bundle = new Bundle();
                                // The title and id travel in the fragment's arguments under these
                                // two keys.
                                bundle.putString("selectedSate", message);
                                bundle.putInt("selectedStateId", id);
                                alertDialogFragment.setArguments(bundle);
                                alertDialogFragment.show(getSupportFragmentManager(), "deleteMap");
                            }
                        }
                    } else if (level == 2) {
                        // At level 2 rows with children are ignored; only leaves get the same
                        // download or delete handling as at level 1.
                        if (children == 0) {
                            if (installationState == MapPackage.InstallationState.NOT_INSTALLED) {

                                DialogLauncher.Companion.show(getSupportFragmentManager(), "Download map", getString(R.string.download_map_alert, selectedPackage.getTitle(), selectedPackage.getSize() / 1024 + "MB"), 1237);

                            } else if (installationState == MapPackage.InstallationState.PARTIALLY_INSTALLED) {
                            } else if (installationState == MapPackage.InstallationState.INSTALLED)

                            {
                                String message = selectedPackage.getTitle();
                                int id = selectedPackage.getId();
                                DeleteMapDialogFragment alertDialogFragment = new DeleteMapDialogFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("selectedSate", message);
                                bundle.putInt("selectedStateId", id);
                                alertDialogFragment.setArguments(bundle);
                                alertDialogFragment.show(getSupportFragmentManager(), "deleteMap");
                            }

                        }
                    }
                }
            };

    public static Intent createIntent(Context context) {
        return new Intent(context, DownloadMapActivity.class);
    }

    /**
     * Valid only while countryIndex is a position within the current region's children; with the
     * initial -1 the list lookup throws, so callers check or set it first.
     */
    public MapPackage getSelectedCountry() {
        return this.getSelectedRegion().getChildren().get(countryIndex);
    }

    /**
     * rootPackage must already be loaded, which is why every continent case in onClick returns
     * early while it is null.
     */
    public final void showRegions() {
        level = 1;
        MapPackage selectedMapPackage = this.getSelectedRegion();
        MapChildAdapter arrayAdapter = new MapChildAdapter(selectedMapPackage);
        countriesList.setAdapter(arrayAdapter);
    }

    /**
     * Other request ids are ignored. The install is requested before the dialog is shown; progress
     * and completion then arrive through mapLoaderListener.
     */
    @Override
    public void onDialogConfirmed(int reqId) {
        // 1237 is the request code of the download confirmation dialog
        if (reqId == 1237) {
            List<Integer> packageIdList = new ArrayList<>();
            packageIdList.add(selectedPackage.getId());
            mapLoader.installMapPackages(packageIdList);
            showProgressDialog("Download map", "Please wait, downloading map...", true);
            FirebaseLogger logger = new FirebaseLogger(this);
            logger.logName("navSettingsDownloadMap", selectedPackage.getTitle());


        }
    }

    /**
     * Handles the six continent buttons. countryIndex is cleared first, so a later reload stays at
     * the region level. Each case does nothing until the tree has loaded; otherwise it marks its
     * own icon active and the other five inactive, sets regionIndex and the title, and lists that
     * region.
     */
    @Override
    public void onClick(View v) {
        countryIndex = -1;
        switch (v.getId()) {
            case R.id.img_north_america:
                if (rootPackage == null) break;
                northAmericaIcon.setImageResource(R.mipmap.txt_active_nm);
                europeIcon.setImageResource(R.mipmap.txt_block_ep);
                africaIcon.setImageResource(R.mipmap.txt_block_af);
                southAmericaIcon.setImageResource(R.mipmap.txt_block_sa);
                oceaniaIcon.setImageResource(R.mipmap.txt_block_on);
                asiaIcon.setImageResource(R.mipmap.txt_block_aa);
                regionIndex = 0;
                titleText.setText("NORTH AMERICA");
                showRegions();
                break;
            case R.id.img_europe:
                if (rootPackage == null) break;
                europeIcon.setImageResource(R.mipmap.txt_active_ep);
                northAmericaIcon.setImageResource(R.mipmap.txt_block_nm);
                africaIcon.setImageResource(R.mipmap.txt_block_af);
                southAmericaIcon.setImageResource(R.mipmap.txt_block_sa);
                oceaniaIcon.setImageResource(R.mipmap.txt_block_on);
                asiaIcon.setImageResource(R.mipmap.txt_block_aa);
                regionIndex = 2;
                titleText.setText("EUROPE");
                showRegions();
                break;
            case R.id.img_africa:
                if (rootPackage == null) break;
                africaIcon.setImageResource(R.mipmap.txt_active_af);
                europeIcon.setImageResource(R.mipmap.txt_block_ep);
                northAmericaIcon.setImageResource(R.mipmap.txt_block_nm);
                southAmericaIcon.setImageResource(R.mipmap.txt_block_sa);
                oceaniaIcon.setImageResource(R.mipmap.txt_block_on);
                asiaIcon.setImageResource(R.mipmap.txt_block_aa);
                regionIndex = 3;
                titleText.setText("AFRICA");
                showRegions();
                break;
            case R.id.img_south_america:
                if (rootPackage == null) break;
                southAmericaIcon.setImageResource(R.mipmap.txt_active_sa);
                africaIcon.setImageResource(R.mipmap.txt_block_af);
                europeIcon.setImageResource(R.mipmap.txt_block_ep);
                northAmericaIcon.setImageResource(R.mipmap.txt_block_nm);
                asiaIcon.setImageResource(R.mipmap.txt_block_aa);
                oceaniaIcon.setImageResource(R.mipmap.txt_block_on);
                regionIndex = 1;
                titleText.setText("SOUTH AMERICA");
                showRegions();
                break;
            case R.id.img_asia:
                if (rootPackage == null) break;
                asiaIcon.setImageResource(R.mipmap.txt_active_aa);
                oceaniaIcon.setImageResource(R.mipmap.txt_block_on);
                southAmericaIcon.setImageResource(R.mipmap.txt_block_sa);
                africaIcon.setImageResource(R.mipmap.txt_block_af);
                europeIcon.setImageResource(R.mipmap.txt_block_ep);
                northAmericaIcon.setImageResource(R.mipmap.txt_block_nm);
                regionIndex = 4;
                titleText.setText("ASIA");
                showRegions();
                break;
            case R.id.img_oceania:
                if (rootPackage == null) break;
                oceaniaIcon.setImageResource(R.mipmap.txt_active_on);
                southAmericaIcon.setImageResource(R.mipmap.txt_block_sa);
                africaIcon.setImageResource(R.mipmap.txt_block_af);
                europeIcon.setImageResource(R.mipmap.txt_block_ep);
                northAmericaIcon.setImageResource(R.mipmap.txt_block_nm);
                asiaIcon.setImageResource(R.mipmap.txt_block_aa);
                regionIndex = 5;
                titleText.setText("OCEANIA");
                showRegions();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress dialog is showing. That dialog is not cancelable, so
        // only its cancel button or the end of the operation closes it.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                return;
            }
        }
        // At level 2, back clicks the current region's button, which clears countryIndex and calls
        // showRegions; at level 1 the activity closes.
        if (level == 2) {
            switch (regionIndex) {
                case 0:
                    northAmericaIcon.performClick();
                    break;
                case 1:
                    southAmericaIcon.performClick();
                    break;
                case 2:
                    europeIcon.performClick();
                    break;
                case 3:
                    africaIcon.performClick();
                    break;
                case 4:
                    asiaIcon.performClick();
                    break;
                case 5:
                    oceaniaIcon.performClick();
                    break;
            }
        } else if (level == 1) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_map_list);
        setTitleText("Download maps");

        titleText = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.pb_countries);
        northAmericaIcon = findViewById(R.id.img_north_america);
        northAmericaIcon.setOnClickListener(this);
        europeIcon = findViewById(R.id.img_europe);
        europeIcon.setOnClickListener(this);
        africaIcon = findViewById(R.id.img_africa);
        africaIcon.setOnClickListener(this);
        southAmericaIcon = findViewById(R.id.img_south_america);
        southAmericaIcon.setOnClickListener(this);
        oceaniaIcon = findViewById(R.id.img_oceania);
        oceaniaIcon.setOnClickListener(this);
        asiaIcon = findViewById(R.id.img_asia);
        asiaIcon.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        countriesList = findViewById(R.id.rv_countries);
        countriesList.setLayoutManager(layoutManager);
        countriesList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        countriesList.setItemAnimator(new DefaultItemAnimator());
        countriesList.addOnItemTouchListener(
                new RecyclerTouchListener(this, countriesList, itemClickListener));


        // regionIndex 0 matches the North America button, which is shown as active from the start.
        regionIndex = 0;
        northAmericaIcon.setBackground(ContextCompat.getDrawable(this, R.mipmap.txt_active_nm));
        // The tree arrives later through onGetMapPackagesComplete. Until then the list and title
        // stay hidden, the progress bar shows, and continent clicks do nothing because rootPackage
        // is still null.
        mapLoader = MapLoader.getInstance();
        mapLoader.addListener(mapLoaderListener);
        mapLoader.getMapPackages();
        countriesList.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the shared MapLoader from calling back into this activity
        // after it is destroyed.
        mapLoader.removeListener(mapLoaderListener);
        super.onDestroy();
    }

    public MapPackage getSelectedRegion() {

        // Throws while rootPackage is null, that is, before the first successful load.
        return rootPackage.getChildren().get(regionIndex);
    }


    /**
     * Each call replaces progressDialog with a new dialog that back presses and outside taps
     * cannot close. Its cancel button asks MapLoader to cancel the current operation. With
     * withProgress the bar runs from 0 to 100 with the numeric count hidden, matching the
     * percentages onProgress passes in.
     */
    public void showProgressDialog(String title, String message, boolean withProgress) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        if (withProgress) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setMax(100);
        }
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "cancel",
                (dialog, which) -> {
                    mapLoader.cancelCurrentOperation();
                    dialog.dismiss();
                });
        progressDialog.show();
    }

    @Override
    public void onDeleteMap(int id, String mapId) {
        List<Integer> id1 = new ArrayList<>();
        id1.add(id);
        mapLoader.uninstallMapPackages(id1);
        showProgressDialog("Delete map", "Please wait, deleting map...", false);
        FirebaseLogger logger = new FirebaseLogger(this);
        logger.logName("navSettingsDownloadMapDelete", mapId);
    }
}
