/*
 * Shows the help screen, whose three rows each open another screen when tapped and record an
 * analytics event for that tap. Contact-us and FAQ both open WebViewActivity with a title and a
 * page address passed as extras. The disclaimer row builds its intent through
 * DisclaimerActivity.newIntent instead.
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

public class HelpActivity extends ToolbarActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        TextView disclaimer = findViewById(R.id.tvDisclaimer);
        TextView faq = findViewById(R.id.tvFAQ);
        TextView contactUs = findViewById(R.id.tvContactUS);
        LinearLayout linContactUs = findViewById(R.id.llContactUS);
        // The rows carry the listener, not the text views inside them, so a tap anywhere on a row
        // reaches onClick, which tells the rows apart by view id.
        linContactUs.setOnClickListener(this);
        LinearLayout linFAQ = findViewById(R.id.llFAQ);
        linFAQ.setOnClickListener(this);
        LinearLayout linDisclaimer = findViewById(R.id.llDisclaimer);
        linDisclaimer.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llContactUS:
                // The extras go under the keys "title" and "webUrl"; the FAQ branch below reuses
                // this variable and the same two keys.
                Intent intentContact = new Intent(this, WebViewActivity.class);
                intentContact.putExtra("title", "Contact us");
                intentContact.putExtra("webUrl", "http://www.footwear.example/mobile-app/contact.html");
                startActivity(intentContact);
                // The event is logged after the screen is started, and each row logs its own event
                // name.
                new FirebaseLogger(this).logEvent("miscContactUs");
                break;
            case R.id.llDisclaimer:
                startActivity(DisclaimerActivity.newIntent(this, true));
                new FirebaseLogger(this).logEvent("miscDisclaimer");
                break;
            case R.id.llFAQ:
                intentContact = new Intent(this, WebViewActivity.class);
                intentContact.putExtra("title", "FAQ");
                intentContact.putExtra("webUrl", "http://www.footwear.example/mobile-app/faq.html");
                startActivity(intentContact);
                new FirebaseLogger(this).logEvent("miscFAQ");
                break;
        }
    }
}
