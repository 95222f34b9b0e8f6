package py.com.linco.abitapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import com.squareup.picasso.PicassoProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for each test and points the app at it; small helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before public void startServer() {
        server = StubServer.start(0);
        System.setProperty("server.url", server.url());
        // The app was created before this runs (with the last test's address): build its client again.
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // A device creates the manifest's providers at start; Robolectric only on first use, and Picasso needs its provider's context.
        Robolectric.setupContentProvider(PicassoProvider.class, "py.com.linco.abitapp.com.squareup.picasso");
    }

    @After public void stopServer() {
        server.stop();
    }

    /** One service call to the stand-in server, as the app makes it. */
    public static JsonObject call(StubServer server, String service, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "Services_multi_language.php?Service=" + service).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A table of the running stand-in server (its data has no public door; the tests add rows here). */
    @SuppressWarnings("unchecked")
    public static List<JsonObject> table(StubServer server, String name) throws Exception {
        Field db = StubServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return ((Map<String, List<JsonObject>>) db.get(server)).get(name);
    }

    /** Adds a collection (a payment) of the user's on the property to the stand-in server. */
    public static void addCollection(StubServer server, int id, int propertyId, int userId, double amount, String date) throws Exception {
        JsonObject paid = new JsonObject();
        paid.addProperty("id", id);
        paid.addProperty("property_id", propertyId);
        paid.addProperty("user_id", userId);
        paid.addProperty("amount", amount);
        paid.addProperty("collection_date", date);
        table(server, "collections").add(paid);
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                if (condition.call()) return;
            } catch (AssertionError | RuntimeException e) {
                if (System.currentTimeMillis() > end) throw e;   // e.g. a list mid-reload that holds no rows yet
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The message of the app's alert, if one is showing. */
    public static String alertMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(R.id.txtMessageAlert) == null) return null;
        return ((TextView) d.findViewById(R.id.txtMessageAlert)).getText().toString();
    }

    /** Launches the activity that the given one started last. */
    public static Activity launchNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
