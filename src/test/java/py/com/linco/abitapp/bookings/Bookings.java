package py.com.linco.abitapp.bookings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import py.com.linco.abitapp.AppTestBase;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.model.PropertyModel;
import py.com.linco.abitapp.model.UserModel;
import stubserver.StubServer;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the bookings and information tests: the server, a stored user and property, the home tabs, lists and alerts. */
final class Bookings {
    private Bookings() {}

    static Context app() { return RuntimeEnvironment.getApplication(); }

    /** One service call to the stand-in server, as the app makes it. */
    static JsonObject call(StubServer server, String service, String json) { return AppTestBase.call(server, service, json); }

    /** Stores the server's user and the prefs of one of its properties; without the stored property object the home shows all five tabs. */
    static UserModel logIn(StubServer server, int userId, int propertyId, boolean storeProperty) {
        UserModel user = new Gson().fromJson(call(server, "getUserDetails", "{\"user_id\":" + userId + "}").getAsJsonArray("user").get(0), UserModel.class);
        HelperMethod.Companion.setPreferenceObject(app(), "loggedin_user_data", user);
        HelperMethod.Companion.setBooleanPreference(app(), "pref_is_login", true);
        for (JsonElement e : call(server, "getAllPropertiesForAllLocations", "{\"phone_number\":\"" + user.getPhone() + "\"}").getAsJsonArray("property")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsInt() != propertyId) continue;
            if (storeProperty) HelperMethod.Companion.setPreferenceObject(app(), "property", new Gson().fromJson(p, PropertyModel.class));
            HelperMethod.Companion.setPreference(app(), "property_id", p.get("id").getAsString());
            HelperMethod.Companion.setPreference(app(), "location_id", p.get("location_id").getAsString());
            HelperMethod.Companion.setPreference(app(), "currency", p.get("currency_symbol").getAsString());
        }
        return user;
    }

    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Taps the home tab with this position and returns its fragment. */
    static Fragment tab(HomeActivity home, int position) {
        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.viewpagerHome);
        return ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** Destroys the fragment's view and makes a new one; the fragment itself is kept. */
    static void recreateView(HomeActivity home, Fragment page) {
        home.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the page (it is removed at once), then answers still on their way arrive. */
    static void leaveAndLetAnswersArrive(HomeActivity home, Fragment page) throws InterruptedException {
        home.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lays the list out in a tall box so every row is bound, and gives each row's texts. */
    static List<List<String>> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(AppTestBase.texts(list.getChildAt(i)));
        return out;
    }

    /** Whether the Bookings list finished loading: rows, or the "No bookings found." text. */
    static boolean loaded(Fragment bookings) {
        RecyclerView list = bookings.getView().findViewById(R.id.recyclviewReport);
        TextView message = bookings.getView().findViewById(R.id.txtMessage);
        return list.getAdapter().getItemCount() > 0
                || message.getVisibility() == View.VISIBLE && app().getString(R.string.no_booking).equals(message.getText().toString());
    }

    /** Picks this month (1-based) in the header's month picker, as a user does, and waits for the list to reload. */
    static void showMonth(HomeActivity home, Fragment bookings, int year, int month) throws Exception {
        home.findViewById(R.id.dateDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(month - 1);
        wheels.get(1).setValue(year);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppTestBase.waitUntil(() -> loaded(bookings));
    }

    static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static Dialog latestDialog() { return ShadowDialog.getLatestDialog(); }


    static void tapAlert(int buttonId) {
        latestDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
}
