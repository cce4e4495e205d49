/*
 * Sets up process-wide services when the app starts. These are multidex support, the background
 * job manager, the Facebook SDK, the dependency graph and, on newer Android releases, a
 * notification channel. AppInitializer runs last, after the component exists.
 */
package calvinix.lechal.pod;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import app.ui.AppInitializer;
import app.di.ApiServiceFactory;
import app.di.AppComponent;
import app.di.AppModule;
import app.di.DaggerAppComponent;
import app.di.SdkModule;
import app.job.JobFactory;

import com.evernote.android.job.JobManager;
import com.facebook.FacebookSdk;

public class LechalApplication extends Application {

    /**
     * The dependency graph, built once in onCreate; it is null until then.
     */
    public AppComponent appComponent;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers JobFactory so the job manager can turn the tags of scheduled jobs into job
        // objects.
        JobManager.create(this).addJobCreator(new JobFactory());
        FacebookSdk.sdkInitialize(getApplicationContext());
        // All injected network services use this base URL; it ends in "/" as Retrofit requires for
        // relative paths. The system property app.server.url points it at another server.
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .sdkModule(new SdkModule())
                .networkModule(new ApiServiceFactory(System.getProperty("app.server.url", "https://app.footwear.example/")))
                .build();

        // Notification channels exist only from API level O onward. Creating a channel that
        // already exists with the same settings changes nothing, so this block can run on every
        // start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(
                    "LechalChannel",
                    "Footwear Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        AppInitializer.INSTANCE.init(this);

    }


}
