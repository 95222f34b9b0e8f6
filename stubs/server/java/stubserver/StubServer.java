// Stand-in for the app's PHP JSON server (Services_multi_language.php); test/run only: HTTP, dispatch, JSON/multipart, seed data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** One service of the PHP script, picked by the Service query value. */
    interface Service { JsonObject call(StubServer s, Req r); }

    static final Map<String, Service> SERVICES = new HashMap<>();
    static {
        CoreServices.register(SERVICES);
        PostServices.register(SERVICES);
        BookingInfoServices.register(SERVICES);
        ReportServices.register(SERVICES);
        ProfileServices.register(SERVICES);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final int PAGE = 10;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Map<String, List<JsonObject>> db = new HashMap<>();
    final Map<String, JsonObject> otpRequests = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    final Random random = new Random();

    /** A parsed request: its Service name, its fields (JSON body, form or query) and its uploaded files. */
    static class Req {
        String service;
        final JsonObject p = new JsonObject();
        final List<Part> files = new ArrayList<>();

        /** The value as trimmed text; missing, JSON null and the text "null" all give "". */
        String s(String k) {
            JsonElement e = p.get(k);
            if (e == null || e.isJsonNull()) return "";
            String v = e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
            return v.equals("null") ? "" : v;
        }

        boolean es() {
            String l = s("user_language").toLowerCase(Locale.ROOT);
            return l.startsWith("es") || l.startsWith("spa");
        }

        /** English or Spanish text by user_language. */
        String t(String en, String es) { return es() ? es : en; }
    }

    static class Part {
        String name, filename, contentType;
        byte[] data;
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        loadSeed();
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("stub server could not start", e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(s.url());
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            for (String f : new String[]{"stubs/server/seed.json", "../stubs/server/seed.json"}) {
                if (Files.exists(Path.of(f))) { in = Files.newInputStream(Path.of(f)); break; }
            }
        }
        if (in == null) throw new IOException("seed.json not found");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (!e.getValue().isJsonArray()) continue;
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
                db.put(e.getKey(), rows);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            r.service = query.getOrDefault("Service", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject out;
            try {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (ctype.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    parseMultipart(body, boundary(ctype), r);
                } else if (text.startsWith("{")) {
                    JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(en -> r.p.add(en.getKey(), en.getValue()));
                } else if (!text.isEmpty()) {
                    parseForm(text).forEach(r.p::addProperty);
                }
                query.forEach((k, v) -> { if (!k.equals("Service") && !r.p.has(k)) r.p.addProperty(k, v); });
                Service svc = SERVICES.get(r.service);
                if (svc == null) out = fail(r, "Unknown service: " + r.service, "Servicio desconocido: " + r.service);
                else synchronized (this) { out = svc.call(this, r); }
            } catch (RuntimeException bad) {
                out = fail(r, "Invalid request", "Solicitud no válida");
            }
            send(ex, 200, "application/json; charset=utf-8", (GSON.toJson(out) + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String boundary(String ctype) {
        Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!m.find()) throw new IllegalArgumentException("no boundary");
        return m.group(1).trim();
    }

    /** Splits a multipart/form-data body: plain fields go into r.p, parts with a filename into r.files. */
    static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), sepLen = 4;
            if (sep < 0 || sep > end) { sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); sepLen = 2; }
            if (sep >= 0 && sep <= end) {
                String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, Math.min(sep + sepLen, end), end);
                String name = headerParam(headers, "(?:^|[;\\s])name"), filename = headerParam(headers, "filename");
                Matcher ct = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)").matcher(headers);
                if (filename != null) {
                    Part part = new Part();
                    part.name = name;
                    part.filename = filename;
                    part.contentType = ct.find() ? ct.group(1).trim() : "";
                    part.data = data;
                    r.files.add(part);
                } else if (name != null) {
                    r.p.addProperty(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- answers

    static JsonObject ok(Req r, String en, String es) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("message", r.t(en, es));
        return o;
    }

    static JsonObject fail(Req r, String en, String es) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", r.t(en, es));
        return o;
    }

    static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    // ---------------------------------------------------------------- data helpers

    List<JsonObject> t(String table) { return db.computeIfAbsent(table, k -> new ArrayList<>()); }

    /** The row whose key equals value (compared as text), or null. */
    JsonObject find(String table, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject o : t(table)) if (str(o, key).equals(value)) return o;
        return null;
    }

    JsonObject byId(String table, String id) { return find(table, "id", id); }

    /** A new id for the table, never reused after a delete. */
    int nextId(String table) {
        int max = lastIds.getOrDefault(table, 0);
        for (JsonObject o : t(table)) max = Math.max(max, (int) dbl(o, "id"));
        lastIds.put(table, max + 1);
        return max + 1;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double dbl(JsonObject o, String k) {
        try { return Double.parseDouble(str(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    static int num(JsonObject o, String k) { return (int) dbl(o, k); }

    /** The name an uploaded file is stored under (the app never fetches it from here). */
    static String storedName(String prefix, Part f) {
        String clean = f.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        return prefix + "_" + (clean.isEmpty() ? "file" : clean);
    }

    /** The user with this phone (digits compared, leading zeros ignored) and, if given, this country code. */
    JsonObject userByPhone(String phone, String cc) {
        String p = digits(phone).replaceFirst("^0+", "");
        if (p.isEmpty()) return null;
        for (JsonObject u : t("users")) {
            if (!digits(str(u, "phone")).replaceFirst("^0+", "").equals(p)) continue;
            if (cc != null && !cc.isEmpty() && !digits(str(u, "country_code")).equals(digits(cc))) continue;
            return u;
        }
        return null;
    }

    static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    /** Whether the user is the property's home owner, resident or bill-to user. */
    static boolean linked(JsonObject prop, String userId) {
        return !userId.isEmpty() && (str(prop, "homeowner_user_id").equals(userId) || str(prop, "resident_id").equals(userId)
                || str(prop, "bill_to_user_id").equals(userId));
    }

    /** The properties the user is linked to, by id. */
    List<JsonObject> propertiesOf(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : t("properties")) if (linked(p, userId)) out.add(p);
        return out;
    }

    // ---------------------------------------------------------------- dates

    /** A "d-M-yyyy" date (day and month may be unpadded), or null. */
    static LocalDate dmy(String s) {
        try { return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("d-M-yyyy")); } catch (RuntimeException e) { return null; }
    }

    /** The "yyyy" or "yyyy-MM" prefix of the ISO dates in the period of report_type/report_date, or null on bad input. */
    static String period(Req r) {
        LocalDate d = dmy(r.s("report_date"));
        if (d == null) return null;
        String type = r.s("report_type").toLowerCase(Locale.ROOT);
        if (type.equals("year")) return String.valueOf(d.getYear());
        if (type.equals("month") || type.isEmpty()) return String.format("%04d-%02d", d.getYear(), d.getMonthValue());
        return null;
    }

    static String monthName(Req r, int month) {
        String m = java.time.Month.of(month).getDisplayName(TextStyle.FULL, r.es() ? new Locale("es") : Locale.ENGLISH);
        return m.substring(0, 1).toUpperCase(Locale.ROOT) + m.substring(1);
    }

    /** An amount as a JSON number: integral values without ".0". */
    static Number amount(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Number) (long) d : (Number) d;
    }

    /** Integral amounts as "150000", others as "150.5". */
    static String amountText(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
