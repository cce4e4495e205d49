/*
 * Edits the daily step goal and shows a calorie figure derived from it as the user types. The step
 * field starts with the stored goal, and a TextWatcher recomputes the calorie label on every
 * change. The save card writes both the steps and the label's current text to shared preferences,
 * logs the change and closes the screen.
 */
package calvinix.lechal.pod;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.ui.ToolbarActivity;
import app.format.Prefs;
import app.analytics.FirebaseLogger;

import com.calvinix.lechalapp.R;

public class EditDailySession extends ToolbarActivity implements View.OnClickListener {
    public EditText editSteps;
    public TextView textCalories;

    /**
     * Both inputs are fixed at 170, so the result is steps times about 0.0425. Step by step: 170 *
     * 0.163385915 / 12 is about 2.3146, 5280 divided by that is about 2281.1, and 170 * 0.57 /
     * 2281.1 is about 0.04248. So 10000 steps give 424.79, which rounds to 425.
     */
    public final int stepsToCalories(int numSteps) {

        float mHeight = Float.parseFloat("170");
        int mTotalLength = Integer.parseInt("170");
        double mBaseCalorie = mTotalLength * 0.163385915 / 12;
        double mStrides = 5280.0 / mBaseCalorie;
        double mIdealDistance = mHeight * 0.57 / mStrides;
        return (int) Math.round(mIdealDistance * numSteps);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_daily_goals);

        editSteps = findViewById(R.id.edtSteps);
        editSteps.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the focused step field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        textCalories = findViewById(R.id.tvCal);

        editSteps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, or a number outside int range, throws and is only logged, so the
                // label keeps its previous value.
                try {
                    int steps = Integer.parseInt(editSteps.getText().toString());
                    int stepsToCal = stepsToCalories(steps);
                    textCalories.setText("" + stepsToCal);
                } catch (Exception e) {
                    Log.e("Exception","Steps to cal "+e.toString());
                }

            }
        });

        int dailyGoalSteps = Prefs.getDailyGoalSteps(EditDailySession.this);
        // Set after the watcher is attached, so this call also fills the calorie label for the
        // stored goal.
        editSteps.setText("" + dailyGoalSteps);
        // Moves the cursor to the end of the prefilled number.
        editSteps.setSelection(editSteps.getText().length());

        CardView cardView = findViewById(R.id.cwSaveGoals);
        cardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cwSaveGoals:
                String steps = editSteps.getText().toString();
                String calories = textCalories.getText().toString();

                // An empty field saves a goal of 0 steps and 0 calories.
                if (TextUtils.isEmpty(steps)) {
                    steps = "0";
                    calories = "0";
                }
                // Steps and calories are parsed from the fields. A step value that is not a valid
                // int is not saved, since the calorie label was not updated for it.
                try {
                    Integer.parseInt(steps);
                } catch (NumberFormatException e) {
                    Log.e("Exception", "Save goal " + e.toString());
                    return;
                }
                // The calorie value comes from the label text, not from a fresh computation.
                getApplication().getSharedPreferences("lechalPref", MODE_PRIVATE).edit().putInt("dailyGoalCalories", Integer.parseInt(calories)).apply();
                getApplicationContext().getSharedPreferences("lechalPref", MODE_PRIVATE).edit().putInt("dailyGoalSteps", Integer.parseInt(steps)).apply();
                FirebaseLogger firebaseLogger = new FirebaseLogger(EditDailySession.this);
                // Logged only after both values have been written.
                firebaseLogger.logGoalEdit("fitness_edit_daily_goal",
                        Long.valueOf(steps),
                        Integer.valueOf(calories));
                finish();
        }
    }

}
