package py.com.linco.abitapp.posts;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.fragment.HomeFragments.PostsFragment;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.model.PropertyModel;
import py.com.linco.abitapp.model.UserModel;
import py.com.linco.abitapp.AppTestBase;
import stubserver.StubServer;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the posts tests: a stored user and property, the Posts tab, its lists and the server's view. */
final class Posts {
    private Posts() {}

    static Application app() { return RuntimeEnvironment.getApplication(); }

    static JsonObject call(StubServer server, String service, String json) { return AppTestBase.call(server, service, json); }

    /** The posts the server lists for the user in the location with this status. */
    static List<JsonObject> serverPosts(StubServer server, int userId, String type, String locationId) {
        JsonObject r = call(server, "getAllPostByType", "{\"user_id\":\"" + userId + "\",\"type\":\"" + type + "\",\"location_id\":\"" + locationId + "\"}");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : r.getAsJsonObject("data").getAsJsonArray("posts")) out.add(e.getAsJsonObject());
        return out;
    }

    /** The post with this description as the server lists it for the user, or null. */
    static JsonObject serverPost(StubServer server, int userId, String type, String desc) {
        for (JsonObject p : serverPosts(server, userId, type, "1")) if (p.get("post_desc").getAsString().equals(desc)) return p;
        return null;
    }

    /** Stores the server's user, its property by name and that property's location, as a login and property pick leave them. */
    static void logIn(StubServer server, int userId, String propertyName) {
        UserModel user = new Gson().fromJson(call(server, "getUserDetails", "{\"user_id\":" + userId + "}").getAsJsonArray("user").get(0), UserModel.class);
        HelperMethod.Companion.setPreferenceObject(app(), "loggedin_user_data", user);
        HelperMethod.Companion.setBooleanPreference(app(), "pref_is_login", true);
        for (JsonElement p : call(server, "getAllPropertiesForAllLocations", "{\"phone_number\":\"" + user.getPhone() + "\"}").getAsJsonArray("property")) {
            if (!p.getAsJsonObject().get("property_name").getAsString().equals(propertyName)) continue;
            PropertyModel prop = new Gson().fromJson(p, PropertyModel.class);
            HelperMethod.Companion.setPreferenceObject(app(), "property", prop);
            HelperMethod.Companion.setPreference(app(), "location_id", prop.getLocation_id());
        }
    }

    /** Home started with the stored user, switched to its Posts tab. */
    static HomeActivity openPostsTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
        idle();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (((TextView) tabs.getTabAt(i).getCustomView()).getText().toString().equals(home.getString(R.string.posts))) tabs.getTabAt(i).select();
        idle();
        return home;
    }

    static PostsFragment postsFragment(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof PostsFragment) return (PostsFragment) f;
        throw new AssertionError("no Posts page");
    }

    /** The page (0 pending, 1 in progress, 2 resolved) of the Posts screen, after tapping its tab. */
    static View page(HomeActivity home, int index) {
        PostsFragment posts = postsFragment(home);
        ((TabLayout) posts.requireView().findViewById(R.id.tab_layout_post)).getTabAt(index).select();
        idle();
        String[] names = {"PendingFragment", "InprogressFragment", "ResolvedFragment"};
        for (Fragment f : posts.getChildFragmentManager().getFragments())
            if (f.getClass().getSimpleName().equals(names[index])) return f.requireView();
        throw new AssertionError("no page " + index);
    }

    /** The rows of a list, laid out on a tall screen. */
    static List<View> rows(RecyclerView list) {
        list.setItemAnimator(null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    static List<View> postRows(View page) { return rows(page.findViewById(R.id.recyclviewReport)); }

    /** The descriptions shown by the page's post list, in order. */
    static List<String> descs(View page) {
        List<String> out = new ArrayList<>();
        for (View row : postRows(page)) out.add(((TextView) row.findViewById(R.id.txtDesc)).getText().toString());
        return out;
    }

    /** The row of the post with this description. */
    static View row(View page, String desc) {
        for (View row : postRows(page)) if (((TextView) row.findViewById(R.id.txtDesc)).getText().toString().equals(desc)) return row;
        throw new AssertionError("no row " + desc + " in " + descs(page));
    }

    /** A finger pulling the list down from its top. */
    static void pullDown(View swipe) {
        swipe.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 1080, 1800);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 540, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 540, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 540, 400, 0));
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }


    static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }
}
