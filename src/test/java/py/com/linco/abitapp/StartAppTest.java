/*
 * Drives the app's start-up: the splash activity is set up, the main looper is advanced three
 * seconds so its timer fires, and the activity it started is launched. The tests expect a fresh
 * install to reach login, a stored user with the login flag to reach home, and a splash left
 * before its timer to start nothing.
 */
package py.com.linco.abitapp;

import android.app.Activity;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.activity.login.LoginActivity;
import py.com.linco.abitapp.activity.splash.SplashActivity;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.model.UserModel;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher activity, its timer, and the screen it leads to (the README's start command runs this). */
public class StartAppTest extends AppTestBase {

    static Activity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds must cover the splash timer; otherwise launchNext throws because nothing
        // was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity next = launchNext(splash);
        // Prints the reached screen and its visible texts to the test output.
        System.out.println("Screen: " + next.getClass().getSimpleName() + " " + texts(next.getWindow().getDecorView()));
        return next;
    }

    @Test public void freshInstallReachesLogin() {
        assertTrue(start() instanceof LoginActivity);
    }

    @Test public void storedUserReachesHome() {
        // This splash is built without being set up and serves only as a context for writing the
        // preferences. The splash that start() builds then reads them.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).get();
        UserModel user = new UserModel();
        user.setPhone("981123456");
        HelperMethod.Companion.setPreferenceObject(splash, "loggedin_user_data", user);
        HelperMethod.Companion.setBooleanPreference(splash, "pref_is_login", true);
        assertTrue(start() instanceof HomeActivity);
    }

    @Test public void leavingTheSplashBeforeItsTimerOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is backed out of and destroyed before its timer runs out. Once the time has
        // passed, it must not have started any activity.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
