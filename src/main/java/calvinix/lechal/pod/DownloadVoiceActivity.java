/*
 * Lists the HERE voice packages that can be downloaded and lets the user download one, or delete
 * one already on the device. onCreate starts the catalog download and shows a spinner and loading
 * text until the callback either fills the RecyclerView with the sorted package list or closes the
 * activity. A tap on a row looks up the package in the adapter's list. A local package opens a
 * DeleteVoiceDialogFragment, whose confirmation arrives through onDeleteVoice; any other package
 * starts downloadVoice with a progress dialog driven by the catalog's progress listener. These
 * callbacks share the voiceCatalog and downloadProgressDialog fields.
 */
package calvinix.lechal.pod;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.ui.ItemSpacingDecoration;
import app.ui.ToolbarActivity;
import app.ui.VoicePackageComparator;
import app.journey.ui.LanguageAdapter;
import app.journey.ui.ItemClickListener;
import app.journey.ui.RecyclerTouchListener;
import app.format.Prefs;
import app.dialog.DeleteVoiceDialogFragment;
import app.analytics.FirebaseLogger;

import com.calvinix.lechalapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoicePackage;
import com.here.android.mpa.guidance.VoiceSkin;

import java.util.Collections;
import java.util.List;

public class DownloadVoiceActivity extends ToolbarActivity implements DeleteVoiceDialogFragment.DeleteVoiceListener {
    public RecyclerView rvDownloadVoice;
    public Unbinder unbinder;
    public ProgressBar pbVoice;
    public TextView tvLoading;
    /**
     * Replaced on each showProgressDialog call; the catalog progress listener updates whichever
     * dialog is current.
     */
    public ProgressDialog downloadProgressDialog;
    public VoiceCatalog voiceCatalog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_voice);
        unbinder = ButterKnife.bind(this);

        // Without these views the method returns before setting up the catalog request, the layout
        // manager or the touch listener.
        if (pbVoice == null || tvLoading == null) {
            return;
        }

        pbVoice.setVisibility(View.VISIBLE);
        tvLoading.setVisibility(View.VISIBLE);
        rvDownloadVoice.setVisibility(View.GONE);
        voiceCatalog = VoiceCatalog.getInstance();
        // The list stays hidden until this callback runs. On any error the activity closes, so the
        // list is never shown empty.
        voiceCatalog.downloadCatalog(error -> {
            if (error == VoiceCatalog.Error.NONE) {
                pbVoice.setVisibility(View.GONE);
                tvLoading.setVisibility(View.GONE);
                rvDownloadVoice.setVisibility(View.VISIBLE);
                final List<VoicePackage> voicePackageList = voiceCatalog.getCatalogList();
                // Sorted in place with VoicePackageComparator before the adapter gets it, so
                // adapter positions follow this order.
                Collections.sort(voicePackageList, new VoicePackageComparator());
                LanguageAdapter languageAdapter = new LanguageAdapter(voicePackageList, this);
                rvDownloadVoice.setAdapter(languageAdapter);
            } else {
                pbVoice.setVisibility(View.GONE);
                tvLoading.setVisibility(View.GONE);
                Toast.makeText(this, "please try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        voiceCatalog.setOnProgressEventListener(percentage -> {
            // Progress events that arrive before any dialog exists are dropped.
            if (downloadProgressDialog != null) {
                downloadProgressDialog.setProgress(percentage);
            }
        });

        // The items are not reversed.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        rvDownloadVoice.setLayoutManager(mLayoutManager);

        // With COMPLEX_UNIT_PX the value passes through unchanged, so the spacing is 1 pixel.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, this.getApplicationContext().getResources().getDisplayMetrics());
        ItemSpacingDecoration itemDecoration =
                new ItemSpacingDecoration(spacingInPixels, 0, 0, Color.BLACK, null);
        rvDownloadVoice.addItemDecoration(itemDecoration);
        // RecyclerTouchListener delivers row taps to itemClickListener.
        rvDownloadVoice.addOnItemTouchListener(new RecyclerTouchListener(this, rvDownloadVoice, itemClickListener));

    }

    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            LanguageAdapter languageAdapter = (LanguageAdapter) rvDownloadVoice.getAdapter();
            // The position indexes the adapter's own package list, which is the sorted list set in
            // onCreate.
            final VoicePackage voicePackage = languageAdapter.packages.get(position);
            final long packageId = voicePackage.getId();
            boolean isVoiceLocal = voiceCatalog.isLocalVoiceSkin(packageId);
            Log.e("Downloaded ", "Voices state--->" + isVoiceLocal);
            // For a voice already on the device, the delete dialog opens with its localized
            // language and package id as arguments.
            if (isVoiceLocal) {
                DeleteVoiceDialogFragment dialogFragment = new DeleteVoiceDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SelectedLanguage", voicePackage.getLocalizedLanguage());
                bundle.putLong("SelectPackageId", voicePackage.getId());
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), "deleteVoice");
            } else {
                showProgressDialog("Download voice", "Please wait " + voicePackage.getLocalizedLanguage() + " voice is downloading..");
                // The dialog is shown before the request starts, so progress events from this
                // download find it.
                voiceCatalog.downloadVoice(packageId, error -> {
                    if (error == VoiceCatalog.Error.NONE) {
                        downloadProgressDialog.dismiss();
                        // Only the tapped row is refreshed, so it can show its new downloaded
                        // state.
                        rvDownloadVoice.getAdapter().notifyItemChanged(position);
                        Toast.makeText(DownloadVoiceActivity.this, "Voice download completed.", Toast.LENGTH_SHORT).show();
                    } else {
                        hideProgress();
                        Toast.makeText(DownloadVoiceActivity.this, "Couldn't download voice. \n Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });
                // The analytics event is logged when the download starts, whatever its outcome.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(DownloadVoiceActivity.this);
                String voiceName = voicePackage.getLocalizedLanguage();
                Bundle b = new Bundle();
                b.putString("name", voiceName);
                firebaseAnalytics.logEvent("navSettingsDownloadVoice", b);
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the catalog, obtained through getInstance, from calling into
        // this destroyed activity. voiceCatalog is null if onCreate returned early.
        if (voiceCatalog != null) {
            voiceCatalog.setOnProgressEventListener(null);
        }
        unbinder.unbind();
    }

    public void showProgressDialog(final String title, final String message) {
        this.downloadProgressDialog = new ProgressDialog(DownloadVoiceActivity.this);
        this.downloadProgressDialog.setTitle(title);
        // Back presses and outside taps cannot close the dialog. Before the download callback,
        // only the cancel button closes it, and that button also cancels the catalog operation.
        this.downloadProgressDialog.setCancelable(false);
        this.downloadProgressDialog.setMessage(message);
        // The horizontal bar style allows percentage progress.
        this.downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.downloadProgressDialog.setProgress(0);
        this.downloadProgressDialog.setMax(100);
        this.downloadProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "cancel", (dialog, which) -> {
            DownloadVoiceActivity.this.voiceCatalog.cancel();
            dialog.dismiss();
        });
        this.downloadProgressDialog.show();
    }

    @Override
    public void onDeleteVoice(String headerText, long packageID) {
        voiceCatalog.deleteVoiceSkin(packageID);
        rvDownloadVoice.getAdapter().notifyDataSetChanged();
        List<VoiceSkin> listVoices = voiceCatalog.getLocalVoiceSkins();
        // Applies only when voices remain and the stored voice id is no longer local, as when the
        // chosen voice was just deleted. With no voices left, the stored id stays as it is.
        if (listVoices != null && listVoices.size() > 0 && !voiceCatalog.isLocalVoiceSkin(Prefs.getVoiceId(this))) {
            Prefs.setVoiceId(this, listVoices.get(0).getId()); // Fall back to the first remaining local voice
        }
        Toast.makeText(this, "voice deleted", Toast.LENGTH_SHORT).show();
        FirebaseLogger firebaseLogger = new FirebaseLogger(this);
        firebaseLogger.logName("navSettingsDownloadVoiceDelete",
                headerText);
    }
}
