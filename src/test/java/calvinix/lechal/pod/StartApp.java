package calvinix.lechal.pod;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import com.calvinix.lechalapp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.AppServer;

/**
 * Starts the app for a person to look at, outside `mvn test` (its name does not match surefire's
 * patterns): runs the stand-in server, boots the Application and the launcher activity under
 * Robolectric on a phone with Bluetooth and location on, follows each screen the app opens by
 * itself, prints the texts on each screen and saves a PNG of the last. Run: bash start.sh
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        // "new-user": after the app's own screens, a new user registers, signs in and agrees. The
        // test runs in Robolectric's class loader, so the choice travels as a system property.
        System.setProperty("start.steps", String.join(",", args));
        // As under Android, Retrofit (and OkHttp) see an Android VM and answer on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(0);
        System.setProperty("app.server.url", server.url());
        try {
            Device.ready();
            Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
            Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            show(activity);
            Intent next;
            while ((next = idle(activity)) != null) {
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                show(activity);
            }
            if (System.getProperty("start.steps", "").equals("new-user")) {
                activity = newUser(activity, server);
            }
            save(activity);
        } finally {
            server.stop();
        }
    }

    /**
     * From the login screen: registers the product with a new email, types the emailed code, then
     * agrees to the disclaimer, printing each screen on the way to the main screen.
     */
    private static Activity newUser(Activity login, AppServer server) throws Exception {
        String email = "new.user@walk.example";
        login.findViewById(R.id.llRegistarion).performClick();
        Activity register = open(login);
        type(register, R.id.edtFirstName, "Asha");
        type(register, R.id.edtLastName, "Rao");
        type(register, R.id.edtEmailId, email);
        type(register, R.id.edtProductPassword, "pods42");
        show(register);
        register.findViewById(R.id.imvSubmit).performClick();
        Server.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        Activity otp = open(register);
        Server.await(() -> server.lastMail(email) != null);
        System.out.println("   (the server's mail: " + server.lastMail(email) + ")");
        type(otp, R.id.edtOtpVerification, server.lastMail(email).replaceAll("\\D", ""));
        otp.findViewById(R.id.imvOtpSubmit).performClick();
        ((RegisterProductActivity) register).onActivityResult(RegisterProductActivity.REQUEST_OTP,
                shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        Server.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        open(register);
        // No pods are in range here: the pods step is skipped.
        ((RegisterProductActivity) register).onActivityResult(RegisterProductActivity.REQUEST_PODS, Activity.RESULT_CANCELED, null);
        Activity disclaimer = open(register);
        disclaimer.findViewById(R.id.cwAgreeContinue).performClick();
        Activity main = open(disclaimer);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        show(main);
        return main;
    }

    private static Activity open(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        show(activity);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Intent idle(Activity activity) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void show(Activity activity) {
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root, "  ");
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "app/target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent + "  ");
        }
    }
}
