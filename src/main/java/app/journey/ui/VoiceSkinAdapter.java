/*
 * Binds voice skins to radio-button rows. Each row shows the skin's language name and a gender
 * label, and only the row at selectedIndex is checked.
 */
package app.journey.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.guidance.VoiceSkin;

import java.util.List;

public class VoiceSkinAdapter extends RecyclerView.Adapter {

    public  List<VoiceSkin> skins;
    /**
     * Position of the checked row; a change shows on a row only when that row is bound again.
     */
    public int selectedIndex = 0;

    public VoiceSkinAdapter(List<VoiceSkin> skins, int selectedPos) {
        this.skins = skins;
        this.selectedIndex = selectedPos;
    }

    @Override
    public int getItemCount() {
        return skins.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        VoiceSkinViewHolder voiceHolder = (VoiceSkinViewHolder) holder;

        VoiceSkin voiceSkin = skins.get(position);
        String name = voiceSkin.getLanguage();
        String gender = voiceSkin.getGender();
        // Gender codes are compared case-sensitively: "f", "m" and "m/f" become Female, Male and
        // Male/Female, and any other code shows nothing. Skins named "none" or "beeps and
        // vibrations", in any letter case, never show a gender, so "m" with the name "English"
        // reads Male but with "None" reads blank.
        if (gender.equals("f")) {
            if (!name.equalsIgnoreCase("none") && !name.equalsIgnoreCase("beeps and vibrations")) {
                voiceHolder.genderView.setText("Female");
            } else {
                voiceHolder.genderView.setText("");
            }
        } else if (gender.equals("m")) {
            if (!name.equalsIgnoreCase("none") && !name.equalsIgnoreCase("beeps and vibrations")) {
                voiceHolder.genderView.setText("Male");
            } else {
                voiceHolder.genderView.setText("");
            }
        } else if (gender.equals("m/f")) {
            if (!name.equalsIgnoreCase("none") && !name.equalsIgnoreCase("beeps and vibrations")) {
                voiceHolder.genderView.setText("Male/Female");
            } else {
                voiceHolder.genderView.setText("");
            }
        } else {
            voiceHolder.genderView.setText("");
        }
        // Whatever case the name arrives in, the beeps entry is shown with one fixed spelling.
        if (name.equalsIgnoreCase("beeps and vibrations")) {
            voiceHolder.nameView.setText("Beeps and vibrations");
        } else {
            voiceHolder.nameView.setText(name);
        }
        // Both branches are set because a recycled holder keeps the check state of the row it
        // showed before.
        if (selectedIndex == position) {
            voiceHolder.radioButton.setChecked(true);
        } else {
            voiceHolder.radioButton.setChecked(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_voice, parent, false);
        return new VoiceSkinViewHolder(itemView);
    }

    /**
     * Holds the name, gender and radio views of one row.
     */
    public class VoiceSkinViewHolder extends RecyclerView.ViewHolder {
        public  TextView nameView;
        public TextView genderView;
        public RadioButton radioButton;

        public VoiceSkinViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.tvVoiceName);
            this.genderView = (TextView) itemView.findViewById(R.id.tvGender);
            this.radioButton = (RadioButton) itemView.findViewById(R.id.rbVoice);
        }
    }

}
