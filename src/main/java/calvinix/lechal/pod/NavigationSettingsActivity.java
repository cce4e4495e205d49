package calvinix.lechal.pod;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.data.LocalDataStore;
import app.dialog.ClearHistoryDialogFragment;
import app.dialog.DayNightDialogFragment;
import app.dialog.MapUnitsDialogFragment;
import app.format.Prefs;
import app.ui.RouteOptionsDialog;
import app.ui.ToolbarActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import calvinix.lechal.pod.location_data_models.Place;

import com.calvinix.lechalapp.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation settings opened from the drawer: each row opens the screen or dialog for its setting;
 * the voice row switches voice on or off.
 * The dialogs report back through the listener methods, which store the value in Prefs' "lechalPref"
 * file, where the map and guidance code reads it.
 */
public class NavigationSettingsActivity extends ToolbarActivity
    implements
    View.OnClickListener,
    DayNightDialogFragment.DayNightListener,
    MapUnitsDialogFragment.MapUnitsListener,
    ClearHistoryDialogFragment.ClearHistoryListener,
    RouteOptionsDialog.OptionsListener {

    public LinearLayout llSelectVoice;
    public LinearLayout llDayNight;
    public LinearLayout llVoiceOptions;
    public LinearLayout llDownLoadMaps;
    public LinearLayout llTrafficFlows;
    public TextView tvMapUnits;
    public TextView tvDayNight;
    public SwitchCompat swVoice;
    public Unbinder binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_settings);
        binding = ButterKnife.bind(this);
        // The units row has no binding of its own; it goes to the same onClick as the bound rows.
        findViewById(R.id.ll_map_units).setOnClickListener(this);
        // The voice row's switch only shows the stored value; a tap on the row flips it.
        swVoice = findViewById(R.id.swVoice);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDayNightText();
        updateMapUnitsText();
        swVoice.setChecked(Prefs.isVoiceOn(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_voice:
                // Voice on or off; the voice itself is picked under voice options.
                Prefs.setVoiceOn(this, !Prefs.isVoiceOn(this));
                swVoice.setChecked(Prefs.isVoiceOn(this));
                break;
            case R.id.ll_voice_options:
                startActivity(VoiceOptionActivity.createIntent(this));
                break;
            case R.id.ll_day_night:
                new DayNightDialogFragment().show(getSupportFragmentManager(), DayNightDialogFragment.class.getSimpleName());
                break;
            case R.id.ll_map_units:
                new MapUnitsDialogFragment().show(getSupportFragmentManager(), MapUnitsDialogFragment.class.getSimpleName());
                break;
            case R.id.ll_downLoad_maps:
                startActivity(new Intent(this, DownloadMapHelpActivity.class));
                break;
            case R.id.ll_traffic_flows:
                startActivity(new Intent(this, TrafficFlowActivity.class));
                break;
            case R.id.ll_route_options:
                new RouteOptionsDialog().show(getSupportFragmentManager(), RouteOptionsDialog.class.getSimpleName());
                break;
            case R.id.ll_simple_turns:
                startActivity(new Intent(this, SimpleTurnsActivity.class));
                break;
            case R.id.ll_clear_history:
                new ClearHistoryDialogFragment().show(getSupportFragmentManager(), ClearHistoryDialogFragment.class.getSimpleName());
                break;
        }
    }

    /**
     * The stored value is the row index of map_view_dn: 0 night, 1 day, 2 automatic.
     */
    public final void updateDayNightText() {
        tvDayNight.setText(getResources().getStringArray(R.array.map_view_dn)[Prefs.getDayNight(this)]);
    }

    /**
     * The stored value is the row index of map_units: 0 metres, 1 miles and feet, 2 miles and yards.
     */
    public final void updateMapUnitsText() {
        tvMapUnits.setText(getResources().getStringArray(R.array.map_units)[Prefs.getMapUnits(this)]);
    }

    @Override
    public void onDayNightSelected(int which) {
        getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .edit()
                .putInt("dayNight", which)
                .apply();
        updateDayNightText();
    }

    @Override
    public void onUnitSelected(int position) {
        getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .edit()
                .putInt("mapUnits", position)
                .apply();
        updateMapUnitsText();
    }

    /**
     * RouteOptionsDialog saves the avoided route types itself; routes read them when they are next
     * calculated.
     */
    @Override
    public void onOptionsChanged(boolean changed) {
    }

    /**
     * Clears the history bit of every stored place. A place that was only history loses its row;
     * a tagged or favourite place keeps its row without the bit.
     */
    @Override
    public void onClearHistory() {
        LocalDataStore dataStore = new LocalDataStore(this);
        List<Place> historyPlaces = new ArrayList<>();
        SQLiteDatabase database = dataStore.openReadableDatabase();
        Cursor cursor = database.query("Tags", null, null, null, null, null, null);
        try {
            Gson gson = new Gson();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Place place = gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), Place.class);
                    if (Place.isHistory(place)) {
                        historyPlaces.add(place);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.close();
        }

        for (Place place : historyPlaces) {
            Place.makeHistory(place, false);
            if (place.getType() == 0) {
                SQLiteDatabase writable = dataStore.openWritableDatabase();
                try {
                    writable.delete("Tags", "placeId" + "=?", new String[]{place.getPlaceId()});
                } finally {
                    writable.close();
                }
            } else {
                dataStore.savePlace(place);
            }
        }
        Toast.makeText(this, getString(R.string.navigation_history_cleared), Toast.LENGTH_SHORT).show();
    }
}
