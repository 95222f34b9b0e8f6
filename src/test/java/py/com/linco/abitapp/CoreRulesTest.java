/*
 * Checks the HelperMethod and LocaleManager rules under Robolectric: objects stored in preferences
 * come back as objects, clearing the preferences removes them, a property holding users can be
 * serialized, phone numbers are validated, and a chosen language is applied and kept. The class
 * does not extend AppTestBase, so no server is started for these tests.
 */
package py.com.linco.abitapp;

import android.content.Context;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.helpers.LocaleManager;
import py.com.linco.abitapp.model.PropertyModel;
import py.com.linco.abitapp.model.UserModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the core helpers that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test public void objectPreferencesComeBackAsObjectsAndClear() {
        UserModel user = new UserModel();
        user.setId(7);
        user.setPhone("981123456");
        HelperMethod.Companion.setPreferenceObject(context, "loggedin_user_data", user);
        PropertyModel property = new PropertyModel();
        property.setId("3");
        HelperMethod.Companion.setPreferenceObjectJson(context, "property", property, PropertyModel.class);

        // The user was written with setPreferenceObject and the property with
        // setPreferenceObjectJson. The test expects getPreferenceObjectJson to read both back.
        UserModel back = HelperMethod.Companion.getPreferenceObjectJson(context, "loggedin_user_data", UserModel.class);
        assertEquals(7, back.getId());
        assertEquals("981123456", back.getPhone());
        assertEquals("3", HelperMethod.Companion.getPreferenceObjectJson(context, "property", PropertyModel.class).getId());
        assertTrue(HelperMethod.Companion.hasPreference(context, "property"));

        // After clearing, each getter gives its empty result: null for an object, "" for a string,
        // and the passed default for a boolean.
        HelperMethod.Companion.clearWholePreference(context);
        assertNull(HelperMethod.Companion.getPreferenceObjectJson(context, "loggedin_user_data", UserModel.class));
        assertEquals("", HelperMethod.Companion.getPreference(context, "property"));
        assertFalse(HelperMethod.Companion.getBooleanPreferenceWithDefaultVal(context, "pref_is_login", false));
    }

    @Test public void aPropertyWithItsUserCanBeSerialized() throws Exception {
        PropertyModel property = new PropertyModel();
        property.setUser(Collections.singletonList(new UserModel()));
        // The test passes only if writeObject throws nothing. A NotSerializableException from
        // PropertyModel or from the UserModel in its list would fail it.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(property);
    }

    @Test public void phoneNumbersAreDigitsOfAPlausibleLength() {
        // Nine digits are accepted. Five digits, a letter among the digits, and the empty string
        // are all rejected.
        assertTrue(HelperMethod.Companion.validatePhone("981123456"));
        assertFalse(HelperMethod.Companion.validatePhone("98112"));
        assertFalse(HelperMethod.Companion.validatePhone("98a123456"));
        assertFalse(HelperMethod.Companion.validatePhone(""));
    }

    @Test public void languageSwitchIsKeptAndApplied() {
        // The strings are read from the context that setNewLocale returns, whose resources use the
        // chosen language.
        Context spanish = LocaleManager.INSTANCE.setNewLocale(context, LocaleManager.LANGUAGE_SPENISH);
        assertEquals("es", LocaleManager.INSTANCE.getLanguage(context));
        assertEquals("es", HelperMethod.Companion.getCurrentLanguage(context));
        assertEquals("Aceptar", spanish.getString(R.string.ok));
        HelperMethod.Companion.clearWholePreference(context);
        // The language is expected to survive clearWholePreference, so it must be kept where that
        // clear does not reach.
        assertEquals("es", LocaleManager.INSTANCE.getLanguage(context));

        Context english = LocaleManager.INSTANCE.setNewLocale(context, LocaleManager.LANGUAGE_ENGLISH);
        assertEquals("OK", english.getString(R.string.ok));
    }
}
