/*
 * Lists the voice skins installed on the device through the HERE VoiceCatalog, marks the one whose
 * id is stored in Prefs, and saves a new id when a row is tapped. onCreate builds the list, works
 * out the starting index and hands both to VoiceSkinAdapter. The click listener later reads that
 * adapter back from voiceList, so onCreate must have run before any tap is handled. The adapter's
 * selectedIndex is the state both sides write.
 */
package calvinix.lechal.pod;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ToolbarActivity;
import app.journey.ui.VoiceSkinAdapter;
import app.journey.ui.ItemClickListener;
import app.journey.ui.RecyclerTouchListener;
import app.format.Prefs;
import app.ui.ItemSpacingDecoration;

import com.calvinix.lechalapp.R;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoiceSkin;

import java.util.List;

public class SelectVoiceActivity extends ToolbarActivity {

    public RecyclerView voiceList;

    public ItemClickListener voiceSelectListener = new ItemClickListener() {
        @Override
        public void onItemClick(View child, int position) {
            VoiceSkinAdapter voiceAdapter = (VoiceSkinAdapter) voiceList.getAdapter();
            // position is the tapped row and is used directly as an index into the adapter's
            // skins, so the rows and the skins must stay in the same order.
            VoiceSkin selectedVoiceSkin = voiceAdapter.skins.get(position);
            Prefs.setVoiceId(getApplicationContext(), selectedVoiceSkin.getId());
            // Updating selectedIndex and then notifying the adapter rebinds the rows so the
            // highlight moves to the tapped voice; the Prefs write alone would not change what is
            // on screen.
            voiceAdapter.selectedIndex = position;
            voiceAdapter.notifyDataSetChanged();
            voiceAdapter.notifyDataSetChanged();
        }

        // Long presses are ignored.
        @Override
        public void onItemLongClick(View child, int position) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_voice);
        List<VoiceSkin> voiceSkinsList = VoiceCatalog.getInstance().getLocalVoiceSkins();
        voiceList = findViewById(R.id.rvSelectVoice);


        LinearLayoutManager layoutManager = new LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false);
        voiceList.setLayoutManager(layoutManager);

        //to show separator divider
        int size = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, 1, getApplicationContext().getResources().getDisplayMetrics());
        voiceList.addItemDecoration(new ItemSpacingDecoration(size, 0, 0, Color.BLACK, null));

        long currentSelectedVoiceId = Prefs.getVoiceId(getApplicationContext());
        // Stays 0 when no skin id equals the saved id or the list is empty; e.g. saved id 7 with
        // skins 3 and 5 marks the first row, while Prefs keeps 7 until the user taps a row.
        int selectedIndex = 0;
        for (int i = 0; i < voiceSkinsList.size(); i++) {
            if (voiceSkinsList.get(i).getId() == currentSelectedVoiceId) {
                selectedIndex = i;
                break;
            }
        }
        VoiceSkinAdapter voiceSkinAdapter = new VoiceSkinAdapter(voiceSkinsList, selectedIndex);
        voiceList.setAdapter(voiceSkinAdapter);
        // The touch listener is added after the adapter is set, so voiceSelectListener always
        // finds a VoiceSkinAdapter to cast.
        voiceList.addOnItemTouchListener(new RecyclerTouchListener(this, voiceList, voiceSelectListener));
    }
}
