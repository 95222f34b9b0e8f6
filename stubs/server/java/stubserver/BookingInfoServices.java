// Stand-in for the app's PHP JSON server (test/run only): bookings of common areas, areas with time frames, information and search.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.*;

class BookingInfoServices {
    static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-M-d H:m[:s]");
    static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(Map<String, Service> m) {
        m.put("getBookingList", BookingInfoServices::bookingList);
        m.put("getAreaList", BookingInfoServices::areaList);
        m.put("addBookingWithArea", (s, r) -> saveBooking(s, r, null));
        m.put("editBookingForArea", BookingInfoServices::editBooking);
        m.put("deleteBooking", BookingInfoServices::deleteBooking);
        m.put("getAllInformations", BookingInfoServices::information);
        m.put("searchInformation", BookingInfoServices::searchInformation);
    }

    // ---------------------------------------------------------------- bookings

    /** BookingModule keys: dates "yyyy-MM-dd HH:mm:ss", ids and fee as text, room_type = area name. */
    static JsonObject bookingJson(StubServer s, JsonObject b) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "user_id", "property_id", "location_id", "area_id", "booking_date", "end_date"}) o.addProperty(k, str(b, k));
        JsonObject user = s.byId("users", str(b, "user_id"));
        o.addProperty("room_type", str(s.byId("areas", str(b, "area_id")), "area_name"));
        o.addProperty("booking_fee", amountText(dbl(b, "booking_fee")));
        o.addProperty("first_name", str(user, "first_name"));
        o.addProperty("last_name", str(user, "last_name"));
        o.addProperty("property_name", str(s.byId("properties", str(b, "property_id")), "property_name"));
        return o;
    }

    static JsonObject bookingList(StubServer s, Req r) {
        JsonObject prop = s.byId("properties", r.s("property_id"));
        if (prop == null) return fail(r, "Select a property first", "Seleccione una propiedad");
        LocalDate day = dmy(r.s("booking_date"));
        if (day == null) return fail(r, "Invalid booking date", "Fecha no válida");
        String month = String.format("%04d-%02d", day.getYear(), day.getMonthValue());
        int start = Math.max(0, num(r.p, "start_limit"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : s.t("bookings"))
            if (str(b, "location_id").equals(str(prop, "location_id"))
                    && (str(b, "booking_date").startsWith(month) || str(b, "end_date").startsWith(month))) rows.add(b);
        rows.sort(Comparator.comparing((JsonObject b) -> str(b, "booking_date")).thenComparing(b -> num(b, "id")));
        if (rows.isEmpty()) return fail(r, "No bookings this month", "No hay reservas este mes");
        JsonArray page = new JsonArray();
        for (int i = start; i < rows.size() && i < start + PAGE; i++) page.add(bookingJson(s, rows.get(i)));
        JsonObject o = ok(r, page.size() > 0 ? "Bookings" : "No more bookings", page.size() > 0 ? "Reservas" : "No hay más reservas");
        o.add("booking_list", page);
        o.addProperty("total_count", rows.size());
        return o;
    }

    static JsonObject areaJson(StubServer s, JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(a, "id"));
        o.addProperty("area_name", str(a, "area_name"));
        o.addProperty("area_icon_path", str(a, "area_icon_path"));
        o.addProperty("booking_fee", amount(dbl(a, "booking_fee")));
        o.addProperty("location_id", str(a, "location_id"));
        o.addProperty("manager_id", str(a, "manager_id"));
        o.add("booking_timeframe", a.getAsJsonArray("booking_timeframe").deepCopy());
        return o;
    }

    static JsonObject areaList(StubServer s, Req r) {
        String loc = r.s("location_id");
        JsonArray a = new JsonArray();
        for (JsonObject area : s.t("areas"))
            if (loc.isEmpty() ? !r.s("manager_id").isEmpty() && str(area, "manager_id").equals(r.s("manager_id"))
                    : str(area, "location_id").equals(loc)) a.add(areaJson(s, area));
        if (a.size() == 0) return fail(r, "No areas for this location", "No hay áreas en esta ubicación");
        JsonObject o = ok(r, "Areas", "Áreas");
        o.add("booking_area", a);
        return o;
    }

    static LocalDateTime dateTime(String v) {
        try { return LocalDateTime.parse(v.trim(), IN); } catch (RuntimeException e) { return null; }
    }

    /** Whether the moment falls inside the area's time frame for its weekday. */
    static boolean inFrame(JsonObject area, LocalDateTime t) {
        String day = t.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        for (JsonElement e : area.getAsJsonArray("booking_timeframe")) {
            JsonObject f = e.getAsJsonObject();
            if (!str(f, "day").toLowerCase(Locale.ROOT).contains(day.toLowerCase(Locale.ROOT))) continue;
            LocalTime from = LocalTime.parse(str(f, "start_time")), to = LocalTime.parse(str(f, "end_time"));
            if (!t.toLocalTime().isBefore(from) && !t.toLocalTime().isAfter(to)) return true;
        }
        return false;
    }

    /** Adds a booking (old == null) or changes one, after checking user, property, area, dates, hours and overlaps. */
    static JsonObject saveBooking(StubServer s, Req r, JsonObject old) {
        JsonObject user = s.byId("users", r.s("user_id"));
        if (user == null) return fail(r, "User not found", "Usuario no encontrado");
        JsonObject prop = s.byId("properties", r.s("property_id"));
        if (prop == null && old != null) prop = s.byId("properties", str(old, "property_id"));
        if (prop == null) return fail(r, "Select a property first", "Seleccione una propiedad");
        if (!linked(prop, str(user, "id"))) return fail(r, "This property is not yours", "Esta propiedad no es suya");
        JsonObject area = s.byId("areas", r.s("area_id").isEmpty() && old != null ? str(old, "area_id") : r.s("area_id"));
        if (area == null || !str(area, "location_id").equals(str(prop, "location_id")))
            return fail(r, "Unknown area", "Área desconocida");
        LocalDateTime from = dateTime(r.s("booking_date")), to = dateTime(r.s("end_date"));
        if (from == null || to == null) return fail(r, "Invalid booking date or time", "Fecha u hora no válida");
        if (!to.isAfter(from)) return fail(r, "End time must be after start time", "La hora de fin debe ser posterior al inicio");
        if (!inFrame(area, from) || !inFrame(area, to))
            return fail(r, "The area is not available at that time", "El área no está disponible en ese horario");
        for (JsonObject b : s.t("bookings")) {
            if (b == old || !str(b, "area_id").equals(str(area, "id"))) continue;
            LocalDateTime bf = dateTime(str(b, "booking_date")), bt = dateTime(str(b, "end_date"));
            if (bf != null && bt != null && from.isBefore(bt) && bf.isBefore(to))
                return fail(r, "The area is already booked at that time", "El área ya está reservada en ese horario");
        }
        JsonObject b = old != null ? old : new JsonObject();
        if (old == null) b.addProperty("id", s.nextId("bookings"));
        b.addProperty("location_id", num(prop, "location_id"));
        b.addProperty("property_id", num(prop, "id"));
        b.addProperty("user_id", num(user, "id"));
        b.addProperty("area_id", num(area, "id"));
        b.addProperty("booking_date", from.format(OUT));
        b.addProperty("end_date", to.format(OUT));
        b.addProperty("booking_fee", dbl(area, "booking_fee"));
        if (old == null) s.t("bookings").add(b);
        JsonObject o = old == null ? ok(r, "Booking added successfully", "Reserva agregada")
                : ok(r, "Booking updated successfully", "Reserva actualizada");
        JsonArray a = new JsonArray();
        a.add(bookingJson(s, b));
        o.add("booking_list", a);
        return o;
    }

    static JsonObject editBooking(StubServer s, Req r) {
        JsonObject b = s.byId("bookings", r.s("booking_id"));
        if (b == null) return fail(r, "Booking not found", "Reserva no encontrada");
        if (!str(b, "user_id").equals(r.s("user_id"))) return fail(r, "You can only edit your own bookings", "Solo puede editar sus reservas");
        return saveBooking(s, r, b);
    }

    static JsonObject deleteBooking(StubServer s, Req r) {
        JsonObject b = s.byId("bookings", r.s("booking_id"));
        if (b == null) return fail(r, "Booking not found", "Reserva no encontrada");
        if (!str(b, "user_id").equals(r.s("user_id"))) return fail(r, "You can only delete your own bookings", "Solo puede borrar sus reservas");
        s.t("bookings").remove(b);
        return ok(r, "Booking deleted", "Reserva eliminada");
    }

    // ---------------------------------------------------------------- information

    /** Information of the location meant for the user's role (send_to "all", or the role; "both" sees everything), pinned first, newest first. */
    static List<JsonObject> visibleInfo(StubServer s, String locationId, String userId) {
        String role = str(s.byId("users", userId), "user_role");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : s.t("information")) {
            if (!str(i, "location_id").equals(locationId)) continue;
            String to = str(i, "send_to");
            if (to.isEmpty() || to.equals("all") || role.equals("both") || to.equals(role)) out.add(i);
        }
        out.sort(Comparator.comparing((JsonObject i) -> -num(i, "is_pinned")).thenComparing(i -> str(i, "created_date"), Comparator.reverseOrder()));
        return out;
    }

    /** PinnedModel keys; info_media and info_pdf are PostMediaModel lists with file names. */
    static JsonObject infoJson(StubServer s, JsonObject i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(i, "id"));
        o.addProperty("title", str(i, "title"));
        o.addProperty("description", str(i, "description"));
        o.addProperty("likes_count", 0);
        o.addProperty("is_pinned", num(i, "is_pinned"));
        o.addProperty("send_to", str(i, "send_to"));
        o.addProperty("is_private", num(i, "is_private"));
        o.addProperty("created_date", str(i, "created_date"));
        for (String k : new String[]{"media", "pdf"}) {
            JsonArray a = new JsonArray();
            for (JsonElement e : i.getAsJsonArray(k)) a.add(PostServices.mediaJson(e.getAsJsonObject(), str(i, "id")));
            o.add("info_" + k, a);
        }
        return o;
    }

    static JsonObject infoAnswer(StubServer s, Req r, List<JsonObject> rows, String emptyEn, String emptyEs) {
        if (rows.isEmpty()) return fail(r, emptyEn, emptyEs);
        JsonArray a = new JsonArray();
        for (JsonObject i : rows) a.add(infoJson(s, i));
        JsonObject o = ok(r, "Information", "Información");
        o.add("information", a);
        return o;
    }

    static JsonObject information(StubServer s, Req r) {
        if (s.byId("locations", r.s("location_id")) == null) return fail(r, "Select a property first", "Seleccione una propiedad");
        return infoAnswer(s, r, visibleInfo(s, r.s("location_id"), r.s("user_id")), "No information available", "No hay información");
    }

    static JsonObject searchInformation(StubServer s, Req r) {
        if (s.byId("locations", r.s("location_id")) == null) return fail(r, "Select a property first", "Seleccione una propiedad");
        String q = r.s("search_text").toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : visibleInfo(s, r.s("location_id"), r.s("user_id")))
            if (str(i, "title").toLowerCase(Locale.ROOT).contains(q)
                    || str(i, "description").replaceAll("<[^>]*>", "").toLowerCase(Locale.ROOT).contains(q)) rows.add(i);
        return infoAnswer(s, r, rows, "No results found", "No se encontraron resultados");
    }
}
