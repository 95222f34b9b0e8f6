/*
 * Robolectric tests that drive Home's Profile tab against a server reached over HTTP, checking
 * both what the screen shows and what the server then holds. Each test first writes a logged-in
 * user, and optionally a chosen property, into preferences through home(). It then builds
 * HomeActivity, taps the last top tab and works the Profile page's own tab bar, with the account
 * rows at 0 and the statement at 1. Clicks are followed by idle() so work queued on the main
 * looper runs, and server answers are awaited with waitUntil conditions on row counts or alert
 * text. alertText() reads whichever dialog was made last, so each alert check has to come right
 * after the step that raised that alert.
 */
package py.com.linco.abitapp.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import py.com.linco.abitapp.AppTestBase;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.activity.login.LoginActivity;
import py.com.linco.abitapp.fragment.HomeFragments.ProfileFragment;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.model.PropertyModel;
import py.com.linco.abitapp.model.UserModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Profile tab (account, edit, statement, logout), started from Home with a stored user. A tall screen shows every row. */
@Config(qualifiers = "h2000dp")
public class ProfileTest extends AppTestBase {

    /** Home for Carlos (id 1), with Apto 101 (id 1, home owner: Reports, Posts, Information, Profile) chosen, or no property. */
    private HomeActivity home(boolean withProperty) {
        // The user and the login flag are written before buildActivity, because setup() runs
        // create, start and resume and makes the activity visible in one go; the phone and device
        // token set here are what the logout test later matches on the server.
        Context ctx = RuntimeEnvironment.getApplication();
        UserModel user = new UserModel();
        user.setId(1);
        user.setPhone("981123456");
        user.setUser_role("both");
        user.setDevice_token("tok");
        HelperMethod.Companion.setPreferenceObject(ctx, "loggedin_user_data", user);
        HelperMethod.Companion.setBooleanPreference(ctx, "pref_is_login", true);
        // With false, this method writes no property, property_id or currency preference, which
        // the no-property statement test needs to get its select-property prompt.
        if (withProperty) {
            PropertyModel p = new PropertyModel();
            p.setId("1");
            p.setProperty_name("Apto 101");
            p.setUser_property_type("home_owner");
            p.setCurrency_symbol("₲");
            HelperMethod.Companion.setPreferenceObject(ctx, "property", p);
            HelperMethod.Companion.setPreference(ctx, "property_id", "1");
            HelperMethod.Companion.setPreference(ctx, "currency", "₲");
        }
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the Profile tab (the last one) and returns the Profile page's view. */
    private View openProfile(HomeActivity home) {
        tapProfileTab(home);
        // idle() lets the tab switch and the fragment transaction queued on the main looper run;
        // without it, requireView could find the page not yet created.
        idle();
        return page(home).requireView();
    }

    private static void tapProfileTab(HomeActivity home) {
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // getTabCount() - 1 selects the last tab, so this reaches Profile only while Profile stays
        // the last tab.
        tabs.getTabAt(tabs.getTabCount() - 1).view.performClick();
    }

    private static Fragment page(HomeActivity home) {
        // Scans every fragment Home's manager holds and returns the first ProfileFragment; the
        // AssertionError names the missing page instead of letting a later NullPointerException
        // hide the cause.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof ProfileFragment) return f;
        throw new AssertionError("no profile page");
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper; answers that have not yet been posted
        // are not waited for here, which is why the tests add waitUntil conditions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog alert() {
        // The most recently created dialog, whether or not it is still showing, or null when none
        // was made.
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the app's alert on top, or "" while another dialog (the progress one) is the latest. */
    private static String alertText() {
        // A missing dialog, a closed dialog or one without txtMessageAlert all give null; the
        // progress dialog has no such view, so while it is the latest the result is "" and a
        // condition comparing against a message stays false.
        TextView message = alert() == null || !alert().isShowing() ? null : alert().findViewById(R.id.txtMessageAlert);
        return message == null ? "" : message.getText().toString();
    }

    private static EditText row(View profile, int i) {
        RecyclerView list = profile.findViewById(R.id.recyclviewProfile);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the
        // h2000dp qualifier on the class keeps all seven rows on screen, so positions 0 to 6
        // resolve (0 first name, 1 last name, 3 email, 4 VAT id, as the tests use them).
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtValue);
    }

    /** The account page once the server's details are in its rows. */
    private View accountLoaded(HomeActivity home) throws Exception {
        View profile = openProfile(home);
        RecyclerView list = profile.findViewById(R.id.recyclviewProfile);
        // Seven children is the point where every detail row is bound, matching the seven values
        // the first test looks for.
        waitUntil(() -> list.getChildCount() == 7);
        return profile;
    }

    /** What the server holds for a user now, through its own getUserDetails service. */
    private JsonObject serverUser(int id) throws Exception {
        // The body is built by concatenation, so id 1 gives {"user_id":1}; the first element of
        // the answer's "user" array is taken, and a missing or empty array throws and fails the
        // calling test.
        return serverCall("getUserDetails", "{\"user_id\":" + id + "}").getAsJsonArray("user").get(0).getAsJsonObject();
    }

    @Test public void accountPageShowsTheServersDetails() throws Exception {
        View profile = accountLoaded(home(true));
        List<String> shown = texts(profile.findViewById(R.id.recyclviewProfile));
        // contains compares whole strings, so each value has to be one row's exact text.
        for (String v : new String[]{"Carlos", "Benítez", "981123456", "carlos@example.com", "4567890-1", "Carlos Benítez", "Av. España 1234, Asunción"})
            assertTrue(v + " in " + shown, shown.contains(v));
    }

    @Test public void editProfileSavesOnServerAndShowsIt() throws Exception {
        HomeActivity home = home(true);
        View profile = accountLoaded(home);
        ImageView icon = profile.findViewById(R.id.imgIcon);
        // The first click on the icon starts editing; the later click on the same icon submits.
        icon.performClick();
        idle();
        row(profile, 0).setText("Carla");
        // "carla@example" has no dot after the at sign, and the save is expected to stop at the
        // enter_valid_email check.
        row(profile, 3).setText("carla@example");
        row(profile, 4).setText("80012345-6");
        icon.performClick();
        idle();
        assertEquals(home.getString(R.string.enter_valid_email), alertText());
        // The server still holds the old email, showing that the rejected save sent nothing.
        assertEquals("carlos@example.com", serverUser(1).get("email").getAsString());
        alert().findViewById(R.id.positiveOption).performClick();

        // Only the email is corrected; rows 0 and 4 keep the values typed before the rejected
        // save.
        row(profile, 3).setText("carla@example.com");
        icon.performClick();
        waitUntil(() -> alertText().equals("Profile updated successfully"));
        alert().findViewById(R.id.positiveOption).performClick();
        idle();
        JsonObject saved = serverUser(1);
        assertEquals("Carla", saved.get("first_name").getAsString());
        assertEquals("carla@example.com", saved.get("email").getAsString());
        assertEquals("80012345-6", saved.get("vat_id").getAsString());
        // billing_name was never edited yet keeps its old value after the save, so a save carries
        // the unedited rows along with the changed ones.
        assertEquals("Carlos Benítez", saved.get("billing_name").getAsString());
        // The stored user preference has to carry the new email too, not only the server.
        UserModel stored = (UserModel) HelperMethod.Companion.getPreferenceObjectJson(home, "loggedin_user_data", UserModel.class);
        assertEquals("carla@example.com", stored.getEmail());
        // After a successful save the icon's tag reads "Display"; the checks test expects "Edit"
        // while saves are refused.
        assertEquals("Display", icon.getTag());
        List<String> shown = texts(profile.findViewById(R.id.recyclviewProfile));
        assertTrue(shown.toString(), shown.contains("Carla") && shown.contains("carla@example.com") && shown.contains("80012345-6"));
    }

    /** Edits left by a tab click are dropped: back on the account page the server's value shows, and a save sends it unchanged. */
    @Test public void tabClickDropsUnsavedEdits() throws Exception {
        View profile = accountLoaded(home(true));
        ImageView icon = profile.findViewById(R.id.imgIcon);
        icon.performClick();
        idle();
        row(profile, 0).setText("Carla");
        // tab_layout_post is the Profile page's own tab bar, separate from Home's tab_layout:
        // position 0 is the account rows, 1 the statement.
        TabLayout tabs = profile.findViewById(R.id.tab_layout_post);
        tabs.getTabAt(1).view.performClick();
        idle();
        tabs.getTabAt(0).view.performClick();
        idle();
        // Back on the account tab the first row shows the server's first name again, not the
        // unsaved edit.
        assertEquals("Carlos", row(profile, 0).getText().toString());
        icon.performClick();
        idle();
        // Starting an edit and saving straight away has to send the old name, proving the dropped
        // edit is not kept anywhere for the save.
        icon.performClick();
        waitUntil(() -> alertText().equals("Profile updated successfully"));
        assertEquals("Carlos", serverUser(1).get("first_name").getAsString());
    }

    /** A user with no first name on the server gets an empty first row, not the text "null". */
    @Test public void userWithoutFirstNameShowsAnEmptyRow() throws Exception {
        // The first user record is changed before home() builds the activity, so the very first
        // load already lacks first_name.
        table(server, "users").get(0).remove("first_name");
        assertEquals("", row(accountLoaded(home(true)), 0).getText().toString());
    }

    @Test public void statementPageShowsThePropertysTransactionsAndTotal() throws Exception {
        View profile = openProfile(home(true));
        ((TabLayout) profile.findViewById(R.id.tab_layout_post)).getTabAt(1).view.performClick();
        RecyclerView list = profile.findViewById(R.id.recyclerViewStatement);
        // One statement item per property; with Apto 101 chosen, only that property is listed.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        idle();
        List<String> shown = texts(list);
        assertEquals("Apto 101", shown.get(0));
        // The net is invoiced minus collected: 4,200,000 − 3,800,000 = 400,000, shown with the ₲
        // symbol and comma grouping.
        assertEquals("₲ 400,000", shown.get(1));
        // Apto 101 has 6 invoices and 3 collections.
        assertEquals(9, ((RecyclerView) list.getChildAt(0).findViewById(R.id.recyclerViewStatementReports)).getAdapter().getItemCount());
        // The total line is the statment_text string, one space, then the same formatted amount as
        // the property's row.
        assertEquals(profile.getContext().getString(R.string.statment_text) + " ₲ 400,000",
                ((TextView) profile.findViewById(R.id.txtTotal)).getText().toString());
    }

    /** Apto 101 paid 900,000 more: 4,700,000 collected against 4,200,000 invoiced is a credit, as on the report screen. */
    @Test public void statementShowsAnOverpaidPropertyAsACredit() throws Exception {
        // Collected becomes 3,800,000 + 900,000 = 4,700,000 for Apto 101.
        addCollection(server, 7, 1, 1, 900000, "2026-12-10");
        View profile = openProfile(home(true));
        ((TabLayout) profile.findViewById(R.id.tab_layout_post)).getTabAt(1).view.performClick();
        RecyclerView list = profile.findViewById(R.id.recyclerViewStatement);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        idle();
        // 4,200,000 − 4,700,000 = −500,000; the minus sign marks the credit.
        assertEquals("₲ -500,000", texts(list).get(1));
        assertEquals(profile.getContext().getString(R.string.statment_text) + " ₲ -500,000",
                ((TextView) profile.findViewById(R.id.txtTotal)).getText().toString());
    }

    @Test public void logoutFromToolbarTellsServerAndOpensLogin() throws Exception {
        HomeActivity home = home(true);
        View profile = openProfile(home);
        // The test sets the server's device token for this phone to "tok" itself, so the empty
        // token checked at the end can only come from the logout.
        serverCall("updateDeviceTokenForAndroid", "{\"phone_number\":\"981123456\",\"device_token\":\"tok\"}");
        profile.findViewById(R.id.imgRight).performClick();
        idle();
        // The toolbar's right icon asks for confirmation first; only the positive button goes on
        // to log out.
        assertEquals(home.getString(R.string.confirm_logout), alertText());
        alert().findViewById(R.id.positiveOption).performClick();
        // peek leaves the intent queued for the getNextStartedActivity call below.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", serverUser(1).get("device_token").getAsString());
        // The logged-in user preference is removed outright, not just emptied.
        assertFalse(HelperMethod.Companion.hasPreference(home, "loggedin_user_data"));
    }

    /** A log out that the server refuses (it no longer knows the user) leaves the tabs answering a finger's tap. */
    @Test public void refusedLogoutLeavesTheTabsWorking() throws Exception {
        View profile = accountLoaded(home(true));
        // Removing the first user record after the account has loaded makes the logout request
        // come back with "User not found".
        table(server, "users").remove(0);
        profile.findViewById(R.id.imgRight).performClick();
        idle();
        alert().findViewById(R.id.positiveOption).performClick();
        waitUntil(() -> alertText().equals("User not found"));
        TabLayout tabs = profile.findViewById(R.id.tab_layout_post);
        View tab = tabs.getTabAt(1).view;
        long t = SystemClock.uptimeMillis();
        // A real down/up pair at (5, 5) inside the tab, 50 ms apart, goes through the touch
        // handling that performClick skips, so a tab left refusing touches after the failed logout
        // would leave the selection unchanged.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    /** With no property chosen the page asks for one; a pull then loads every property of the user, and the total adds them up. */
    @Test public void statementWithoutPropertyAddsUpAllProperties() throws Exception {
        View profile = openProfile(home(false));
        ((TabLayout) profile.findViewById(R.id.tab_layout_post)).getTabAt(1).view.performClick();
        idle();
        TextView message = profile.findViewById(R.id.txtMessage);
        // Without a chosen property, the statement tab shows the select_property_statement prompt
        // instead of a list.
        assertEquals(profile.getContext().getString(R.string.select_property_statement), message.getText().toString());
        pullDown(profile.findViewById(R.id.swipeLayout));
        RecyclerView list = profile.findViewById(R.id.recyclerViewStatement);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Apto 101: 4,200,000 invoiced, 3,800,000 collected; Casa 7: 900 invoiced, 850 collected.
        String total = ((TextView) profile.findViewById(R.id.txtTotal)).getText().toString();
        // Apto 101 nets 400,000 and Casa 7 nets 900 − 850 = 50, so the total is 400,050; endsWith
        // skips the label and currency in front.
        assertTrue(total, total.endsWith(" 400,050"));
    }

    /** The checks before saving: each wrong field gives its own message, in order, and nothing reaches the server. */
    @Test public void editChecksNamesAndEmailBeforeSending() throws Exception {
        HomeActivity home = home(true);
        View profile = accountLoaded(home);
        ImageView icon = profile.findViewById(R.id.imgIcon);
        icon.performClick();
        idle();
        row(profile, 0).setText("");
        row(profile, 1).setText("");
        // Rows 0, 1 and 3 (first name, last name, email) are emptied together, so each save trips
        // the next check in turn.
        row(profile, 3).setText("");
        int[] expected = {R.string.enter_first_name, R.string.enter_last_name, R.string.enter_email};
        String[] fill = {"Carla", "Gómez", null};
        // On pass i the i-th message has to show; fill[i] then goes into row i, which for passes 0
        // and 1 is the field just reported, while the null on pass 2 leaves the email empty so the
        // loop ends on its message.
        for (int i = 0; i < expected.length; i++) {
            icon.performClick();
            idle();
            assertEquals(home.getString(expected[i]), alertText());
            alert().findViewById(R.id.positiveOption).performClick();
            if (fill[i] != null) row(profile, i).setText(fill[i]);
        }
        assertEquals("Carlos", serverUser(1).get("first_name").getAsString());
        // All three saves were refused, so the tag still reads "Edit" and the server keeps the old
        // first name.
        assertEquals("Edit", icon.getTag());
    }

    /** Details that failed to load leave no rows: edit and then save sends nothing and does not fail. */
    @Test public void saveBeforeTheDetailsLoadSendsNothing() throws Exception {
        // The user record is removed before Home is built, so the account load fails and no rows
        // are ever bound.
        table(server, "users").remove(0);
        View profile = openProfile(home(true));
        waitUntil(() -> alertText().equals("User not found"));
        alert().findViewById(R.id.positiveOption).performClick();
        ImageView icon = profile.findViewById(R.id.imgIcon);
        // Two clicks with no idle between them: start editing, then save over an empty list, which
        // must not throw.
        icon.performClick();
        icon.performClick();
        idle();
        assertEquals("Edit", icon.getTag());
    }

    /** The profile page's view made again, the page kept (as off screen): its two tabs and the account rows show again. */
    @Test public void profileViewMadeAgainShowsTwoTabsAndTheRows() throws Exception {
        HomeActivity home = home(true);
        accountLoaded(home);
        Fragment page = page(home);
        // detach and then attach, each with commitNow, destroy the page's view and build a new one
        // on the same fragment instance, as when the page goes off screen and comes back.
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        idle();
        // Exactly two inner tabs, so building the view again must not add a second set of tabs.
        assertEquals(2, ((TabLayout) page.requireView().findViewById(R.id.tab_layout_post)).getTabCount());
        RecyclerView list = page.requireView().findViewById(R.id.recyclviewProfile);
        waitUntil(() -> list.getChildCount() == 7);
    }

    /** Answers to the account and statement loads that come after the profile page is gone are dropped. */
    @Test public void answersAfterLeavingTheProfileAreDropped() throws Exception {
        HomeActivity home = home(true);
        tapProfileTab(home);
        // Picks the page and shows its statement tab, so both the account and statement loads are
        // started before the page is removed.
        Fragment page = page(home);
        ((TabLayout) page.requireView().findViewById(R.id.tab_layout_post)).getTabAt(1).view.performClick();
        // commitNow removes the page at once, while its loads are still out.
        home.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        waitUntil(() -> !alert().isShowing());   // the account load's progress closes on its answer
        // The sleep gives the statement's answer time to arrive; idle() then runs any callbacks it
        // queued, and the test fails only if one of them throws against the removed page.
        Thread.sleep(500);
        idle();
    }

    /** One service call to the stand-in server, as the app makes it. */
    private JsonObject serverCall(String service, String body) throws Exception {
        // Every service uses the same URL form, server.url() +
        // "Services_multi_language.php?Service=" + name, sent as a POST carrying the JSON body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "Services_multi_language.php?Service=" + service).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The request body is written and its stream closed before the answer is read; an HTTP
        // error status makes getInputStream throw, which fails the test.
        try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View swipe) {
        long t = SystemClock.uptimeMillis();
        // x is the middle of the view; the finger goes down at y 10, moves to 100 and then 300,
        // and lifts at 300, in steps of 10 ms, a pull of 290 px.
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, 300, 0));
    }
}
