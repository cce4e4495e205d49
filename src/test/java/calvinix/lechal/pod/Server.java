package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import app.api.ApiClient;
import app.format.Prefs;

import calvinix.lechal.pod.beans.RegistrationDetails;
import calvinix.lechal.pod.server_models.SendContacts;

import java.io.IOException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubs.server.AppServer;

/**
 * The stand-in server on this machine, one for the test run, with the app pointed at it.
 */
public class Server {
    private static AppServer server;

    public static AppServer get() {
        if (server == null) {
            try {
                server = AppServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("app.server.url", server.url());
        ApiClient.instance = null;
        return server;
    }

    /** Runs the main looper, where Retrofit answers, until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers a user through the app's service as the registration screens do; returns the user's id. */
    public static String register(String email, String password) throws Exception {
        RegistrationDetails details = new RegistrationDetails();
        details.type = "103";
        details.firstName = "Asha";
        details.lastName = "Rao";
        details.email = email;
        details.password = password;
        ApiClient.getInstance().lechalService.registerOrValidate(details).execute();
        ApiClient.getInstance().lechalService.sendOTP(email, 122).execute();
        details.type = "102";
        details.otp = code(email);
        return new JSONObject(ApiClient.getInstance().lechalService.registerOrValidate(details).execute().body().string())
                .getString("userId");
    }

    /** Another user, registered as on another phone, made a friend by the contacts the signed-in user sends. */
    public static String friend(String email) throws Exception {
        String friendId = register(email, "walk-on");
        SendContacts contacts = new SendContacts();
        contacts.userId = Prefs.getUserId(Device.app());
        contacts.contacts = Collections.singletonList(email);
        ApiClient.getInstance().lechalService.sendContacts(contacts).execute();
        return friendId;
    }

    /** Registers the user and signs in on the login screen, as a person does the first time. */
    public static void signIn(String email) throws Exception {
        register(email, "walk-on");
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(com.calvinix.lechalapp.R.id.edtUserName)).setText(email);
        ((android.widget.EditText) login.findViewById(com.calvinix.lechalapp.R.id.edtPassword)).setText("walk-on");
        login.findViewById(com.calvinix.lechalapp.R.id.llLogin).performClick();
        await(login::isFinishing);
    }

    /** The code in the last mail the server sent to the address. */
    public static String code(String email) {
        String mail = get().lastMail(email);
        return mail == null ? null : mail.replaceAll("\\D", "");
    }
}
