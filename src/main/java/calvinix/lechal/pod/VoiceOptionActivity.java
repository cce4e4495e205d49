/*
 * Voice settings screen with two rows: one to download voice languages, one to choose an installed
 * voice. The download row opens OfflineModeDialogFragment2 in offline mode and
 * DownloadVoiceActivity otherwise. onResume labels the screen with the language and gender of the
 * stored voice skin. ButterKnife binds the views and click handling in onCreate, and onDestroy
 * unbinds them.
 */
package calvinix.lechal.pod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.dialog.OfflineModeDialogFragment2;
import app.format.Prefs;
import app.ui.ToolbarActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoiceSkin;

import java.util.List;

public class VoiceOptionActivity extends ToolbarActivity implements View.OnClickListener {

    public LinearLayout llDownloadLanguage;
    public LinearLayout llSelectVoice;
    public TextView tvSelectGender;
    public Unbinder binding;

    /**
     * Lets other screens start this activity without knowing its class.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, VoiceOptionActivity.class);
    }

    @Override
    public void onClick(View v) {
        // Only the two row ids are handled, and clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.llDownloadLanguage:
                // When the offline-mode preference is set, the dialog is shown and the download
                // screen is not opened.
                if (Prefs.isOfflineMode(getBaseContext())) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    OfflineModeDialogFragment2 offlineModeDialogFragment2 = new OfflineModeDialogFragment2();
                    offlineModeDialogFragment2.show(fragmentManager, OfflineModeDialogFragment2.class.getName());
                } else {
                    startActivity(new Intent(VoiceOptionActivity.this, DownloadVoiceActivity.class));
                }
                break;
            case R.id.llSelectVoice:
                startActivity(new Intent(VoiceOptionActivity.this, SelectVoiceActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_option);
        // Fills llDownloadLanguage, llSelectVoice and tvSelectGender and routes row clicks to
        // onClick. The fields are null before this line runs.
        binding = ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // binding is released after super.onDestroy so the bound views are no longer held by this
        // activity.
        binding.unbind();
    }

    @Override
    public void onResume() {
        // Recomputed on every resume, so a voice picked in SelectVoiceActivity shows when the user
        // returns.
        super.onResume();
        final List<VoiceSkin> list = VoiceCatalog.getInstance().getLocalVoiceSkins();
        long localId = Prefs.getVoiceId(getApplicationContext());
        int i = 0;
        // Linear search for the stored id. With installed ids [7, 12], stored id 12 stops at i =
        // 1; stored id 99 ends at i = 2, which the next check resets to 0.
        for (i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == localId) {
                break;
            }
        }
        // Fall back to the first voice skin when the stored one is not installed
        if (i >= list.size()) {
            i = 0;
        }
        // With no voice installed there is nothing to name, and the label stays as it is.
        if (list.isEmpty()) {
            return;
        }
        final String language = list.get(i).getLanguage();
        String gender = list.get(i).getGender();

        // Only the codes "m", "m/f" and "f" set the label; any other gender value leaves it
        // unchanged.
        switch (gender) {
            case "m":
                tvSelectGender.setText(language+" (Male)");
                break;
            case "m/f":
                tvSelectGender.setText(language+" (Male/Female)");
                break;
            case "f":
                tvSelectGender.setText(language+" (Female)");
                break;
        }
    }
}
