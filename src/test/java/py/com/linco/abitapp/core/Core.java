package py.com.linco.abitapp.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.os.Looper;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.model.PropertyModel;
import py.com.linco.abitapp.model.UserModel;
import py.com.linco.abitapp.AppTestBase;
import stubserver.StubServer;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the core tests: ask the stand-in server, store a logged-in user, read the home tabs and alerts. */
final class Core {
    private Core() {}

    static Context app() { return RuntimeEnvironment.getApplication(); }

    /** One service call to the stand-in server, as the app makes it. */
    static JsonObject call(StubServer server, String service, String json) { return AppTestBase.call(server, service, json); }

    /** The code that the stand-in server sent by SMS for this request. */
    @SuppressWarnings("unchecked")
    static String smsCode(StubServer server, String requestId) throws Exception {
        Field otp = StubServer.class.getDeclaredField("otpRequests");
        otp.setAccessible(true);
        return ((Map<String, JsonObject>) otp.get(server)).get(requestId).get("sms_code").getAsString();
    }

    static JsonObject serverUser(StubServer server, int id) {
        return call(server, "getUserDetails", "{\"user_id\":" + id + "}").getAsJsonArray("user").get(0).getAsJsonObject();
    }

    /** Stores the server's user (and its property by name, if given) as a finished login leaves them. */
    static UserModel logIn(StubServer server, int userId, String propertyName) {
        UserModel user = new Gson().fromJson(serverUser(server, userId), UserModel.class);
        HelperMethod.Companion.setPreferenceObject(app(), "loggedin_user_data", user);
        HelperMethod.Companion.setBooleanPreference(app(), "pref_is_login", true);
        if (propertyName != null) {
            for (JsonElement p : call(server, "getAllPropertiesForAllLocations", "{\"phone_number\":\"" + user.getPhone() + "\"}").getAsJsonArray("property"))
                if (p.getAsJsonObject().get("property_name").getAsString().equals(propertyName))
                    HelperMethod.Companion.setPreferenceObject(app(), "property", new Gson().fromJson(p, PropertyModel.class));
        }
        return user;
    }

    static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static HomeActivity home() {
        return home(new Intent(app(), HomeActivity.class));
    }

    /** The tab texts shown by the home screen, in order. */
    static List<String> tabs(HomeActivity home) {
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        return out;
    }

    static Dialog latestDialog() { return ShadowDialog.getLatestDialog(); }


    static void tapAlert(int buttonId) {
        latestDialog().findViewById(buttonId).performClick();
    }
}
