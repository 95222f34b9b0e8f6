// Stand-in for the app's PHP JSON server (test/run only): login by phone + SMS code, user details, device token, properties, logout.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.*;

class CoreServices {
    static void register(Map<String, Service> m) {
        m.put("LoginWithTwilio", CoreServices::login);
        m.put("VerifyOTPWithTwilio", CoreServices::verifyOtp);
        m.put("getUserDetails", CoreServices::userDetails);
        m.put("updateDeviceTokenForAndroid", CoreServices::updateDeviceToken);
        m.put("getAllPropertiesForAllLocations", CoreServices::properties);
        m.put("Logout", CoreServices::logout);
    }

    /** The UserModel keys the app reads. */
    static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(u, "id"));
        for (String k : new String[]{"username", "first_name", "last_name", "email", "phone", "country_code", "billing_name",
                "billing_address", "vat_id", "user_role"}) o.add(k, u.get(k));   // an absent value is sent as null
        o.addProperty("manager_id", num(u, "manager_id"));
        o.addProperty("location_id", str(u, "location_id"));
        o.addProperty("rold_id", num(u, "rold_id"));
        o.addProperty("device_token", str(u, "device_token"));
        return o;
    }

    static JsonObject withUser(JsonObject answer, JsonObject u) {
        JsonArray a = new JsonArray();
        a.add(userJson(u));
        answer.add("user", a);
        return answer;
    }

    static JsonObject login(StubServer s, Req r) {
        if (r.s("phone_number").isEmpty() || r.s("country_code").isEmpty())
            return fail(r, "Phone number and country code are required", "Se requiere número y código de país");
        JsonObject u = s.userByPhone(r.s("phone_number"), r.s("country_code"));
        if (u == null) return fail(r, "This phone number is not registered", "Este número no está registrado");
        String requestId = UUID.randomUUID().toString().replace("-", "");
        String code = String.format("%04d", s.random.nextInt(10000));
        JsonObject req = new JsonObject();
        req.addProperty("request_id", requestId);
        req.addProperty("sms_code", code);
        req.addProperty("user_id", str(u, "id"));
        s.otpRequests.put(requestId, req);
        JsonObject o = ok(r, "A verification code was sent to your phone", "Se envió un código de verificación a su teléfono");
        JsonObject v = new JsonObject();
        v.addProperty("request_id", requestId);   // the code itself goes only by SMS
        JsonArray a = new JsonArray();
        a.add(v);
        o.add("verify_otp", a);
        return o;
    }

    static JsonObject verifyOtp(StubServer s, Req r) {
        JsonObject req = s.otpRequests.get(r.s("request_id"));
        JsonObject u = req == null ? null : s.byId("users", str(req, "user_id"));
        boolean samePhone = u != null && (r.s("phone_number").isEmpty() || u == s.userByPhone(r.s("phone_number"), r.s("country_code")));
        if (!samePhone || !str(req, "sms_code").equals(r.s("sms_code")))
            return fail(r, "Invalid verification code", "Código de verificación incorrecto");
        s.otpRequests.remove(r.s("request_id"));
        if (!r.s("device_token").isEmpty()) u.addProperty("device_token", r.s("device_token"));
        return withUser(ok(r, "Logged in successfully", "Sesión iniciada"), u);
    }

    static JsonObject userDetails(StubServer s, Req r) {
        JsonObject u = s.byId("users", r.s("user_id"));
        if (u == null) return fail(r, "User not found", "Usuario no encontrado");
        return withUser(ok(r, "User details", "Datos del usuario"), u);
    }

    static JsonObject updateDeviceToken(StubServer s, Req r) {
        JsonObject u = s.userByPhone(r.s("phone_number"), null);
        if (u == null) return fail(r, "User not found", "Usuario no encontrado");
        if (r.s("device_token").isEmpty()) return fail(r, "Device token is required", "Se requiere el token del dispositivo");
        u.addProperty("device_token", r.s("device_token"));
        return withUser(ok(r, "Device token updated", "Token actualizado"), u);
    }

    /** The property type as seen by this user: home_owner, resident or both. */
    static String propertyType(JsonObject p, String userId) {
        boolean owner = str(p, "homeowner_user_id").equals(userId);
        boolean resident = str(p, "resident_id").equals(userId);
        return owner && resident ? "both" : resident ? "resident" : "home_owner";
    }

    /** The PropertyModel keys the app reads, for this user, with the user (location and manager of the property) in "user". */
    static JsonObject propertyJson(StubServer s, JsonObject p, JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "manager_id", "location_id", "property_name", "street_address_1", "street_address_2",
                "homeowner_user_id", "bill_to_user_id", "resident_id", "city", "postal_code", "country", "house_number",
                "currency_code", "currency_name", "currency_symbol"}) o.addProperty(k, str(p, k));
        o.addProperty("user_property_type", propertyType(p, str(u, "id")));
        o.addProperty("location_name", str(s.byId("locations", str(p, "location_id")), "location_name"));
        JsonObject user = userJson(u);
        user.addProperty("location_id", str(p, "location_id"));
        user.addProperty("manager_id", num(p, "manager_id"));
        JsonArray a = new JsonArray();
        a.add(user);
        o.add("user", a);
        return o;
    }

    static JsonObject properties(StubServer s, Req r) {
        JsonObject u = s.userByPhone(r.s("phone_number"), null);
        if (u == null) return fail(r, "User not found", "Usuario no encontrado");
        List<JsonObject> props = s.propertiesOf(str(u, "id"));
        if (props.isEmpty()) return fail(r, "No properties found", "No hay propiedades");
        JsonArray a = new JsonArray();
        for (JsonObject p : props) a.add(propertyJson(s, p, u));
        JsonObject o = ok(r, "Properties", "Propiedades");
        o.add("property", a);
        return o;
    }

    static JsonObject logout(StubServer s, Req r) {
        JsonObject u = s.byId("users", r.s("user_id"));
        if (u == null) return fail(r, "User not found", "Usuario no encontrado");
        u.addProperty("device_token", "");
        return ok(r, "Logged out successfully", "Sesión cerrada");
    }
}
