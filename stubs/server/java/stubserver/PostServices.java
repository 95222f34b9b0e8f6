// Stand-in for the app's PHP JSON server (test/run only): posts by status, likes, inappropriate flags, delete, multipart add/edit.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.*;

class PostServices {
    static final List<String> STATUSES = Arrays.asList("pending", "inprogress", "resolved");

    static void register(Map<String, Service> m) {
        m.put("getAllPostByType", PostServices::postsByType);
        m.put("addPostLike", (s, r) -> flag(s, r, "likes", "is_liked"));
        m.put("markPostasInAppropriate", (s, r) -> flag(s, r, "inappropriate", "is_inappropriated"));
        m.put("deletePost", PostServices::deletePost);
        m.put("addNewPost", PostServices::addPost);
        m.put("editPost", PostServices::editPost);
    }

    static boolean hasUser(JsonObject post, String key, String userId) {
        for (JsonElement e : post.getAsJsonArray(key)) if (e.getAsString().equals(userId)) return true;
        return false;
    }

    /** PostMediaModel keys; file, media_url and thumbnail_url are file names (the app puts its own uploads addresses in front of them), file_name the shown name. */
    static JsonObject mediaJson(JsonObject m, String ownerId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(m, "id"));
        o.addProperty("post_id", ownerId);
        o.addProperty("user_id", str(m, "user_id"));
        String file = str(m, "file"), thumb = str(m, "thumbnail");
        o.addProperty("file", file);
        o.addProperty("media_url", file);
        o.addProperty("thumbnail_url", thumb.isEmpty() ? file : thumb);
        o.addProperty("media_type", m.has("media_type") ? str(m, "media_type") : "pdf");
        o.addProperty("file_name", m.has("file_name") ? str(m, "file_name") : file);
        return o;
    }

    /** PostModel keys, with is_liked / is_inappropriated for the asking user. */
    static JsonObject postJson(StubServer s, JsonObject p, String userId) {
        JsonObject o = new JsonObject();
        JsonObject author = s.byId("users", str(p, "user_id"));
        o.addProperty("id", str(p, "id"));
        o.addProperty("manager_id", str(s.byId("locations", str(p, "location_id")), "manager_id"));
        o.addProperty("user_id", str(p, "user_id"));
        o.addProperty("first_name", str(author, "first_name"));
        o.addProperty("last_name", str(author, "last_name"));
        o.addProperty("status", str(p, "status"));
        o.addProperty("post_desc", str(p, "post_desc"));
        o.addProperty("created_date", str(p, "created_date"));
        o.addProperty("location_id", str(p, "location_id"));
        o.addProperty("is_liked", hasUser(p, "likes", userId) ? 1 : 0);
        o.addProperty("is_private", num(p, "is_private"));
        o.addProperty("likes_count", p.getAsJsonArray("likes").size());
        o.addProperty("inappropriate_count", p.getAsJsonArray("inappropriate").size());
        o.addProperty("is_inappropriated", hasUser(p, "inappropriate", userId) ? 1 : 0);
        JsonArray media = new JsonArray();
        for (JsonObject m : s.t("post_media")) if (str(m, "post_id").equals(str(p, "id"))) media.add(mediaJson(m, str(p, "id")));
        o.add("post_media", media);
        return o;
    }

    static JsonObject postsByType(StubServer s, Req r) {
        String userId = r.s("user_id"), type = r.s("type").toLowerCase(Locale.ROOT);
        if (s.byId("users", userId) == null) return fail(r, "User not found", "Usuario no encontrado");
        if (s.byId("locations", r.s("location_id")) == null) return fail(r, "Select a property first", "Seleccione una propiedad");
        if (!STATUSES.contains(type)) return fail(r, "Unknown post type", "Tipo de publicación desconocido");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : s.t("posts")) {
            if (!str(p, "location_id").equals(r.s("location_id")) || !str(p, "status").equals(type)) continue;
            if (num(p, "is_private") == 1 && !str(p, "user_id").equals(userId)) continue;
            rows.add(p);
        }
        rows.sort(Comparator.comparing((JsonObject p) -> str(p, "created_date")).reversed());
        JsonArray posts = new JsonArray();
        for (JsonObject p : rows) posts.add(postJson(s, p, userId));
        JsonArray pinned = new JsonArray();
        for (JsonObject info : BookingInfoServices.visibleInfo(s, r.s("location_id"), userId))
            if (num(info, "is_pinned") == 1) pinned.add(BookingInfoServices.infoJson(s, info));
        JsonObject o = posts.size() + pinned.size() == 0 ? fail(r, "No posts available", "No hay publicaciones")
                : ok(r, "Posts", "Publicaciones");
        JsonObject data = new JsonObject();
        data.add("posts", posts);
        data.add("pinned_info", pinned);
        o.add("data", data);
        return o;
    }

    /** Sets or clears the asking user's like or inappropriate mark (value 1 / 0) on a post. */
    static JsonObject flag(StubServer s, Req r, String list, String key) {
        JsonObject post = s.byId("posts", r.s("post_id"));
        String userId = r.s("user_id");
        if (post == null) return fail(r, "Post not found", "Publicación no encontrada");
        if (s.byId("users", userId) == null) return fail(r, "User not found", "Usuario no encontrado");
        String v = r.s(key);
        if (!v.equals("1") && !v.equals("0")) return fail(r, "Invalid value of " + key, "Valor no válido de " + key);
        JsonArray users = post.getAsJsonArray(list);
        for (int i = users.size() - 1; i >= 0; i--) if (users.get(i).getAsString().equals(userId)) users.remove(i);
        if (v.equals("1")) users.add(Integer.parseInt(userId));
        JsonObject o = list.equals("likes")
                ? ok(r, v.equals("1") ? "Post liked" : "Like removed", v.equals("1") ? "Me gusta" : "Ya no me gusta")
                : ok(r, v.equals("1") ? "Post marked as inappropriate" : "Mark removed",
                v.equals("1") ? "Publicación marcada como inapropiada" : "Marca eliminada");
        o.addProperty(key, Integer.parseInt(v));
        o.addProperty(list.equals("likes") ? "likes_count" : "inappropriate_count", users.size());
        return o;
    }

    static JsonObject deletePost(StubServer s, Req r) {
        JsonObject post = s.byId("posts", r.s("post_id"));
        if (post == null) return fail(r, "Post not found", "Publicación no encontrada");
        if (!r.s("location_id").isEmpty() && !str(post, "location_id").equals(r.s("location_id")))
            return fail(r, "Post not found in this location", "La publicación no es de esta ubicación");
        if (!r.s("user_id").isEmpty() && !str(post, "user_id").equals(r.s("user_id")))
            return fail(r, "You can only delete your own posts", "Solo puede borrar sus publicaciones");
        s.t("posts").remove(post);
        s.t("post_media").removeIf(m -> str(m, "post_id").equals(str(post, "id")));
        return ok(r, "Post deleted", "Publicación eliminada");
    }

    /** Reads status / is_private / post_desc of a multipart post request into the post; null when all are valid. */
    static JsonObject applyFields(Req r, JsonObject post) {
        String status = r.s("status").toLowerCase(Locale.ROOT), priv = r.s("is_private");
        if (r.s("post_desc").isEmpty()) return fail(r, "Description is required", "Se requiere una descripción");
        if (!status.isEmpty() && !STATUSES.contains(status)) return fail(r, "Unknown post status", "Estado desconocido");
        if (!priv.isEmpty() && !priv.equals("0") && !priv.equals("1")) return fail(r, "Invalid is_private", "is_private no válido");
        post.addProperty("post_desc", r.s("post_desc"));
        if (!status.isEmpty()) post.addProperty("status", status);
        if (!priv.isEmpty()) post.addProperty("is_private", priv);
        return null;
    }

    static void addMedia(StubServer s, Req r, JsonObject post) {
        for (Part f : r.files) {
            if (f.data.length == 0 && f.filename.isEmpty()) continue;
            int id = s.nextId("post_media");
            String name = storedName("post" + str(post, "id") + "_" + id, f);
            String lower = (f.contentType + " " + f.filename).toLowerCase(Locale.ROOT);
            boolean image = lower.startsWith("image/") || lower.matches(".*\\.(jpe?g|png|gif|webp|bmp|heic)$");
            JsonObject m = new JsonObject();
            m.addProperty("id", id);
            m.addProperty("post_id", num(post, "id"));
            m.addProperty("user_id", num(post, "user_id"));
            m.addProperty("file", name);
            m.addProperty("thumbnail", "");
            m.addProperty("media_type", image ? "Image" : "Video");
            s.t("post_media").add(m);
        }
    }

    static JsonObject addPost(StubServer s, Req r) {
        JsonObject u = s.byId("users", r.s("user_id"));
        if (u == null) return fail(r, "User not found", "Usuario no encontrado");
        if (s.byId("locations", r.s("location_id")) == null) return fail(r, "Select a property first", "Seleccione una propiedad");
        if (s.propertiesOf(str(u, "id")).stream().noneMatch(p -> str(p, "location_id").equals(r.s("location_id"))))
            return fail(r, "You have no property in this location", "No tiene propiedades en esta ubicación");
        JsonObject post = new JsonObject();
        post.addProperty("id", s.nextId("posts"));
        post.addProperty("location_id", num(s.byId("locations", r.s("location_id")), "id"));
        post.addProperty("user_id", num(u, "id"));
        post.addProperty("status", "pending");
        post.addProperty("is_private", "0");
        post.addProperty("created_date", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        post.add("likes", new JsonArray());
        post.add("inappropriate", new JsonArray());
        JsonObject bad = applyFields(r, post);
        if (bad != null) return bad;
        s.t("posts").add(post);
        addMedia(s, r, post);
        JsonObject o = ok(r, "Post added successfully", "Publicación agregada");
        JsonArray a = new JsonArray();
        a.add(postJson(s, post, r.s("user_id")));
        o.add("post", a);
        return o;
    }

    static JsonObject editPost(StubServer s, Req r) {
        JsonObject post = s.byId("posts", r.s("post_id"));
        if (post == null) return fail(r, "Post not found", "Publicación no encontrada");
        if (!str(post, "user_id").equals(r.s("user_id"))) return fail(r, "You can only edit your own posts", "Solo puede editar sus publicaciones");
        JsonObject bad = applyFields(r, post);
        if (bad != null) return bad;
        List<String> remove = Arrays.asList(r.s("removal_id").replace(" ", "").split(","));
        s.t("post_media").removeIf(m -> str(m, "post_id").equals(str(post, "id")) && remove.contains(str(m, "id")));
        addMedia(s, r, post);
        JsonObject o = ok(r, "Post updated successfully", "Publicación actualizada");
        JsonArray a = new JsonArray();
        a.add(postJson(s, post, r.s("user_id")));
        o.add("post", a);
        return o;
    }
}
