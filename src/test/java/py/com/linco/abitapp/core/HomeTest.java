/*
 * Drives the home screen in Robolectric against the shared StubServer from AppTestBase, always
 * storing a logged-in user through Core.logIn before building HomeActivity. The tests check the
 * tabs, drawer, property popup, web pages, language switch, push notifications, token upload and
 * log out. Some tests instead use answerAll, which starts a local HttpServer that gives one fixed
 * answer and calls the application's onCreate again with server.url pointing at it. handled then
 * waits for the counted answers and drains the main looper. startLocale and other are per-test
 * state that restoreLocale puts back after each test.
 */
package py.com.linco.abitapp.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import py.com.linco.abitapp.AppTestBase;
import py.com.linco.abitapp.MyApplication;
import py.com.linco.abitapp.base.BaseFragment;
import py.com.linco.abitapp.model.UserModel;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.MainActivity;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.activity.home.OpenWebViewActivity;
import py.com.linco.abitapp.activity.login.LoginActivity;
import py.com.linco.abitapp.fcm.MyFirebaseMessagingService;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.helpers.LocaleManager;
import py.com.linco.abitapp.model.PropertyModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and what hangs off it: tabs, drawer, property popup, links, language, push, token, log out. */
public class HomeTest extends AppTestBase {
    /**
     * The default locale seen before the test, put back afterwards in case a test changes it while
     * switching languages.
     */
    private Locale startLocale;
    /**
     * Null unless answerAll ran in this test; restoreLocale stops it with no delay.
     */
    private HttpServer other;
    /**
     * Counts answers written by other; the server's handler threads increment it while the test
     * thread reads it, so it is atomic.
     */
    private final AtomicInteger answered = new AtomicInteger();

    @Before public void keepLocale() { startLocale = Locale.getDefault(); }

    @After public void restoreLocale() {
        Locale.setDefault(startLocale);
        if (other != null) other.stop(0);
    }

    /** Points the app at another server, which answers every request with this status and body. */
    private void answerAll(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, read back below to build server.url; backlog 0
        // takes the system default.
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            // The header length is the character count, which equals the UTF-8 byte count for the
            // ASCII bodies passed here, such as "{}" and "[]".
            ex.sendResponseHeaders(status, body.length());
            ex.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
            ex.close();
            // Counted only after close, so a waiter sees an answer once it has been fully sent.
            answered.incrementAndGet();
        });
        other.start();
        // The property must be set before onCreate runs again, so that the application's setup
        // runs with the new address.
        System.setProperty("server.url", "http://127.0.0.1:" + other.getAddress().getPort() + "/");
        ((MyApplication) Core.app()).onCreate();
    }

    /** Waits for that many answers and lets the app handle them. */
    private void handled(int answers) throws Exception {
        // Seeing the answers sent is not enough, because the app's callbacks reach the main looper
        // later. The loop of 30 short sleeps, each followed by idle, gives roughly 300 ms for
        // those posts to arrive and run.
        waitUntil(() -> answered.get() >= answers);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Titles of the drawer menu, in menu order.
     */
    private static List<String> drawer(HomeActivity h) {
        Menu menu = ((NavigationView) h.findViewById(R.id.navigation_drawer)).getMenu();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) out.add(menu.getItem(i).getTitle().toString());
        return out;
    }

    private static void pickInDrawer(HomeActivity h, int itemId) {
        ((NavigationView) h.findViewById(R.id.navigation_drawer)).getMenu().performIdentifierAction(itemId, 0);
        // performIdentifierAction runs the item's handler as if tapped; idling lets the resulting
        // page switch run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String currentTab(HomeActivity h) {
        // Maps the pager's current index to the tab text at that index, so it relies on tabs and
        // pages sharing one order.
        return Core.tabs(h).get(((ViewPager) h.findViewById(R.id.viewpagerHome)).getCurrentItem());
    }

    /** Opens the property popup from the toolbar and waits for the server's list. */
    private static Dialog popup(HomeActivity h) throws Exception {
        // The toolbar icon opens the popup, whose property list fills from an asynchronous server
        // call; hence the wait below.
        h.findViewById(R.id.imgRight).performClick();
        Dialog popup = Core.latestDialog();
        RecyclerView rows = popup.findViewById(R.id.recyclviewApartment);
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        // Without measure and layout the RecyclerView creates no child views, and getChildAt would
        // return null; measure(0, 0) is an unspecified size.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        return popup;
    }

    /**
     * The stored property decides the tab set: "Apto 101" gives Reports, "Casa 7" gives Bookings,
     * and no property gives both. The drawer always repeats the tabs and adds Language. Each
     * home() builds a fresh activity from the preferences just written.
     */
    @Test public void tabsAndDrawerFollowTheStoredPropertysType() {
        Core.logIn(server, 1, "Apto 101");
        HomeActivity owner = Core.home();
        assertEquals(Arrays.asList("Reports", "Posts", "Information", "Profile"), Core.tabs(owner));
        assertEquals(Arrays.asList("Reports", "Posts", "Information", "Profile", "Language"), drawer(owner));
        pickInDrawer(owner, R.id.itemInfo);
        assertEquals("Information", currentTab(owner));

        Core.logIn(server, 1, "Casa 7");
        HomeActivity resident = Core.home();
        assertEquals(Arrays.asList("Bookings", "Posts", "Information", "Profile"), Core.tabs(resident));
        assertEquals(Arrays.asList("Bookings", "Posts", "Information", "Profile", "Language"), drawer(resident));
        pickInDrawer(resident, R.id.itemProfile);
        assertEquals("Profile", currentTab(resident));

        // Core.logIn with a null name leaves the earlier property stored, so the key is cleared
        // directly to reach the no-property case.
        HelperMethod.Companion.clearPrefByKey(Core.app(), "property");
        HomeActivity other = Core.home();
        assertEquals(Arrays.asList("Reports", "Bookings", "Posts", "Information", "Profile"), Core.tabs(other));
        assertEquals(Arrays.asList("Reports", "Bookings", "Posts", "Information", "Profile", "Language"), drawer(other));
        pickInDrawer(other, R.id.itemPosts);
        assertEquals("Posts", currentTab(other));
    }

    /**
     * The first back shows the exit question and a negative answer keeps the screen; a second back
     * with a positive answer finishes it.
     */
    @Test public void backAsksBeforeLeaving() {
        Core.logIn(server, 2, "Apto 101");
        HomeActivity h = Core.home();
        h.onBackPressed();
        assertEquals(h.getString(R.string.exit_app), alertMessage());
        Core.tapAlert(R.id.negativeOption);
        assertFalse(h.isFinishing());
        h.onBackPressed();
        Core.tapAlert(R.id.positiveOption);
        assertTrue(h.isFinishing());
    }

    @Test public void pickingAPropertyStoresItAndRebuildsTheTabs() throws Exception {
        // No property is stored, so the popup is the only thing that chooses one.
        Core.logIn(server, 1, null);
        HomeActivity h = Core.home();
        Dialog popup = popup(h);
        assertEquals("Carlos Benítez", ((TextView) popup.findViewById(R.id.txtUname)).getText().toString());
        RecyclerView rows = popup.findViewById(R.id.recyclviewApartment);
        assertEquals(Arrays.asList("Apto 101", "Casa 7"), Arrays.asList(
                ((TextView) rows.getChildAt(0).findViewById(R.id.txtAptName)).getText().toString(),
                ((TextView) rows.getChildAt(1).findViewById(R.id.txtAptName)).getText().toString()));
        // Row 1 is "Casa 7"; the server's record for it supplies property_id "3", location_id "2"
        // and currency "$".
        rows.getChildAt(1).performClick();
        // Advancing the clock 300 ms lets delayed work after the tap run before the preferences,
        // tabs and popup are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Context c = Core.app();
        assertEquals("3", HelperMethod.Companion.getPreference(c, "property_id"));
        assertEquals("2", HelperMethod.Companion.getPreference(c, "location_id"));
        assertEquals("$", HelperMethod.Companion.getPreference(c, "currency"));
        PropertyModel stored = (PropertyModel) HelperMethod.Companion.getPreferenceObjectJson(c, "property", PropertyModel.class);
        assertEquals("Casa 7", stored.getProperty_name());
        assertEquals(Arrays.asList("Bookings", "Posts", "Information", "Profile"), Core.tabs(h));
        assertFalse(popup.isShowing());
    }

    @Test public void termsAndSupportOpenTheWebPageWithItsTitle() throws Exception {
        Core.logIn(server, 1, "Apto 101");
        HomeActivity h = Core.home();
        Dialog popup = popup(h);
        popup.findViewById(R.id.txtTandC).performClick();
        // launchNext builds the activity the home screen started, so each link's title and loaded
        // URL can be read.
        OpenWebViewActivity terms = (OpenWebViewActivity) launchNext(h);
        assertEquals(h.getString(R.string.terms_amp_conditions), ((TextView) terms.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("https://www.housing-app.example/terminos-de-uso.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        popup.findViewById(R.id.txtSupport).performClick();
        OpenWebViewActivity support = (OpenWebViewActivity) launchNext(h);
        assertEquals(h.getString(R.string.support), ((TextView) support.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("https://www.housing-app.example/contactenos.html", shadowOf((WebView) support.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test public void thePushTokenIsSentToTheServerAfterLogin() throws Exception {
        Core.logIn(server, 2, "Apto 101");
        Core.home();
        String token = HelperMethod.Companion.getPreference(Core.app(), "device_token");
        assertFalse(token.isEmpty());
        // The token is uploaded asynchronously, so the test polls the server's user record until
        // it holds the same value.
        waitUntil(() -> token.equals(Core.serverUser(server, 2).get("device_token").getAsString()));
    }

    @Test public void logOutTellsTheServerClearsPreferencesAndOpensLogin() throws Exception {
        Core.logIn(server, 1, "Apto 101");
        HomeActivity h = Core.home();
        // Waiting for a non-empty token first means the final empty-token check proves log out
        // cleared it, and does not merely see a token never sent.
        waitUntil(() -> !Core.serverUser(server, 1).get("device_token").getAsString().isEmpty());
        Dialog popup = popup(h);
        popup.findViewById(R.id.txtLogout).performClick();
        assertEquals(h.getString(R.string.confirm_logout), alertMessage());
        Core.tapAlert(R.id.positiveOption);
        waitUntil(h::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertFalse(HelperMethod.Companion.getBooleanPreferenceWithDefaultVal(h, "pref_is_login", false));
        assertFalse(HelperMethod.Companion.hasPreference(h, "property"));
        assertEquals("", Core.serverUser(server, 1).get("device_token").getAsString());
    }

    @Test public void aPropertyListAnsweredWithAnHttpErrorLeavesThePopupOpen() throws Exception {
        Core.logIn(server, 1, "Apto 101");
        // The server is swapped before home is built, so both the token upload and the property
        // list get the 500 answer.
        answerAll(500, "{}");
        HomeActivity h = Core.home();
        h.findViewById(R.id.imgRight).performClick();
        // Two answers are expected: the push token upload and the property list.
        handled(2);   // the push token and the property list
        assertTrue(Core.latestDialog().isShowing());
    }

    @Test public void aLikeOrReportFailingAfterTheUserLeftIsDropped() throws Exception {
        Core.logIn(server, 2, "Apto 101");
        HomeActivity h = Core.home();
        // Swapped after home is built, so only the like and report calls below get the "[]"
        // answer.
        answerAll(200, "[]");
        BaseFragment f = new BaseFragment();
        // Added without a container, so the fragment has no view; commitNow applies the add at
        // once.
        h.getSupportFragmentManager().beginTransaction().add(f, null).commitNow();
        f.callLikePostApi("1", true, new UserModel());
        f.callInAppropriatePostApi("1", true, new UserModel());
        // The fragment is removed before either answer is handled, which is the case the test
        // covers.
        h.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        handled(2);
        assertNotEquals(h.getString(R.string.failure_message), alertMessage());
    }

    @Test public void switchingToSpanishFromTheDrawerShowsSpanishScreens() {
        Core.logIn(server, 1, "Apto 101");
        HomeActivity h = Core.home();
        pickInDrawer(h, R.id.itemLanguage);
        // Picking Spanish finishes this home screen and starts a new one, which launchNext builds.
        h.findViewById(R.id.txtSpenish).performClick();
        assertTrue(h.isFinishing());
        HomeActivity es = (HomeActivity) launchNext(h);
        assertEquals(Arrays.asList("Informes", "Publicaciones", "Información", "Perfil"), Core.tabs(es));
        assertEquals(Arrays.asList("Informes", "Publicaciones", "Información", "Perfil", "Idioma"), drawer(es));
        pickInDrawer(es, R.id.itemLanguage);
        es.findViewById(R.id.txtEnglish).performClick();
        HomeActivity en = (HomeActivity) launchNext(es);
        assertEquals(Arrays.asList("Reports", "Posts", "Information", "Profile"), Core.tabs(en));
    }

    /**
     * The language screen appears from the drawer and is gone once tab 1, Posts, is selected.
     */
    @Test public void aHomeOwnersLanguageScreenGoesWhenAnotherTabIsPicked() {
        Core.logIn(server, 1, "Apto 101");
        HomeActivity h = Core.home();
        pickInDrawer(h, R.id.itemLanguage);
        assertNotNull(h.findViewById(R.id.txtSpenish));
        ((TabLayout) h.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(h.findViewById(R.id.txtSpenish));
        assertEquals("Posts", currentTab(h));
    }

    /** Delivers a push as Firebase does; the one notification on screen. */
    private static Notification push(String type, String alert) {
        // The push's type and alert travel as intent extras, and startCommand delivers them to the
        // service.
        Intent push = new Intent(Core.app(), MyFirebaseMessagingService.class).putExtra("type", type).putExtra("alert", alert);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(Core.app().getSystemService(NotificationManager.class)).getAllNotifications();
        // Every call requires exactly one notification on screen, so two pushes in a row must
        // leave only the second.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test public void aPushShowsANotificationThatOpensHomeOnItsTab() {
        Core.logIn(server, 1, "Apto 101");
        Notification shown = push(HelperMethod.NotificationType.POST_CREATED, "New post in Torre Alba");
        assertEquals("New post in Torre Alba", shadowOf(shown).getContentText().toString());
        // Home is started with the notification's saved intent, as a tap on it would do;
        // POST_CREATED lands on Posts.
        HomeActivity h = Core.home(shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("Posts", currentTab(h));
    }

    @Test public void afterTwoPushesTheNotificationOpensTheSecondOnesTab() {
        Core.logIn(server, 1, "Apto 101");
        push(HelperMethod.NotificationType.INFO, "New notice");
        Notification shown = push(HelperMethod.NotificationType.POST_CREATED, "New post in Torre Alba");
        // After INFO and then POST_CREATED, the single remaining notification leads to Posts.
        assertEquals("Posts", currentTab(Core.home(shadowOf(shown.contentIntent).getSavedIntent())));
    }

    @Test public void homeOpenedFromAPushHighlightsTheTabItShows() {
        Core.logIn(server, 1, "Apto 101");
        HomeActivity h = Core.home(shadowOf(push(HelperMethod.NotificationType.SALE_CRAETE, "New sale").contentIntent).getSavedIntent());
        assertEquals("Reports", currentTab(h));
        TextView tab = (TextView) ((TabLayout) h.findViewById(R.id.tab_layout)).getTabAt(0).getCustomView();
        // The tab shown must also be highlighted: its custom view's text takes colorPrimary.
        assertEquals(h.getColor(R.color.colorPrimary), tab.getCurrentTextColor());
    }

    @Test public void inSpanishAPushIsTitledInSpanish() {
        Core.logIn(server, 1, "Apto 101");
        LocaleManager.INSTANCE.setNewLocale(Core.app(), LocaleManager.LANGUAGE_SPENISH);
        // Switching the app locale to Spanish before the push changes the notification's title.
        assertEquals("Condominio", shadowOf(push(HelperMethod.NotificationType.POST_CREATED, "Nueva publicación")).getContentTitle().toString());
    }

    @Test public void theChartDemoShowsElevenBars() {
        // MainActivity holds a bar chart demo, unrelated to login.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        BarChart chart = m.findViewById(R.id.chart);
        BarDataSet bars = (BarDataSet) chart.getData().getDataSets().get(0);
        assertEquals(11, bars.getEntryCount());
        // The last of the 11 entries, index 10, has y = 20, and its axis label is "TEST10".
        assertEquals(20f, bars.getEntryForIndex(10).getY(), 0f);
        assertEquals("TEST10", chart.getXAxis().getValueFormatter().getAxisLabel(10f, chart.getXAxis()));
        // Measured, laid out and drawn onto a 1000 × 600 bitmap, so rendering is exercised; the
        // test fails only if drawing throws.
        chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1000, 600);
        chart.draw(new Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)));
    }
}
