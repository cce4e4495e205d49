/*
 * Lists the HERE offline map packages installed on the device and lets the user delete one.
 * onCreate registers mapLoaderListener with the MapLoader singleton and requests the package tree,
 * showing the progress bar until onGetMapPackagesComplete walks the tree and puts the installed
 * packages in a MapPackageAdapter. Tapping a row opens DeleteMapDialogFragment with the package
 * title and id. Confirming calls onDeleteMap, which starts the uninstall behind a progress dialog.
 * When the uninstall finishes, the listener refreshes the adapter, dismisses the dialog and asks
 * for the package tree again.
 */
package calvinix.lechal.pod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.FirebaseLogger;
import app.dialog.DeleteMapDialogFragment;
import app.journey.ui.ItemClickListener;
import app.journey.ui.MapPackageAdapter;
import app.journey.ui.RecyclerTouchListener;
import app.ui.ItemSpacingDecoration;
import app.ui.ToolbarActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import calvinix.lechal.pod.customViews.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ManageMapsActivity extends ToolbarActivity implements DeleteMapDialogFragment.DeleteMapListener {
    public EmptyRecyclerView rvManageMaps;
    /**
     * Shared list that the package-tree walk appends to. The adapter is built over it, and
     * uninstall completion copies it back into the adapter's own list.
     */
    public List<MapPackage> installedMaps = new ArrayList<>();
    public ImageView imgEmpty;
    public ProgressBar pbMangeMaps;
    public MapPackageAdapter mapsAdapter;
    public MapLoader mapLoader;
    /**
     * Null until showProgressDialog first runs. onUninstallMapPackagesComplete uses a non-null
     * value to decide whether to dismiss it and reload the package tree.
     */
    public ProgressDialog progressDialog;
    public Unbinder unbinder;

    public static Intent createIntent(Context context){
        return new Intent(context, ManageMapsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_maps);
        // Must run before any bound view is touched, because rvManageMaps, imgEmpty and
        // pbMangeMaps stay null until the binding assigns them.
        unbinder = ButterKnife.bind(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvManageMaps.setLayoutManager(layoutManager);

        // With COMPLEX_UNIT_PX the value passes through unscaled, so dividerPx is 1 on every
        // screen density.
        int dividerPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                1.0f, getApplicationContext().getResources().getDisplayMetrics());
        ItemSpacingDecoration itemSpacingDecoration = new ItemSpacingDecoration(dividerPx, 0, 0, Color.BLACK, null);
        rvManageMaps.addItemDecoration(itemSpacingDecoration);
        rvManageMaps.setItemAnimator(new DefaultItemAnimator());

        rvManageMaps.addOnItemTouchListener(new RecyclerTouchListener(this, rvManageMaps, itemClickListener));

        // The listener is added before getMapPackages so that the asynchronous completion callback
        // reaches this activity.
        mapLoader = MapLoader.getInstance();
        mapLoader.addListener(mapLoaderListener);
        mapLoader.getMapPackages();
        // The list stays hidden while the request is pending. Both completion callbacks switch the
        // two views back.
        pbMangeMaps.setVisibility(View.VISIBLE);
        rvManageMaps.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets the bound view fields to null. The pbMangeMaps null checks in the listener then
        // skip UI work for callbacks that arrive after destruction.
        unbinder.unbind();
        mapLoader.removeListener(mapLoaderListener);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // The position indexes the adapter's own mapPackages list, so the package matches the
            // row that is currently shown.
            MapPackage mapPackage = ((MapPackageAdapter) rvManageMaps.getAdapter()).mapPackages.get(position);
            String selectedState = mapPackage.getTitle();
            int selectedStateId = mapPackage.getId();

            DeleteMapDialogFragment mapDeleteConfirmDialogFragment = new DeleteMapDialogFragment();
            Bundle bundle = new Bundle();
            // The keys are the literal strings used here, so whatever reads these arguments must
            // use the same spelling.
            bundle.putString("selectedSate", selectedState);
            bundle.putInt("selectedStateId", selectedStateId);
            mapDeleteConfirmDialogFragment.setArguments(bundle);
            mapDeleteConfirmDialogFragment.show(getSupportFragmentManager(), "deleteMap");
        }

        // A long press does nothing.
        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    /**
     * Receives the id and title confirmed in the dialog. uninstallMapPackages takes a list of ids,
     * so the single id is wrapped in a one-element list. The dialog is shown without a progress
     * bar, so it stays an indeterminate spinner until the uninstall callback dismisses it. The
     * analytics event records the package title.
     */
    @Override
    public void onDeleteMap(int slectedStateId, String selectedState) {
        List<Integer> mapsToUninstall = new ArrayList<>();
        mapsToUninstall.add(slectedStateId);
        mapLoader.uninstallMapPackages(mapsToUninstall);
        showProgressDialog("Delete map", "Please wait, deleting map...", false);
        new FirebaseLogger(this).logName("navSettingsDownloadMapDelete", selectedState);
    }

    /**
     * The progress, size, update and update-check callbacks only log, under DownloadMapActivity's
     * class name. Install completion does nothing on this screen.
     */
    public MapLoader.Listener mapLoaderListener = new MapLoader.Listener() {
        @Override
        public void onProgress(int i) {
            Log.d(DownloadMapActivity.class.getName(), "onProgress" + i);
        }

        @Override
        public void onInstallationSize(long l, long l1) {
            Log.d(DownloadMapActivity.class.getName(), "onInstallationSize" + l + l1);
        }

        @Override
        public void onInstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
        }

        // Refills the adapter from installedMaps and makes the list visible again. The dialog
        // dismissal and the package-tree reload happen only when a progress dialog exists, that
        // is, after onDeleteMap has run.
        @Override
        public void onUninstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
            Toast.makeText(ManageMapsActivity.this, "Map deleted", Toast.LENGTH_SHORT).show();
            mapsAdapter.mapPackages.clear();
            mapsAdapter.mapPackages.addAll(installedMaps);
            mapsAdapter.notifyDataSetChanged();
            if (pbMangeMaps != null) {
                pbMangeMaps.setVisibility(View.GONE);
                rvManageMaps.setVisibility(View.VISIBLE);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    mapLoader.getMapPackages();
                }
            }
        }

        @Override
        public void onPerformMapDataUpdateComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
            Log.d(DownloadMapActivity.class.getName(), "onPerformMapDataUpdateComplete" + mapPackage + "ResultCode>>" + resultCode);
        }

        @Override
        public void onCheckForUpdateComplete(boolean b, String s, String s1, MapLoader.ResultCode resultCode) {
            Log.d(DownloadMapActivity.class.getName(), "onCheckForUpdateComplete" + b + "---" + s + "---" + s1 + "ResultCode>>" + resultCode);
        }

        // Checks only the root's children, grandchildren and great-grandchildren; the root itself
        // and deeper levels are never examined. For root → A → B → C, each of A, B and C is added
        // if INSTALLED. The adapter is recreated after each grandchild's subtree, always over the
        // same installedMaps list. If no child has children, no adapter or empty view is attached
        // in this callback.
        @Override
        public void onGetMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
            if (pbMangeMaps != null) {
                pbMangeMaps.setVisibility(View.GONE);
                rvManageMaps.setVisibility(View.VISIBLE);
                if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                    // Collect installed packages from the first three levels below the root
                    installedMaps.clear();
                    List<MapPackage> children = mapPackage.getChildren();
                    for (int i = 0; i < children.size(); i++) {
                        MapPackage mapPackageChildren = children.get(i);
                        if (mapPackageChildren.getInstallationState() == MapPackage.InstallationState.INSTALLED) {
                            installedMaps.add(mapPackageChildren);
                        }
                        List<MapPackage> Grandchildren = mapPackageChildren.getChildren();
                        for (int k = 0, len3 = Grandchildren.size(); k < len3; k++) {
                            MapPackage mapPackageGrandChildren = Grandchildren.get(k);
                            if (mapPackageGrandChildren.getInstallationState() == MapPackage.InstallationState.INSTALLED) {
                                installedMaps.add(mapPackageGrandChildren);
                            }

                            List<MapPackage> GreatGrandchildren = mapPackageGrandChildren.getChildren();
                            for (int j = 0, len2 = GreatGrandchildren.size(); j < len2; j++) {
                                MapPackage mapPackageGreatGrandChildren = GreatGrandchildren.get(j);
                                if (mapPackageGreatGrandChildren.getInstallationState() == MapPackage.InstallationState.INSTALLED) {
                                    installedMaps.add(mapPackageGreatGrandChildren);
                                }
                            }
                            mapsAdapter = new MapPackageAdapter(installedMaps);
                            rvManageMaps.setAdapter(mapsAdapter);
                            rvManageMaps.setEmptyView(imgEmpty);
                        }
                    }
                } else {
                    // On any result other than success the list is already visible but gets no new
                    // data; the toast is the only feedback.
                    Toast.makeText(getApplicationContext(), "Please check the internet", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Builds a new dialog on every call and replaces the field. With showProgress true, it shows a
     * horizontal bar from 0 to 100. Because it is not cancelable, back and outside taps do
     * nothing; only the cancel button closes it, and that button first cancels the current
     * MapLoader operation.
     */
    public void showProgressDialog(String title, String description, boolean showProgress) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(description);
        if (showProgress) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
        }
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "cancel", (dialogInterface, i) -> {
            mapLoader.cancelCurrentOperation();
            dialogInterface.dismiss();
        });
        progressDialog.show();
    }
}
