/*
 * Robolectric tests drive the home screen's information tab against the test server, logged in as
 * user 2 at property 1 through the shared Bookings helpers. Most tests first call openInformation,
 * which fills the home, info and list fields they share, then read rows through titles. The tests
 * check the list's order and pinned marks, the detail screen's media pager and PDF link intent,
 * and search as you type. Two tests check that answers arriving after the user left the page, or
 * after the search text changed, are dropped.
 */
package py.com.linco.abitapp.bookings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import py.com.linco.abitapp.AppTestBase;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.activity.information.InformationDetailActivity;
import py.com.linco.abitapp.activity.information.SearchInfoActivity;
import py.com.linco.abitapp.pager.CirclePageIndicator;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Information tab (Laura, resident of Apto 101, location 1): list with pinned marks, detail with media and PDFs, search. */
public class InformationTest extends AppTestBase {
    HomeActivity home;
    Fragment info;
    RecyclerView list;

    /**
     * Each call replaces home, info and list, so a test must call it before touching those fields;
     * it returns once the adapter holds at least one item, not once all rows are in.
     */
    void openInformation() throws Exception {
        Bookings.logIn(server, 2, 1, true);
        home = Bookings.home();
        info = Bookings.tab(home, 2);
        list = info.getView().findViewById(R.id.recyclviewReport);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    /**
     * Reads only the laid-out child views, not the adapter's items, so the result follows the
     * visible rows in screen order; Bookings.rows is called first, as before every getChildAt in
     * these tests.
     */
    static List<String> titles(RecyclerView list) {
        Bookings.rows(list);
        String[] out = new String[list.getChildCount()];
        for (int i = 0; i < out.length; i++) out[i] = ((TextView) list.getChildAt(i).findViewById(R.id.txtInfoTitle)).getText().toString();
        return Arrays.asList(out);
    }

    /**
     * Three titles are expected: only one row carries the pinned mark, and it comes first.
     */
    @Test public void listShowsTheLocationsInformationWithPinnedMarked() throws Exception {
        openInformation();
        // Owners meeting is for home owners only; pinned first, then newest first.
        assertEquals(Arrays.asList("Water cut on December 20", "Pool rules 2026", "Garbage collection schedule"), titles(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgPinned).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imgPinned).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.imgPinned).getVisibility());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txtInfoDetail)).getText().toString().startsWith("The water supply will be cut on December 20"));
    }

    /** A new view of the page shows the list and reopens no detail by itself; one tap opens one detail. */
    @Test public void newViewShowsTheListAndOneTapOpensOneDetail() throws Exception {
        openInformation();
        Bookings.rows(list);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity pops the started intent, so the later null checks see only
        // launches made after this point.
        assertNotNull(shadowOf(home).getNextStartedActivity());
        Bookings.recreateView(home, info);
        // Null proves that rebuilding the fragment's view did not replay the earlier tap and start
        // another detail screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        list = info.getView().findViewById(R.id.recyclviewReport);
        assertEquals(3, titles(list).size());
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second read being null shows that one tap started exactly one activity.
        assertNotNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** A load that fails after the user left the page is dropped. */
    @Test public void failedLoadAfterLeavingIsDropped() throws Exception {
        Bookings.logIn(server, 2, 1, true);
        home = Bookings.home();
        // The server stops before the tab is selected, so the tab's first load fails; the test
        // passes if leaveAndLetAnswersArrive completes without an exception.
        server.stop();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ViewPager pager = home.findViewById(R.id.viewpagerHome);
        // The fragment handed over is item 2 of the pager's adapter, the same index as the tab
        // selected above.
        Bookings.leaveAndLetAnswersArrive(home, ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2));
    }

    @Test public void detailShowsTextMediaAndOpensPdf() throws Exception {
        openInformation();
        Bookings.rows(list);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity detail = launchNext(home);
        assertTrue(detail instanceof InformationDetailActivity);
        assertEquals("Water cut on December 20", Bookings.text(detail, R.id.txtHeaderInfo));
        assertTrue(Bookings.text(detail, R.id.txtDetail).contains("for tank cleaning"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.flMedia).getVisibility());
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPagerPinnedImages)).getAdapter().getCount());
        // The page indicator's fill colour must be the app's primary colour.
        assertEquals(ContextCompat.getColor(detail, R.color.colorPrimary), ((CirclePageIndicator) detail.findViewById(R.id.pageIndicator)).getFillColor());

        RecyclerView pdfs = detail.findViewById(R.id.recyclerViewPDF);
        Bookings.rows(pdfs);
        assertEquals(1, pdfs.getChildCount());
        TextView pdf = pdfs.getChildAt(0).findViewById(R.id.txtInfoPdf);
        assertEquals("Water cut notice.pdf", pdf.getText().toString());

        // A PDF viewer that takes https links.
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        viewer.addDataScheme("https");
        // Both the https scheme and the pdf type are set, so the filter matches a view intent
        // carrying both.
        viewer.addDataType("application/pdf");
        ComponentName app = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
        // The activity is added to the shadow package manager before its filter, so the filter has
        // a component to attach to and the view intent can resolve.
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(app, viewer);
        pdf.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("https://admin.media-host.example/uploads/Information_media/water_cut.pdf", String.valueOf(open.getData()));
    }

    @Test public void searchAsYouTypeAndEmptyShowsAll() throws Exception {
        openInformation();
        info.getView().findViewById(R.id.imgRight).performClick();
        Activity search = launchNext(home);
        assertTrue(search instanceof SearchInfoActivity);
        RecyclerView results = search.findViewById(R.id.recyclerViewSearch);
        EditText field = search.findViewById(R.id.edtSearch);

        field.setText("pool");
        // Advancing the main looper's clock by 600 ms lets any delayed task posted on typing run;
        // waitUntil then waits for the server's answer to reach the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Pool rules 2026"), titles(results));

        // The title lacks these words, so the match must come from the description.
        field.setText("tank cleaning");                              // found in the description
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> titles(results).equals(Arrays.asList("Water cut on December 20")));

        field.setText("nothing like this");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> results.getAdapter().getItemCount() == 0);
        assertEquals("No results found.", Bookings.text(search, R.id.txtNoSearch));

        // Clearing the field brings back all three items and hides the no-results label.
        field.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> results.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, search.findViewById(R.id.txtNoSearch).getVisibility());
    }

    /** An answer to a text that the user has changed since is not shown. */
    @Test public void answerToAnOlderTextIsNotShown() throws Exception {
        openInformation();
        info.getView().findViewById(R.id.imgRight).performClick();
        Activity search = launchNext(home);
        RecyclerView results = search.findViewById(R.id.recyclerViewSearch);
        EditText field = search.findViewById(R.id.edtSearch);
        field.setText("pool");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The loop waits up to 1000 times 10 ms (10 s) while the main looper is idle, and stops as
        // soon as a task is queued, leaving the answer for "pool" posted but not yet run.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);   // the answer for "pool" is in
        field.setText("tank cleaning");
        // Idling now runs the queued answer for "pool" after the text has changed; an empty list
        // shows that answer was discarded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.getAdapter().getItemCount());
        // Only this later idle lets the search for the new text run and fill the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitUntil(() -> titles(results).equals(Arrays.asList("Water cut on December 20")));
    }
}
