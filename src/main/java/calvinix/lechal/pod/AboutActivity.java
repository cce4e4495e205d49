/*
 * Shows the about screen: the version text plus two tappable rows. Each row opens WebViewActivity
 * with a page title and address as extras, then records an analytics event for that row. onCreate
 * registers the activity as the click listener on both rows, and onClick picks the page by the
 * clicked view's id. Clicks on any other view fall through the switch and do nothing.
 */
package calvinix.lechal.pod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ToolbarActivity;
import app.analytics.FirebaseLogger;

import com.calvinix.lechalapp.R;

public class AboutActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            // The title and webUrl extras are the keys passed to WebViewActivity. The event is
            // logged after startActivity returns, through a logger made for this click only.
            case R.id.llPrivacyPolicy:
                Intent privacyPolicyIntent = new Intent(this,WebViewActivity.class);
                privacyPolicyIntent.putExtra("title","Privacy policy");
                privacyPolicyIntent.putExtra("webUrl","http://www.company.example/app/privacy.html");
                startActivity(privacyPolicyIntent);
                FirebaseLogger firebaseLogger = new FirebaseLogger(this);
                firebaseLogger.logEvent("miscPrivacyPolicy");

                break;
            case R.id.llTermsOfUse:
                Intent termsIntent = new Intent(this,WebViewActivity.class);
                termsIntent.putExtra("title","Terms of use");
                termsIntent.putExtra("webUrl","http://www.company.example/app/terms.html");
                startActivity(termsIntent);
                FirebaseLogger firebaseLogger1 = new FirebaseLogger(this);
                firebaseLogger1.logEvent("miscTermsOfUse");

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = (TextView) findViewById(R.id.version);
        // about_version is a format pattern whose single placeholder receives the fixed version
        // text.
        version.setText(String.format(getString(R.string.about_version), "3.1.0"));

        LinearLayout llTermsOfUse = findViewById(R.id.llTermsOfUse);
        llTermsOfUse.setOnClickListener(this);
        TextView tvTermsOfUse = findViewById(R.id.tvTermsOfUse);

        TextView tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);

        LinearLayout llPrivacyPolicy = findViewById(R.id.llPrivacyPolicy);
        llPrivacyPolicy.setOnClickListener(this);
    }
}
