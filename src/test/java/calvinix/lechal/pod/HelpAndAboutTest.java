/*
 * Robolectric tests for the About, Help, disclaimer and web page screens. Each test builds a
 * screen, clicks its rows and checks the intent each click starts. click fires the view and reads
 * the next started activity, and assertPage compares the target class and its "title" and "webUrl"
 * extras. The web page test then removes the active network and builds the same page again.
 */
package calvinix.lechal.pod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvinix.lechalapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the device state that Device.ready sets
        // up.
        Device.ready();
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the next intent the activity started, or null when the click started none;
        // assertPage would then throw a NullPointerException on getComponent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertPage(Intent page, String title, String url) {
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(title, page.getStringExtra("title"));
        assertEquals(url, page.getStringExtra("webUrl"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only checks that the version text contains "3.1.0", so the wording around it may change.
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().contains("3.1.0"));
        assertPage(click(about, R.id.llPrivacyPolicy), "Privacy policy", "http://www.company.example/app/privacy.html");
        assertPage(click(about, R.id.llTermsOfUse), "Terms of use", "http://www.company.example/app/terms.html");
    }

    @Test
    public void helpOpensContactFaqAndTheDisclaimerToReadOnly() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertPage(click(help, R.id.llContactUS), "Contact us", "http://www.footwear.example/mobile-app/contact.html");
        assertPage(click(help, R.id.llFAQ), "FAQ", "http://www.footwear.example/mobile-app/faq.html");
        Intent disclaimer = click(help, R.id.llDisclaimer);
        // The disclaimer is built from the exact intent Help started, so it gets Help's extras;
        // opened that way, its agree and disagree buttons must both be gone, leaving it read-only.
        DisclaimerActivity shown = Robolectric.buildActivity(DisclaimerActivity.class, disclaimer).setup().get();
        assertEquals(View.GONE, shown.findViewById(R.id.cwAgreeContinue).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.cwDontAgree).getVisibility());
    }

    @Test
    public void webPageLoadsOnlyWithANetwork() {
        Intent faq = new Intent(Device.app(), WebViewActivity.class).putExtra("title", "FAQ")
                .putExtra("webUrl", "http://www.footwear.example/mobile-app/faq.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
        assertEquals("FAQ", page.getSupportActionBar().getTitle().toString());
        assertEquals("http://www.footwear.example/mobile-app/faq.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        ConnectivityManager network = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the shadow connectivity manager report no
        // connection for the page built next; the first page had already loaded.
        shadowOf(network).setActiveNetworkInfo(null);
        WebViewActivity offline = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
        // Offline, the web view loads no URL, so its last loaded URL stays null and a toast
        // reports it.
        assertNull(shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }
}
