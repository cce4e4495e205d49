/*
 * Shows a disclaimer with agree and decline cards. Agreeing stores a flag in the lechalPref
 * preferences, opens MainActivity and closes this screen, while declining only closes it. The
 * justView extra set by newIntent hides both cards, so the text can be read again without making a
 * choice.
 */
package calvinix.lechal.pod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import app.ui.ToolbarActivity;

import com.calvinix.lechalapp.R;

public class DisclaimerActivity extends ToolbarActivity implements View.OnClickListener {

    public static Intent newIntent(Context context, boolean justView) {
        Intent intent = new Intent(context, DisclaimerActivity.class);
        intent.putExtra("justView", justView);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        setTitle("");

        CardView agree = findViewById(R.id.cwAgreeContinue);
        agree.setOnClickListener(this);

        CardView dontAgree = findViewById(R.id.cwDontAgree);
        dontAgree.setOnClickListener(this);


        // getExtras() is read without a null check, so this screen expects to be started through
        // newIntent, which always puts the extra.
        boolean justView = getIntent().getExtras().getBoolean("justView");
        if (justView) {
            agree.setVisibility(View.GONE);
            dontAgree.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cwAgreeContinue:
                // The flag records that the user agreed.
                SharedPreferences pref = getSharedPreferences("lechalPref", Context.MODE_PRIVATE);
                pref.edit().putBoolean("disclaimer", true).apply();
                startActivity(new Intent(this, MainActivity.class));
                // finish runs after MainActivity is started, so pressing back there does not
                // return to the disclaimer.
                finish();
                break;
            case R.id.cwDontAgree:
                finish();
                break;

        }
    }


}
