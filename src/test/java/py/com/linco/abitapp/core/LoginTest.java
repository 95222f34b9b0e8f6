/*
 * Drives the login flow in Robolectric against the shared StubServer: phone entry, country code
 * picking, and SMS code verification. sendCode fills the login form, waits for the server's
 * answer, confirms the alert and returns the started verification screen. verify reads the real
 * SMS code from the server through Core.smsCode, using the request_id from that screen's intent,
 * so it needs a screen returned by sendCode. It then submits the code and follows the splash
 * screen to home. NoTokenYet makes Firebase report no push token, for one test only.
 */
package py.com.linco.abitapp.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import py.com.linco.abitapp.AppTestBase;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.activity.login.CountryCodePickerActivity;
import py.com.linco.abitapp.activity.login.LoginActivity;
import py.com.linco.abitapp.activity.login.VerificationActivityActivity;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.helpers.LocaleManager;
import py.com.linco.abitapp.model.UserModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in by phone, pick a country code, verify the SMS code. */
public class LoginTest extends AppTestBase {

    private LoginActivity login() {
        // Builds a fresh login screen each time; setup runs it through create, start and resume.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void send(LoginActivity a, String cc, String phone, boolean terms) {
        ((EditText) a.findViewById(R.id.edtCC)).setText(cc);
        ((EditText) a.findViewById(R.id.edtPhoneNumber)).setText(phone);
        ((CheckBox) a.findViewById(R.id.chkTermsAndConditions)).setChecked(terms);
        // The four fields are set together, so each call sees only the values given here.
        a.findViewById(R.id.btnSendVerificattionCode).performClick();
    }

    /** Sends the phone, waits for the server's answer and taps OK: the verification screen it opens. */
    private VerificationActivityActivity sendCode(String phone) throws Exception {
        LoginActivity a = login();
        send(a, "+595", phone, true);
        // The server answers asynchronously, so the test waits until any alert exists before
        // reading it.
        waitUntil(() -> alertMessage() != null);
        assertEquals("A verification code was sent to your phone", alertMessage());
        Core.tapAlert(R.id.positiveOption);
        // Tapping OK is what starts the verification screen.
        return (VerificationActivityActivity) launchNext(a);
    }

    @Test public void sendingThePhoneAsksForACodeAndOpensVerificationWithoutIt() throws Exception {
        VerificationActivityActivity v = sendCode("981123456");
        Intent i = v.getIntent();
        assertEquals("981123456", i.getStringExtra("phone_number"));
        assertEquals("+595", i.getStringExtra("country_code"));
        assertFalse(i.getStringExtra("request_id").isEmpty());
        // The intent carries the phone, code and request_id but no SMS code; the server holds a
        // four-character code for the request.
        assertNull(i.getStringExtra("sms_code"));
        assertEquals(4, Core.smsCode(server, i.getStringExtra("request_id")).length());
    }

    @Test public void wrongInputShowsTheAppsMessageAndSendsNothing() throws Exception {
        LoginActivity a = login();
        // Each case is rejected locally with its own message: empty phone, a number with a dash,
        // an empty country code, and unchecked terms.
        send(a, "+595", "", true);
        assertEquals(a.getString(R.string.enter_number), alertMessage());
        send(a, "+595", "98-12", true);
        assertEquals(a.getString(R.string.valid_number), alertMessage());
        send(a, "", "981123456", true);
        assertEquals(a.getString(R.string.select_cc), alertMessage());
        send(a, "+595", "981123456", false);
        assertEquals(a.getString(R.string.accept_conditions), alertMessage());
        // A well-formed number the server does not know: its message, and no verification screen.
        send(a, "+1", "981123456", true);
        // An earlier alert is still the latest dialog here, so the test waits for this exact
        // message rather than for any alert.
        waitUntil(() -> "This phone number is not registered".equals(alertMessage()));
        Core.tapAlert(R.id.positiveOption);
        // After the server's refusal no screen has been started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test public void aCountryCodePickedFromTheSearchedListComesBack() throws Exception {
        LoginActivity a = login();
        a.findViewById(R.id.edtCC).performClick();
        // The picker is started for a result and receives the code already in the field, "+595".
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("+595", pick.getStringExtra("country_code"));
        CountryCodePickerActivity picker = Robolectric.buildActivity(CountryCodePickerActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycleViewCountry);
        int all = list.getAdapter().getItemCount();
        ((EditText) picker.findViewById(R.id.search)).setText("uni");
        // The search filters asynchronously, so the test waits for fewer rows than the full list
        // before laying it out.
        waitUntil(() -> list.getAdapter().getItemCount() < all);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.getChildAt(0).findViewById(R.id.txtCountryName);
        assertEquals("United States", name.getText().toString());
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand, as the framework would deliver it, and the
        // field then shows "+1".
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+1", ((EditText) a.findViewById(R.id.edtCC)).getText().toString());
    }

    @Test public void inSpanishTheLoginVerificationAndCountryScreensAreSpanish() throws Exception {
        // The locale is set before any screen is built, so every screen below reads Spanish
        // strings.
        LocaleManager.INSTANCE.setNewLocale(Core.app(), LocaleManager.LANGUAGE_SPENISH);
        LoginActivity a = login();
        assertEquals("Número de teléfono", ((EditText) a.findViewById(R.id.edtPhoneNumber)).getHint().toString());
        assertEquals("Enviar código", ((TextView) a.findViewById(R.id.btnSendVerificattionCode)).getText().toString());
        send(a, "+595", "981123456", true);
        waitUntil(() -> alertMessage() != null);
        Core.tapAlert(R.id.positiveOption);
        Activity v = launchNext(a);
        assertEquals("Volver", ((TextView) v.findViewById(R.id.txtBack)).getText().toString());
        assertEquals("Código de verificación", ((EditText) v.findViewById(R.id.edtVerificationCode)).getHint().toString());
        a.findViewById(R.id.edtCC).performClick();
        Activity picker = Robolectric.buildActivity(CountryCodePickerActivity.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Elegir país", ((TextView) picker.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Buscar", ((EditText) picker.findViewById(R.id.search)).getHint().toString());
    }

    @Test public void theRightCodeStoresTheUserAndOpensHomeAWrongOneShowsTheServersMessage() throws Exception {
        VerificationActivityActivity v = sendCode("981123456");
        EditText code = v.findViewById(R.id.edtVerificationCode);
        String sms = Core.smsCode(server, v.getIntent().getStringExtra("request_id"));
        // Uses a code sure to differ from the real one: "1111" if the SMS code is "0000",
        // otherwise "0000".
        code.setText(sms.equals("0000") ? "1111" : "0000");
        v.findViewById(R.id.btnDone).performClick();
        waitUntil(() -> "Invalid verification code".equals(alertMessage()));
        Core.tapAlert(R.id.positiveOption);
        // A rejected code leaves the login flag unset.
        assertFalse(HelperMethod.Companion.getBooleanPreferenceWithDefaultVal(v, "pref_is_login", false));

        // The same screen then gets the right code.
        verify(v);
        assertTrue(HelperMethod.Companion.getBooleanPreferenceWithDefaultVal(v, "pref_is_login", false));
        UserModel stored = (UserModel) HelperMethod.Companion.getPreferenceObjectJson(v, "loggedin_user_data", UserModel.class);
        assertEquals(1, stored.getId());
        assertEquals("Carlos", stored.getFirst_name());
    }

    /** Types the code the SMS carried, taps Done and OK: the home screen that the splash then opens. */
    private HomeActivity verify(VerificationActivityActivity v) throws Exception {
        ((EditText) v.findViewById(R.id.edtVerificationCode)).setText(Core.smsCode(server, v.getIntent().getStringExtra("request_id")));
        v.findViewById(R.id.btnDone).performClick();
        // Success is shown only after the server's reply, so the test waits for that exact
        // message.
        waitUntil(() -> v.getString(R.string.successfully_loggedin).equals(alertMessage()));
        Core.tapAlert(R.id.positiveOption);
        Activity splash = launchNext(v);
        // Advancing the clock three seconds lets the splash screen's delayed start of home run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return (HomeActivity) launchNext(splash);
    }

    /** Firebase on a fresh install, before it has made the device's push token. */
    @Implements(className = "com.google.firebase.iid.FirebaseInstanceId")
    public static class NoTokenYet {
        @Implementation public String getToken() { return null; }
    }

    /**
     * The shadow applies to this test only.
     */
    @Config(shadows = NoTokenYet.class)
    @Test public void beforeFirebaseHasMadeThePushTokenLoginStillReachesHome() throws Exception {
        assertNotNull(verify(sendCode("981123456")));
    }
}
