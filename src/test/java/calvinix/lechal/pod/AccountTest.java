/*
 * Drives the account screens under Robolectric: password login, field checks, registration
 * confirmed by an emailed code and then pod pairing, password reset, social sign-in, and the
 * disclaimer shown once before the main screen and logout. Each test resets the phone with
 * Device.ready, types into fields and clicks as a user would, then waits with Server.await for the
 * asynchronous answer before asserting. Outcomes are read from Prefs, which hold the signed-in
 * user, from the latest showing dialog, and from the intents each screen starts.
 */
package calvinix.lechal.pod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.format.Prefs;

import com.calvinix.lechalapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Device.ready resets the libraries' static state as for a new process, turns Bluetooth
        // and location on and grants the location and storage permissions, so no screen stops at a
        // permission or settings prompt.
        Device.ready();
        Server.get();
    }

    /**
     * Message of the most recent dialog, or null when none was shown or the latest one is no
     * longer showing; callers wait for a non-null value to know the answer has arrived.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens a fresh login screen, fills both fields and presses the login button; it returns at
     * once, so callers wait for the result themselves.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtUserName, email);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.llLogin).performClick();
        return login;
    }

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        Server.register("login@walk.example", "secret1");

        LoginActivity wrong = login("login@walk.example", "secret2");
        // The refusal arrives asynchronously as a dialog, hence the wait before its text is read.
        Server.await(() -> dialogMessage() != null);
        assertEquals("Incorrect password", dialogMessage());
        // A refused login must leave no user id stored.
        assertNull(Prefs.getUserId(wrong));

        LoginActivity right = login("login@walk.example", "secret1");
        // A successful login finishes the login screen, so its finishing is the signal to check
        // the stored user.
        Server.await(right::isFinishing);
        assertNotNull(Prefs.getUserId(right));
        assertEquals("login@walk.example", Prefs.getUser(right).getEmail());
    }

    @Test
    public void loginChecksItsFieldsFirst() {
        // Empty email puts the error on the email field; a new screen is built for each case, so
        // the first attempt's errors do not carry over.
        LoginActivity login = login("", "");
        assertEquals("Please enter valid mailId", ((EditText) login.findViewById(R.id.edtUserName)).getError().toString());
        login = login("asha@walk.example", "");
        assertEquals("Please enter Password", ((EditText) login.findViewById(R.id.edtPassword)).getError().toString());
        // Neither invalid attempt may start another screen or close the login screen.
        assertTrue(shadowOf(login).getNextStartedActivity() == null && !login.isFinishing());
    }

    @Test
    public void registersWithTheEmailedCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.llRegistarion).performClick();
        // The registration screen is built from the intent the login screen started, so it sees
        // the same extras a real start would.
        RegisterProductActivity register = Robolectric.buildActivity(RegisterProductActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(register, R.id.edtFirstName, "Asha");
        type(register, R.id.edtLastName, "Rao");
        type(register, R.id.edtEmailId, "new@walk.example");
        type(register, R.id.edtProductPassword, "pods42");
        register.findViewById(R.id.imvSubmit).performClick();
        // peek leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        Server.await(() -> shadowOf(register).peekNextStartedActivity() != null);

        Intent otpIntent = shadowOf(register).getNextStartedActivity();
        assertEquals(EmailOtpVerification.class.getName(), otpIntent.getComponent().getClassName());
        EmailOtpVerification otp = Robolectric.buildActivity(EmailOtpVerification.class, otpIntent).setup().get();
        // Waits until the server holds a code for the address, which the test later types as the
        // user would from the email.
        Server.await(() -> Server.code("new@walk.example") != null);

        // A wrong code is refused by the server.
        register.onActivityResult(RegisterProductActivity.REQUEST_OTP, Activity.RESULT_OK, new Intent().putExtra("otp", "000000x"));
        Server.await(() -> dialogMessage() != null);
        assertNull(Prefs.getUserId(register));

        type(otp, R.id.edtOtpVerification, Server.code("new@walk.example"));
        otp.findViewById(R.id.imvOtpSubmit).performClick();
        assertTrue(otp.isFinishing());
        // Robolectric does not route results between separately built screens, so the code
        // screen's result code and intent are handed to the registration screen by hand under
        // REQUEST_OTP.
        register.onActivityResult(RegisterProductActivity.REQUEST_OTP, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        Server.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(PodsConnectionActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The pairing result carries the pods' address under "bleDevice"; registration then
        // finishes and stores that address as the pods' MAC id.
        register.onActivityResult(RegisterProductActivity.REQUEST_PODS, Activity.RESULT_OK, new Intent().putExtra("bleDevice", "D0:93:80:1A:2B:3C"));
        assertTrue(register.isFinishing());
        assertEquals("D0:93:80:1A:2B:3C", Prefs.getPodsMacId(register));
        assertEquals("new@walk.example", Prefs.getUser(register).getEmail());
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        Server.register("forgot@walk.example", "old-one");
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(reset, R.id.edtEmailId, "forgot@walk.example");
        reset.findViewById(R.id.llsendEmail).performClick();
        // The test takes the code block llOtp turning visible as the sign that the reset email
        // went out.
        Server.await(() -> reset.findViewById(R.id.llOtp).getVisibility() == View.VISIBLE);

        type(reset, R.id.edtOtp, Server.code("forgot@walk.example"));
        type(reset, R.id.edtPassword, "new-one");
        type(reset, R.id.edtReEnterPassword, "new-one");
        reset.findViewById(R.id.llReRegistarion).performClick();
        Server.await(reset::isFinishing);

        LoginActivity login = login("forgot@walk.example", "new-one");
        Server.await(login::isFinishing);
        assertEquals("forgot@walk.example", Prefs.getUser(login).getEmail());
    }

    @Test
    public void signsInWithFacebookOrGoogle() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnFBLogin).performClick();
        Server.await(login::isFinishing);
        assertEquals("sam.fischer@facebook.example", Prefs.getUser(login).getEmail());

        // Clears the stored login; otherwise the next login screen would go straight to the main
        // screen, as the last test shows, and the second sign-in button would never be pressed.
        login.getSharedPreferences("lechalPref", 0).edit().clear().apply();
        LoginActivity google = Robolectric.buildActivity(LoginActivity.class).setup().get();
        google.findViewById(R.id.tvGamilLogin).performClick();
        Server.await(google::isFinishing);
        assertEquals("alex.moreno@gmail.example", Prefs.getUser(google).getEmail());
    }

    @Test
    public void showsTheDisclaimerOnceThenTheMainScreenAndLogsOut() throws Exception {
        Server.register("first@walk.example", "pods42");
        LoginActivity login = login("first@walk.example", "pods42");
        Server.await(login::isFinishing);
        // A first login leads to the disclaimer, not to the main screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), next.getComponent().getClassName());

        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, next).setup().get();
        disclaimer.findViewById(R.id.cwAgreeContinue).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(disclaimer).getNextStartedActivity().getComponent().getClassName());

        // The next start skips the login and the disclaimer.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Logout must clear the user id and return to the splash screen.
        main.onLogoutConfirmed();
        assertNull(Prefs.getUserId(main));
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
