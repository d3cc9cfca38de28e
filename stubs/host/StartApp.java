/*
 * The app's start in its host, Robolectric: the server stand-in up on its own data, the launcher
 * (SplashActivity, through the manifest's CentreApplication) created, the services it starts run,
 * the 2 s splash handed over to MainActivity, then what the home screen shows printed.
 * Run: mvn -B test -Dtest=StartApp
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import stubs.server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CentreServer server = new CentreServer(8765, new File("stubs/server"));
        server.start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            System.out.println("Splash: " + splash.getClass().getSimpleName());
            AppHost.runStartedServices(application);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent main = shadowOf(application).getNextStartedActivity();
            final Activity home = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
            AppHost.idleUntil(() -> ((ImageView) home.findViewById(home.getResources().getIdentifier("img_liste", "id", home.getPackageName()))).getDrawable() != null);
            System.out.println("Home screen (" + home.getClass().getSimpleName() + "):");
            System.out.println(AppHost.visibleTexts(home.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }
}
