/*
 * Binds voice packages to list rows. A package already on the device, checked by id against the
 * voice catalog, shows the download icon and hides its size. Any other package shows its download
 * size in MB with a gender label. Each bind also sorts the shared package list in place.
 */
package app.journey.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoicePackage;

import app.ui.VoicePackageComparator;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {

    public  List<VoicePackage> packages;

    /**
     * Keeps the caller's list itself, so the sort in onBindViewHolder reorders the caller's list
     * too; the context is not used.
     */
    public LanguageAdapter(List<VoicePackage> voicePackages, Context context) {
        this.packages = voicePackages;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LanguageViewHolder languageHolder = (LanguageViewHolder) holder;
        VoiceCatalog voiceCatalog = VoiceCatalog.getInstance();
        // The package and its language name are read before the sort below, so this row shows what
        // stood at this position when binding began.
        VoicePackage locpak = packages.get(position);
        if (voiceCatalog.isLocalVoiceSkin(locpak.getId())) {
            languageHolder.downloadIcon.setVisibility(View.VISIBLE);
            languageHolder.downloadIcon.setContentDescription("voice" + ". " + "double tap to delete");
            languageHolder.sizeView.setVisibility(View.GONE);
        } else {
            languageHolder.downloadIcon.setVisibility(View.GONE);
            languageHolder.sizeView.setVisibility(View.VISIBLE);
            String gender =null;
            VoicePackage.Gender langGender=locpak.getGender();
            // Only the MALE and FEMALE gender names get a label; for any other name, gender keeps
            // its null start value.
            if(langGender.name().equalsIgnoreCase("MALE"))
            {
                gender="Male";
            }
            else if(langGender.name().equalsIgnoreCase("FEMALE"))
            {
                gender="Female";
            }

            // The "##.##" pattern shows at most two decimals and drops trailing zeros, so 3.50
            // renders as "3.5MB" and 12.0 as "12MB".
            languageHolder.sizeView.setText(new DecimalFormat("##.##").format(  locpak.getDownloadSize() ) + "MB" + " (" + gender + ")");
            languageHolder.sizeView.setContentDescription(new DecimalFormat("##.##").format(  locpak.getDownloadSize() ) + "MB" + " (" + gender + ")" + "double tap to download");
            languageHolder.downloadIcon.setContentDescription(gender + "voice" + ". " + "double tap to delete");
        }
        String languageStr=locpak.getLocalizedLanguage();

        // The sort orders by localized language, then by download size.
        if (packages.size() > 0) {
            Collections.sort(packages, VoicePackageComparator.INSTANCE);
        }
        languageHolder.nameView.setText(languageStr);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_language, parent, false);
        return new LanguageViewHolder(itemView);
    }

    /**
     * Holds the name, size and download-icon views of one row, looked up once per inflated item.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView sizeView;
        public ImageView downloadIcon;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tvLangName);
            this.sizeView = (TextView) itemView.findViewById(R.id.tvLangSize);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.ivDownload);
        }
    }
}
