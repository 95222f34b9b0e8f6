package py.com.linco.abitapp.reports;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import py.com.linco.abitapp.AppTestBase;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.fragment.HomeFragments.ReportsFragment;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.model.PropertyModel;
import py.com.linco.abitapp.model.UserModel;
import stubserver.StubServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the report tests: Home with Carlos (and Apto 101), the report tiles, the period arrows, pulls, server calls. */
final class Reports {
    private Reports() {}

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static String str(int id) { return app().getString(id); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Lets the load that a tap started answer before the next tap, so a late answer can't cover a later one. */
    static void settle() {
        try {
            for (long end = System.currentTimeMillis() + 200; System.currentTimeMillis() < end; Thread.sleep(10)) idle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Home for Carlos (id 1, "both"); with a property: Apto 101 (id 1) as its home owner, currency ₲. */
    static HomeActivity home(boolean withProperty) {
        UserModel user = new UserModel();
        user.setId(1);
        user.setPhone("981123456");
        user.setFirst_name("Carlos");
        user.setUser_role("both");
        user.setDevice_token("tok");
        HelperMethod.Companion.setPreferenceObject(app(), "loggedin_user_data", user);
        HelperMethod.Companion.setBooleanPreference(app(), "pref_is_login", true);
        if (withProperty) {
            PropertyModel p = new PropertyModel();
            p.setId("1");
            p.setProperty_name("Apto 101");
            p.setUser_property_type("home_owner");
            p.setCurrency_symbol("₲");
            p.setLocation_id("1");
            HelperMethod.Companion.setPreferenceObject(app(), "property", p);
            HelperMethod.Companion.setPreference(app(), "property_id", "1");
            HelperMethod.Companion.setPreference(app(), "currency", "₲");
            HelperMethod.Companion.setPreference(app(), "location_id", "1");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** The list of report tiles on the Reports tab. */
    static RecyclerView tiles(HomeActivity home) {
        return fragment(home, ReportsFragment.class).requireView().findViewById(R.id.recyclviewReport);
    }

    static void tapTile(HomeActivity home, int position) {
        RecyclerView list = tiles(home);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps a report tile and opens the screen it starts. */
    static Activity openReport(HomeActivity home, int position) {
        tapTile(home, position);
        Activity report = AppTestBase.launchNext(home);
        idle();
        return report;
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    /** Moves the report period with the arrows to the given month (month tab) or year (year tab), counted from today. */
    static void goTo(Activity report, int year, int month) {
        Calendar now = Calendar.getInstance();
        boolean yearTab = ((TabLayout) report.findViewById(R.id.tab_layout)).getSelectedTabPosition() == 1;
        int steps = yearTab ? year - now.get(Calendar.YEAR) : (year * 12 + month - 1) - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        for (int i = 0; i < Math.abs(steps); i++) {
            report.findViewById(steps > 0 ? R.id.imgNext : R.id.imgPrevious).performClick();
            settle();
        }
    }

    static void selectTab(Activity report, int position) {
        ((TabLayout) report.findViewById(R.id.tab_layout)).getTabAt(position).view.performClick();
        settle();
    }

    /** Destroys the fragment's view while the fragment stays, as on the back stack; attach builds it again. */
    static void detach(Activity a, Fragment f) { ((FragmentActivity) a).getSupportFragmentManager().beginTransaction().detach(f).commitNow(); }

    static void attach(Activity a, Fragment f) {
        ((FragmentActivity) a).getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        idle();
    }

    /** Waits until actual() equals expected (the server answers on another thread), then compares them. */
    static <T> void await(T expected, Callable<T> actual) throws Exception {
        try {
            AppTestBase.waitUntil(() -> expected.equals(actual.call()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.call());
        }
    }

    /** The texts of the list's row at the position, as shown. */
    static List<String> row(RecyclerView list, int position) {
        return AppTestBase.texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** A finger pulling the swipe layout down from its top (down) or up from its end. */
    static void pull(View swipe, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f, from = down ? 10 : swipe.getHeight() - 10, sign = down ? 1 : -1;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, from + sign * 90, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, from + sign * 290, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, from + sign * 290, 0));
        idle();
    }


    /** One service call to the stand-in server, as the app makes it. */
    static JsonObject call(StubServer server, String service, String json) { return AppTestBase.call(server, service, json); }
}
