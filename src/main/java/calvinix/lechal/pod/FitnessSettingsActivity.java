/*
 * Shows and edits the user's fitness settings: gender, height, weight, Google Fit sync and
 * clearing the fitness feed. Tapping a row opens the matching dialog fragment. The dialogs report
 * back through the listener methods, which refresh the row text from the lechalPref shared
 * preferences; onGenderSelected also writes the gender there itself. Toggling the sync switch sets
 * settingsChanged, and leaving through back or an options item then returns RESULT_OK to the
 * caller. Clearing the feed checks the network, shows progress and sends a request whose callback
 * hides the progress and reports the outcome in a toast.
 */
package calvinix.lechal.pod;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.ui.ToolbarActivity;
import app.api.ApiClient;
import app.dialog.ClearFeedDialogFragment;
import app.dialog.GenderDialogFragment;
import app.dialog.HeightDialogFragment;
import app.dialog.WeightDialogFragment;
import app.format.Prefs;
import app.route.util.AppUtils;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.retrofit.response.Acknowledgement;
import calvinix.lechal.pod.retrofit.response.ResponseValidator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FitnessSettingsActivity extends ToolbarActivity
    implements
    View.OnClickListener,
    GenderDialogFragment.GenderListener,
    WeightDialogFragment.WeightListener,
    HeightDialogFragment.HeightListener,
    ClearFeedDialogFragment.ClearFeedListener{
    /**
     * Set only by the sync switch; gender, height and weight edits do not set it, so on their own
     * they never produce RESULT_OK.
     */
    public boolean settingsChanged = false;
/**
 * Assigned in onCreate before the update methods first run; the dialog listener callbacks later
 * rewrite their text.
 */
public TextView genderText,heightText,weightText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitness_settings);
        LinearLayout gender_layout = (LinearLayout) findViewById(R.id.llGender);
        gender_layout.setOnClickListener(this);
        LinearLayout height_layout = (LinearLayout)findViewById(R.id.llHeight);
        height_layout.setOnClickListener(this);
        LinearLayout weight_layout = (LinearLayout)findViewById(R.id.llWeight);
        weight_layout.setOnClickListener(this);
        TextView clear_history = (TextView)findViewById(R.id.tvClearHistory);
        clear_history.setOnClickListener(this);
        Switch fitFitSync = (Switch) findViewById(R.id.switch_sync_with_google_fit);
        // The switch is set from the stored value before the listener is attached, so this initial
        // setChecked does not mark the settings as changed.
        fitFitSync.setChecked(Prefs.isGoogleFitSyncEnabled(this));
        fitFitSync.setOnCheckedChangeListener((buttonView, isChecked) -> {
            settingsChanged = true;
            if (isChecked) {
                Prefs.setGoogleFitSyncEnabled(this, true);
            } else {
                Prefs.setGoogleFitSyncEnabled(this, false);
            }
        });
        genderText = (TextView)findViewById(R.id.tvGender);
        heightText = (TextView)findViewById(R.id.tvHeight);
        weightText = (TextView)findViewById(R.id.tvWeight);
        // The stored gender is used directly as an index into the gender string array, so it must
        // lie within that array's bounds.
        genderText.setText(getResources().getStringArray(R.array.gender)[Prefs.getGender(this)]);
        updateWeightText();
        updateHeightText();
    }
    public final void updateHeightText() {
        // Unit 0 reads the height stored in inches and unit 1 the height in centimetres; any other
        // unit leaves the text untouched. Both stored values default to 0 when absent.
        int heightUnits =  getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getInt("heightUnits", 0);
        switch(heightUnits) {
            case 0:
                int value = getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getInt("heightInches", 0);
                // Splits total inches into feet and remaining inches; for example, 70 becomes 5'
                // 10".
                int feet = value / 12;
                int inch = value % 12;
                heightText.setText(feet + "' " + inch + "\"");
                break;
            case 1:
                int cmValue = getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getInt("heightCentimetre", 0);
                heightText.setText(cmValue + " cms");
                break;
        }
    }
    public final void updateWeightText() {
        // Weight is stored as one integer. Unit 0 labels it Kgs and unit 1 Pounds with no
        // conversion between them, and any other unit leaves the text unchanged.
        int weightValue = getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getInt("weightValue", 0);
        int weightUnit = getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getInt("weightUnits", 0);
        switch (weightUnit) {
            case 0:
                weightText.setText(weightValue+" Kgs");
                break;
            case 1:
                weightText.setText(weightValue+" Pounds");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.llGender:
                FragmentManager fm = getSupportFragmentManager();
                // The current gender, defaulting to 0, is handed to the dialog in its arguments
                // under the key gender.
                int gender = getSharedPreferences("lechalPref", Context.MODE_PRIVATE).getInt("gender", 0);
                GenderDialogFragment dialogFragment = new GenderDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("gender",gender);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(fm, "gender");
                break;
            case R.id.llHeight:
                HeightDialogFragment heightFragment = new HeightDialogFragment();
                // The height, weight and clear-feed dialogs get no arguments and all share the tag
                // position.
                heightFragment.show(getSupportFragmentManager(),"position");
                break;
            case R.id.llWeight:
                WeightDialogFragment weightDialogFragment = new WeightDialogFragment();
                weightDialogFragment.show(getSupportFragmentManager(),"position");
                break;
            case R.id.tvClearHistory:
                ClearFeedDialogFragment clearFeedDialogFragment = new ClearFeedDialogFragment();
                clearFeedDialogFragment.show(getSupportFragmentManager(),"position");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item handled here reports RESULT_OK after a sync change, the same as
        // onBackPressed does.
        if (settingsChanged)
            setResult(RESULT_OK);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHeightSaved(){
        updateHeightText();
    }

    @Override
    public void onWeightSaved(){
        updateWeightText();
    }

    @Override
    public void onBackPressed() {
        if (settingsChanged)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onGenderSelected(int position) {
        // apply writes in the background, but the text is set from position directly, so the row
        // updates at once.
        getSharedPreferences("lechalPref", Context.MODE_PRIVATE)
                .edit()
                .putInt("gender", position)
                .apply();
        String[] genderArray = getResources().getStringArray(R.array.gender);
        genderText.setText(genderArray[position]);
    }

    @Override
    public void onClearFeed() {
        // When offline, no progress is shown and no request is sent.
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress(getString(R.string.clearing_fitness));
        ApiClient.getInstance().fitnessService
                .clearFitnessFeed(Prefs.getUserId(this), 116)
                .enqueue(clearFeedCallback);
    }

        public Callback<Acknowledgement> clearFeedCallback = new Callback<Acknowledgement>() {
            @Override
            public void onResponse(Call<Acknowledgement> call, Response<Acknowledgement> response) {
                hideProgress();
                // Success needs an HTTP success, a non-null body and a status that
                // ResponseValidator accepts. Anything else gets the retry toast, which logs
                // errorBody even when the HTTP call itself succeeded.
                if (response.isSuccessful() &&
                        response.body() != null &&
                        ResponseValidator.isSuccessStatus(response.body().getStatus())) {
                    Toast.makeText(FitnessSettingsActivity.this, getString(R.string.clear_fitness_feed), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FitnessSettingsActivity.this, "Please try later", Toast.LENGTH_SHORT).show();
                    AppUtils.logErrorBody(FitnessSettingsActivity.class.getSimpleName(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<Acknowledgement> call, Throwable t) {
                // Network or conversion failures hide the progress and pass the throwable to
                // showError.
                hideProgress();
                showError(t);
            }
        };

}
