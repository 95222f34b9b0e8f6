// Stand-in for the app's PHP JSON server (test/run only): profile edit and the user's statement per property.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

class ProfileServices {
    static void register(Map<String, Service> m) {
        m.put("editProfile", ProfileServices::editProfile);
        m.put("getUserStatementForSelectedProperty", ProfileServices::statement);
    }

    /** Request keys as the app sends them: first_name, last_name, phone_number, email_id, vat_id, bill_user, bill_address. */
    static JsonObject editProfile(StubServer s, Req r) {
        JsonObject u = s.byId("users", r.s("user_id"));
        if (u == null) return fail(r, "User not found", "Usuario no encontrado");
        if (r.s("first_name").isEmpty() || r.s("last_name").isEmpty())
            return fail(r, "First and last name are required", "Se requieren nombre y apellido");
        if (!r.s("email_id").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(r, "Invalid email", "Correo no válido");
        String phone = r.s("phone_number");
        if (!phone.isEmpty() && !digits(phone).equals(digits(str(u, "phone")))) {
            if (digits(phone).length() < 6) return fail(r, "Invalid phone number", "Número no válido");
            JsonObject other = s.userByPhone(phone, null);
            if (other != null && other != u) return fail(r, "This phone number is already used", "Este número ya está en uso");
            u.addProperty("phone", digits(phone));
        }
        u.addProperty("first_name", r.s("first_name"));
        u.addProperty("last_name", r.s("last_name"));
        u.addProperty("email", r.s("email_id"));
        u.addProperty("vat_id", r.s("vat_id"));
        u.addProperty("billing_name", r.s("bill_user"));
        u.addProperty("billing_address", r.s("bill_address"));
        return CoreServices.withUser(ok(r, "Profile updated successfully", "Perfil actualizado"), u);
    }

    /** The chosen property's account (or every property of the user when none is sent) and the user's bookings, paged by start_limit. */
    static JsonObject statement(StubServer s, Req r) {
        String userId = r.s("user_id"), pid = r.s("property_id");
        if (s.byId("users", userId) == null) return fail(r, "User not found", "Usuario no encontrado");
        List<JsonObject> props = new ArrayList<>();
        if (pid.isEmpty() || pid.equals("0")) props.addAll(s.propertiesOf(userId));
        else {
            JsonObject p = s.byId("properties", pid);
            if (p == null) return fail(r, "Property not found", "Propiedad no encontrada");
            if (!linked(p, userId)) return fail(r, "This property is not yours", "Esta propiedad no es suya");
            props.add(p);
        }
        if (props.isEmpty()) return fail(r, "No properties found", "No hay propiedades");
        JsonArray statement = new JsonArray();
        for (JsonObject p : props) statement.add(ReportServices.accountJson(s, p));
        List<JsonObject> bookings = new ArrayList<>();
        for (JsonObject b : s.t("bookings"))
            if (str(b, "user_id").equals(userId) && (pid.isEmpty() || pid.equals("0") || str(b, "property_id").equals(pid))) bookings.add(b);
        bookings.sort(Comparator.comparing((JsonObject b) -> str(b, "booking_date")).reversed());
        int start = Math.max(0, num(r.p, "start_limit"));
        JsonArray page = new JsonArray();
        for (int i = start; i < bookings.size() && i < start + PAGE; i++) page.add(BookingInfoServices.bookingJson(s, bookings.get(i)));
        JsonObject o = ok(r, "Statement of account", "Estado de cuenta");
        o.add("statement", statement);
        o.add("booking_statement", page);
        return o;
    }
}
