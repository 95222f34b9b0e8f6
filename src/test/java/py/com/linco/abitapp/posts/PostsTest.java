/*
 * Robolectric tests for the Posts tab of the home screen, run against the `server` from
 * AppTestBase. Each test logs in through Posts, opens the tab and waits for each list with
 * waitUntil, since lists load asynchronously. It then clicks rows, dialogs or the add/edit screen
 * and checks both the views and the server's records, read with Posts.serverPost or changed behind
 * the app's back with Posts.call. The helpers pictures, pick and publish drive media picking and
 * publishing, and dots reads the page indicator by recording the circles drawn on a Dots canvas.
 * pictures must run before the picker opens, and each started activity is taken from the shadow's
 * queue exactly once.
 */
package py.com.linco.abitapp.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.coursion.freakycoder.mediapicker.galleries.Gallery;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.ocpsoft.prettytime.PrettyTime;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import py.com.linco.abitapp.AppTestBase;
import py.com.linco.abitapp.R;
import py.com.linco.abitapp.activity.home.HomeActivity;
import py.com.linco.abitapp.activity.information.DisplayImagesAndVideoActivity;
import py.com.linco.abitapp.activity.information.InformationDetailActivity;
import py.com.linco.abitapp.activity.post.AddPostActivity;
import py.com.linco.abitapp.fragment.HomeFragments.PostsFragment;
import py.com.linco.abitapp.helpers.HelperMethod;
import py.com.linco.abitapp.loadmore.SwipyRefreshLayout;
import py.com.linco.abitapp.pager.CirclePageIndicator;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Posts tab: the three status lists, pinned information, likes, inappropriate marks, delete, add, edit, media and times. */
public class PostsTest extends AppTestBase {
    /**
     * Rows and server records are found by exact description text, so these strings must match the
     * server's seeded data character for character.
     */
    static final String LEAK = "Water leak in the garage near parking space 12.";   // Laura's, 2 images, liked by Carlos
    static final String NOISE = "Loud music from apartment 103 after midnight.";    // Carlos's, private, 1 video
    static final String SOFA = "Selling a sofa, ask at apartment 102.";             // Mark's, marked by Laura
    static final String ELEVATOR = "Elevator B stops between floors.";
    static final String LOBBY = "Broken light in the lobby.";

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the row has no such id.
     */
    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /**
     * Assigned only by pendingOfCarlos; tests that call launchNext(home) on this field must go
     * through that helper first, while the other tests declare a local home that hides it.
     */
    private HomeActivity home;

    /** Carlos on Apto 101 (location 1), Posts tab open and its pending list loaded. */
    private View pendingOfCarlos() throws Exception {
        Posts.logIn(server, 1, "Apto 101");
        home = Posts.openPostsTab();
        // The pending list of the user 1 login holds three posts, so the two-row wait in pending
        // is met here.
        return pending(home);
    }

    private static View pending(HomeActivity home) throws Exception {
        View page = Posts.page(home, 0);
        // Returns only once at least two descriptions are listed, so a pending list with a single
        // post would never satisfy it; withoutALocationOrPostsTheScreenSaysSo waits for a
        // non-empty list instead for that reason.
        waitUntil(() -> Posts.descs(page).size() > 1);
        return page;
    }

    @Test public void theThreeTabsListTheirPostsAndAPullReloads() throws Exception {
        Posts.logIn(server, 1, "Apto 101");
        HomeActivity home = Posts.openPostsTab();
        TabLayout tabs = Posts.postsFragment(home).requireView().findViewById(R.id.tab_layout_post);
        List<String> titles = new ArrayList<>();
        // Titles come from each tab's custom view, so a tab without a TextView custom view would
        // fail the cast.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        assertEquals(Arrays.asList("Pending", "In Progress", "Resolved"), titles);
        View pending = pending(home);
        // Expected order is sofa, noise, leak; the assertion is order-sensitive, not a set
        // comparison.
        assertEquals(Arrays.asList(SOFA, NOISE, LEAK), Posts.descs(pending));
        View inProgress = Posts.page(home, 1);
        waitUntil(() -> !Posts.descs(inProgress).isEmpty());
        assertEquals(Arrays.asList(ELEVATOR), Posts.descs(inProgress));
        View resolved = Posts.page(home, 2);
        waitUntil(() -> !Posts.descs(resolved).isEmpty());
        assertEquals(Arrays.asList(LOBBY), Posts.descs(resolved));

        // Removes a post directly on the server without touching the UI; status 1 confirms the
        // server accepted it, and the later list shows post 7 was the sofa post.
        assertEquals(1, Posts.call(server, "deletePost", "{\"post_id\":\"7\",\"user_id\":\"3\"}").get("status").getAsInt());
        Posts.page(home, 0);
        Posts.pullDown(pending.findViewById(R.id.swipeLayout));
        // The reload is asynchronous, so the wait is on the row count; the exact content is
        // checked only afterwards.
        waitUntil(() -> Posts.descs(pending).size() == 2);
        assertEquals(Arrays.asList(NOISE, LEAK), Posts.descs(pending));
    }

    @Test public void aPullThatFindsTheInProgressListEmptiedStopsAndALaterPullShowsANewPost() throws Exception {
        Posts.logIn(server, 1, "Apto 101");
        HomeActivity home = Posts.openPostsTab();
        View inProgress = Posts.page(home, 1);
        waitUntil(() -> Posts.descs(inProgress).contains(ELEVATOR));
        SwipyRefreshLayout swipe = inProgress.findViewById(R.id.swipeLayout);
        // Post 3 is the only in-progress post, so after this call the server's in-progress list is
        // empty while the screen still shows it.
        assertEquals(1, Posts.call(server, "deletePost", "{\"post_id\":\"3\",\"user_id\":\"1\"}").get("status").getAsInt());
        Posts.pullDown(swipe);
        // Waiting for the spinner to stop shows the empty reply ended the refresh; without it the
        // second pull below could overlap the first.
        waitUntil(() -> !swipe.isRefreshing());
        String gym = "The gym door does not lock.";
        // Added straight to the server, so only a pull can make it appear on screen.
        Posts.call(server, "addNewPost", "{\"user_id\":\"1\",\"location_id\":\"1\",\"status\":\"inprogress\",\"post_desc\":\"" + gym + "\"}");
        Posts.pullDown(swipe);
        // Equality, not contains, also checks that the deleted elevator post did not linger from
        // the earlier list.
        waitUntil(() -> Posts.descs(inProgress).equals(Arrays.asList(gym)));
    }

    @Test public void whileTheServerIsDownPullsStopTheirSpinnerAndAnUpdateKeepsItsForm() throws Exception {
        Posts.logIn(server, 2, "Apto 101");
        HomeActivity home = Posts.openPostsTab();
        View pending = pending(home);
        View inProgress = Posts.page(home, 1);
        waitUntil(() -> Posts.descs(inProgress).contains(ELEVATOR));
        // The menu appears only on the logged-in user's own rows, and user 2 owns the leak post;
        // option 2 of its dialog opens the edit screen.
        Posts.row(pending, LEAK).findViewById(R.id.imgMenu).performClick();
        Posts.idle();
        Posts.tap(Posts.dialog(), R.id.txtOpt2);
        // The edit screen is built from the intent the home screen started for a result, so it
        // receives the same extras the app passes.
        AddPostActivity edit = (AddPostActivity) Robolectric.buildActivity(AddPostActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // Stopped after the edit form is built and filled, so every request from here on fails.
        server.stop();
        String failure = home.getString(R.string.failure_message);
        edit.findViewById(R.id.btnPublish).performClick();
        // The failure alert appears instead of a result, and the edit screen must stay open so the
        // typed form is kept.
        waitUntil(() -> failure.equals(alertMessage()));
        assertFalse(edit.isFinishing());
        Posts.tap(Posts.dialog(), R.id.positiveOption);
        // Covers the pending page (i = 0) and the in-progress page (i = 1); each pull must show
        // the failure alert and stop its spinner, and each alert is dismissed before the next
        // pull.
        for (int i = 0; i < 2; i++) {
            SwipyRefreshLayout swipe = Posts.page(home, i).findViewById(R.id.swipeLayout);
            Posts.pullDown(swipe);
            waitUntil(() -> failure.equals(alertMessage()));
            assertFalse(swipe.isRefreshing());
            Posts.tap(Posts.dialog(), R.id.positiveOption);
        }
    }

    @Test public void thePostsScreenMadeAgainKeepsItsTabsAndListsAndDropsALateReply() throws Exception {
        Posts.logIn(server, 1, "Apto 101");
        HomeActivity home = Posts.openPostsTab();
        // Opens the second pinned item once so a detail start is queued; the next line takes it so
        // the queue is empty before the fragment is recreated.
        Posts.rows(pending(home).findViewById(R.id.recyclviewPinned)).get(1).performClick();
        Posts.idle();
        shadowOf(home).getNextStartedActivity();   // its detail opened once
        View resolved = Posts.page(home, 2);
        waitUntil(() -> !Posts.descs(resolved).isEmpty());
        PostsFragment posts = Posts.postsFragment(home);
        // Starts a resolved-list request whose reply is meant to land while the fragment is
        // detached.
        Posts.pullDown(resolved.findViewById(R.id.swipeLayout));
        home.getSupportFragmentManager().beginTransaction().detach(posts).commitNow();   // the reply comes after the view is gone
        // About fifty idle passes with 20 ms sleeps, roughly one second, give the late reply time
        // to arrive while no view exists.
        for (int i = 0; i < 50; i++) { Posts.idle(); Thread.sleep(20); }
        home.getSupportFragmentManager().beginTransaction().attach(posts).commitNow();
        Posts.idle();
        // After reattaching, the fragment must rebuild all three tabs and both lists from scratch.
        assertEquals(3, ((TabLayout) posts.requireView().findViewById(R.id.tab_layout_post)).getTabCount());
        assertEquals(Arrays.asList(LOBBY), Posts.descs(Posts.page(home, 2)));
        assertEquals(Arrays.asList(SOFA, NOISE, LEAK), Posts.descs(Posts.page(home, 0)));
        // Proves that recreation did not replay the earlier pinned tap.
        assertNull(shadowOf(home).getNextStartedActivity());   // no detail reopens by itself
        Posts.rows(Posts.page(home, 0).findViewById(R.id.recyclviewPinned)).get(1).performClick();
        Posts.idle();
        assertEquals(InformationDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A single tap must queue exactly one start, not one per recreation.
        assertNull(shadowOf(home).getNextStartedActivity());   // and one tap opens it once
    }

    @Test public void pinnedInformationShowsOnPendingAndOpensItsDetail() throws Exception {
        Posts.logIn(server, 1, "Apto 101");
        HomeActivity home = Posts.openPostsTab();
        View pending = pending(home);
        RecyclerView pinned = pending.findViewById(R.id.recyclviewPinned);
        List<String> titles = new ArrayList<>();
        for (View row : Posts.rows(pinned)) titles.add(text(row, R.id.txtPinnedName));
        // Pinned items are listed in the server's order, two of them for this location.
        assertEquals(Arrays.asList("Water cut on December 20", "Owners meeting"), titles);
        Posts.rows(pinned).get(1).performClick();
        Posts.idle();
        // launchNext builds the activity started by the tap so its window content can be read.
        Activity detail = launchNext(home);
        assertTrue(detail instanceof InformationDetailActivity);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("Owners meeting"));
    }

    @Test public void likingAndUnlikingChangesTheCountAndTheServerKeepsIt() throws Exception {
        View pending = pendingOfCarlos();
        CheckBox like = Posts.row(pending, SOFA).findViewById(R.id.imgLike);
        // The label counts likes with singular and plural forms: 0 gives "0 likes", 1 gives "1
        // like".
        assertEquals("0 likes", like.getText().toString());
        assertFalse(like.isChecked());
        like.performClick();
        assertTrue(like.isChecked());
        // Checked right after the click without waiting, so the box and label must update before
        // the server answers.
        assertEquals("1 like", like.getText().toString());
        // The server is polled until it records the like, since the request runs in the
        // background.
        waitUntil(() -> Posts.serverPost(server, 1, "pending", SOFA).get("is_liked").getAsInt() == 1);
        assertEquals(1, Posts.serverPost(server, 1, "pending", SOFA).get("likes_count").getAsInt());
        like.performClick();
        assertFalse(like.isChecked());
        assertEquals("0 likes", like.getText().toString());
        waitUntil(() -> Posts.serverPost(server, 1, "pending", SOFA).get("is_liked").getAsInt() == 0);
        assertEquals(0, Posts.serverPost(server, 1, "pending", SOFA).get("likes_count").getAsInt());
    }

    @Test public void markingAnotherUsersPostInappropriateAndUndoing() throws Exception {
        View pending = pendingOfCarlos();
        CheckBox mark = Posts.row(pending, LEAK).findViewById(R.id.txtInAppropriat);
        // User 1 does not own the leak post, so the inappropriate box is shown on it.
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertFalse(mark.isChecked());
        mark.performClick();
        String thanks = pending.getContext().getString(R.string.inappropriate_msg);
        // A thank-you alert confirms the mark, and by then the server already holds
        // is_inappropriated = 1.
        waitUntil(() -> thanks.equals(alertMessage()));
        assertEquals(1, Posts.serverPost(server, 1, "pending", LEAK).get("is_inappropriated").getAsInt());
        Posts.tap(Posts.dialog(), R.id.positiveOption);
        // Marking removes the post from the local list at once, with no reload.
        assertEquals(Arrays.asList(SOFA, NOISE), Posts.descs(pending));

        Posts.pullDown(pending.findViewById(R.id.swipeLayout));
        // A pull brings the marked post back from the server, now with its box checked.
        waitUntil(() -> Posts.descs(pending).contains(LEAK));
        CheckBox again = Posts.row(pending, LEAK).findViewById(R.id.txtInAppropriat);
        assertTrue(again.isChecked());
        again.performClick();
        // Unmarking clears the server flag but, unlike marking, shows no alert and keeps the row
        // in the list.
        waitUntil(() -> Posts.serverPost(server, 1, "pending", LEAK).get("is_inappropriated").getAsInt() == 0);
        Posts.idle();
        assertFalse(again.isChecked());
        assertNull(alertMessage());
        assertTrue(Posts.descs(pending).contains(LEAK));
    }

    @Test public void markingInappropriateOnTheInProgressTabReachesTheServer() throws Exception {
        Posts.logIn(server, 2, "Apto 101");
        View inProgress = Posts.page(Posts.openPostsTab(), 1);
        waitUntil(() -> Posts.descs(inProgress).contains(ELEVATOR));
        Posts.row(inProgress, ELEVATOR).findViewById(R.id.txtInAppropriat).performClick();
        // The in-progress list sends marks too; only the server flag is checked here.
        waitUntil(() -> Posts.serverPost(server, 2, "inprogress", ELEVATOR).get("is_inappropriated").getAsInt() == 1);
    }

    @Test public void deletingYourOwnPendingPostAfterConfirming() throws Exception {
        View pending = pendingOfCarlos();
        Posts.row(pending, NOISE).findViewById(R.id.imgMenu).performClick();
        Posts.idle();
        // Option 1 of the menu dialog on an own post is labelled "Delete".
        assertEquals("Delete", text(Posts.dialog().getWindow().getDecorView(), R.id.txtOpt1));
        Posts.tap(Posts.dialog(), R.id.txtOpt1);
        // Delete asks for confirmation first, and declining leaves the row in place.
        assertEquals(pending.getContext().getString(R.string.confirm_delete), alertMessage());
        Posts.tap(Posts.dialog(), R.id.negativeOption);
        assertTrue(Posts.descs(pending).contains(NOISE));

        Posts.row(pending, NOISE).findViewById(R.id.imgMenu).performClick();
        Posts.idle();
        Posts.tap(Posts.dialog(), R.id.txtOpt1);
        Posts.tap(Posts.dialog(), R.id.positiveOption);
        // Confirming removes the row; the remaining order is unchanged.
        waitUntil(() -> !Posts.descs(pending).contains(NOISE));
        assertEquals(Arrays.asList(SOFA, LEAK), Posts.descs(pending));
        // serverPost returns null once the post no longer exists on the server.
        assertNull(Posts.serverPost(server, 1, "pending", NOISE));
    }

    /** Small files in the device's Pictures folder, for the media picker to offer; a video has the size, length and middle frame a device reads from it. */
    private static void pictures(String... names) throws Exception {
        // The public Pictures folder is where the picker looks; mkdirs is needed because the
        // folder may not exist yet.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String n : names) {
            String path = new File(dir, n).getPath();
            // The bytes are placeholder text, not real image or video data; the picker lists files
            // by name and the metadata below stands in for decoding.
            Files.write(Paths.get(path), ("data of " + n).getBytes());
            // Only .mp4 names get metadata, so a .mov file is listed with no size, length or
            // frame; aPickedVideoWithoutAFrameStillTakesASlot relies on that.
            if (!n.endsWith(".mp4")) continue;
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            // The frame time is in microseconds: 1,000,000 is 1 s, the middle of the 2000 ms
            // duration.
            ShadowMediaMetadataRetriever.addFrame(path, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        // Without this permission the picker would have nothing to list.
        shadowOf(Posts.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps the slot, ticks the named files in the media picker and returns them to the screen. */
    private static void pick(AddPostActivity add, int slot, String... names) throws Exception {
        add.findViewById(slot).performClick();
        // The slot tap starts the picker for a result; the request is kept so its result can be
        // returned to the same request.
        IntentForResult open = shadowOf(add).getNextStartedActivityForResult();
        Gallery gallery = Robolectric.buildActivity(Gallery.class, open.intent).setup().get();
        ListView list = find(gallery.getWindow().getDecorView(), ListView.class);
        // The picker fills its list asynchronously, so the loop below must not run on an empty
        // adapter.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            for (String n : names)
                if (list.getAdapter().getItem(i).toString().startsWith(n + "\n")) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The first Button in the picker's views is taken as its confirm button.
        find(gallery.getWindow().getDecorView(), Button.class).performClick();
        // Hands the picker's result code and intent to the add screen, as the system would on
        // return.
        shadowOf(add).receiveResult(open.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Posts.idle();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Pre-order depth-first search: the root itself counts, the first match found wins, and
        // null means no view of that type exists below.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps publish, waits for the server's answer and confirms it; returns the screen's result. */
    private static Intent publish(AddPostActivity add, String message) throws Exception {
        add.findViewById(R.id.btnPublish).performClick();
        // Waits for the server's reply; message must be the exact success text the screen shows.
        waitUntil(() -> message.equals(alertMessage()));
        Posts.tap(Posts.dialog(), R.id.btnOK);
        // After OK the screen must be finishing with RESULT_OK; its result intent is returned so
        // the caller can pass it to the home screen.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        return shadowOf(add).getResultIntent();
    }

    private static List<String> mediaTypes(JsonObject post) {
        List<String> out = new ArrayList<>();
        // Reads one media_type per entry of post_media; a post without that array would throw
        // here.
        for (JsonElement m : post.getAsJsonArray("post_media")) out.add(m.getAsJsonObject().get("media_type").getAsString());
        return out;
    }

    @Test public void addingAPostWithPickedMediaShowsItInPending() throws Exception {
        pictures("porch.jpg", "clip.mp4");
        Posts.logIn(server, 1, "Apto 101");
        HomeActivity home = Posts.openPostsTab();
        View pending = pending(home);
        Posts.postsFragment(home).requireView().findViewById(R.id.imgRight).performClick();
        IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        AddPostActivity add = (AddPostActivity) Robolectric.buildActivity(AddPostActivity.class, open.intent).setup().get();

        // Publishing is validated in order: media first, so an empty form reports select_image
        // before any description check.
        add.findViewById(R.id.btnPublish).performClick();
        assertEquals(add.getString(R.string.select_image), alertMessage());
        pick(add, R.id.img1, "porch.jpg", "clip.mp4");
        // Two files picked from slot 1 fill the second slot too, which shows its close button.
        assertEquals(View.VISIBLE, add.findViewById(R.id.img2Close).getVisibility());
        add.findViewById(R.id.btnPublish).performClick();
        // With media present, the next check is the description.
        assertEquals(add.getString(R.string.enter_desc), alertMessage());

        String desc = "The porch light blinks all night.";
        ((EditText) add.findViewById(R.id.edtDesc)).setText(desc);
        ((CheckBox) add.findViewById(R.id.chkPublish)).setChecked(true);
        Intent result = publish(add, "Post added successfully");
        // The home screen reloads pending only when it receives this result, so the wait below
        // depends on it.
        shadowOf(home).receiveResult(open.intent, Activity.RESULT_OK, result);
        waitUntil(() -> Posts.descs(pending).contains(desc));

        JsonObject saved = Posts.serverPost(server, 1, "pending", desc);
        assertEquals(1, saved.get("is_private").getAsInt());
        List<String> types = mediaTypes(saved);
        // Sorted because the order in which the server lists the media is not what is being
        // checked.
        Collections.sort(types);
        assertEquals(Arrays.asList("Image", "Video"), types);
        // The post is private, so the server does not return it for user 2.
        assertNull(Posts.serverPost(server, 2, "pending", desc));
    }

    @Test public void editingYourOwnPendingPostChangesTextAndMedia() throws Exception {
        pictures("leak_now.jpg");
        Posts.logIn(server, 2, "Apto 101");
        HomeActivity home = Posts.openPostsTab();
        View pending = pending(home);
        Posts.row(pending, LEAK).findViewById(R.id.imgMenu).performClick();
        Posts.idle();
        Posts.tap(Posts.dialog(), R.id.txtOpt2);
        IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
        AddPostActivity edit = (AddPostActivity) Robolectric.buildActivity(AddPostActivity.class, open.intent).setup().get();
        EditText desc = edit.findViewById(R.id.edtDesc);
        // Edit mode fills the form from the chosen post and relabels the publish button.
        assertEquals(LEAK, desc.getText().toString());
        assertEquals(edit.getString(R.string.update), ((Button) edit.findViewById(R.id.btnPublish)).getText().toString());
        // The leak post has two images, so both slots start filled.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img2Close).getVisibility());

        edit.findViewById(R.id.img1Close).performClick();
        // Closing slot 1 leaves one image, and the second slot is then empty.
        assertEquals(View.GONE, edit.findViewById(R.id.img2Close).getVisibility());
        // The new file goes into slot 2, after the image that was kept.
        pick(edit, R.id.img2, "leak_now.jpg");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img2Close).getVisibility());
        String changed = "Water leak in the garage, now near space 14.";
        desc.setText(changed);
        Intent result = publish(edit, "Post updated successfully");
        shadowOf(home).receiveResult(open.intent, Activity.RESULT_OK, result);
        waitUntil(() -> Posts.descs(pending).contains(changed));
        // The edited post replaces the old text; it is not added as a new row.
        assertFalse(Posts.descs(pending).contains(LEAK));

        JsonObject saved = Posts.serverPost(server, 2, "pending", changed);
        List<String> files = new ArrayList<>();
        // Strips everything up to the last slash, for example "a/b/leak_2.jpg" becomes
        // "leak_2.jpg".
        for (JsonElement m : saved.getAsJsonArray("post_media")) files.add(m.getAsJsonObject().get("file").getAsString().replaceAll(".*/", ""));
        assertEquals(2, files.size());
        // The kept original stays first; only the end of the new file's name is checked.
        assertEquals("leak_2.jpg", files.get(0));
        assertTrue(files.get(1).endsWith("leak_now.jpg"));
    }

    @Test public void aRefusedUpdateShowsTheServersMessageAndKeepsTheForm() throws Exception {
        Posts.logIn(server, 2, "Apto 101");
        HomeActivity home = Posts.openPostsTab();
        Posts.row(pending(home), LEAK).findViewById(R.id.imgMenu).performClick();
        Posts.idle();
        Posts.tap(Posts.dialog(), R.id.txtOpt2);
        AddPostActivity edit = (AddPostActivity) Robolectric.buildActivity(AddPostActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // Post 1 is the leak post; deleting it under the open form makes the update fail on the
        // server's side.
        Posts.call(server, "deletePost", "{\"post_id\":\"1\",\"user_id\":\"2\"}");     // deleted meanwhile
        edit.findViewById(R.id.btnPublish).performClick();
        // The alert shows the server's own message text, not the generic failure text.
        waitUntil(() -> "Post not found".equals(alertMessage()));
        Posts.tap(Posts.dialog(), R.id.positiveOption);
        // The form stays open after the alert is dismissed.
        assertFalse(edit.isFinishing());
    }

    @Test public void aPickedVideoWithoutAFrameStillTakesASlot() throws Exception {
        pictures("door.mov");
        Posts.logIn(server, 1, "Apto 101");
        // Built with no intent, so the screen starts in add mode.
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        pick(add, R.id.img1, "door.mov");
        // Without metadata or a frame the video still fills slot 1 and shows its play icon.
        assertEquals(View.VISIBLE, add.findViewById(R.id.img1Close).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.imgPlay1).getVisibility());
    }

    /** A canvas that notes the dots drawn on it: one entry per circle, "fill" or "stroke". */
    static class Dots extends Canvas {
        final List<String> drawn = new ArrayList<>();
        @Override public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Records only style and rounded x position, for example a filled circle at x 10.4
            // becomes "fill@10".
            drawn.add((paint.getStyle() == Paint.Style.FILL ? "fill@" : "stroke@") + Math.round(cx));
        }
    }

    private static List<String> dots(CirclePageIndicator indicator) {
        // UNSPECIFIED specs let the indicator pick its own size; layout is needed before draw so
        // its bounds are set.
        indicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
        Dots canvas = new Dots();
        indicator.draw(canvas);
        return canvas.drawn;
    }

    @Test public void aPostsMediaPagesWithDotsAndOpensFullScreen() throws Exception {
        View pending = pendingOfCarlos();
        View leak = Posts.row(pending, LEAK);
        ViewPager pager = leak.findViewById(R.id.viewPagerPostImages);
        assertEquals(2, pager.getAdapter().getCount());
        CirclePageIndicator indicator = leak.findViewById(R.id.indicator);
        List<String> first = dots(indicator);
        // Two pages give three recorded circles.
        assertEquals(3, first.size());
        pager.setCurrentItem(1, false);
        List<String> second = dots(indicator);
        // Only styles and positions are compared: the second snapshot's first entry must be the
        // first snapshot's second entry as a stroke, and the filled dot must move to a different
        // x.
        assertEquals(first.get(1).replace("fill", "stroke"), second.get(0));
        assertTrue(first.get(0).startsWith("fill") && second.get(1).startsWith("fill") && !first.get(0).equals(second.get(1)));

        pager.getChildAt(0).performClick();
        // Uses the home field set by pendingOfCarlos.
        DisplayImagesAndVideoActivity viewer = (DisplayImagesAndVideoActivity) launchNext(home);
        ViewPager slider = viewer.findViewById(R.id.viewPagerSlider);
        assertEquals(2, slider.getAdapter().getCount());
        // The first item is an image, so its play icon is hidden.
        assertEquals(View.GONE, slider.getChildAt(0).findViewById(R.id.imgPlay).getVisibility());

        ViewPager video = Posts.row(pending, NOISE).findViewById(R.id.viewPagerPostImages);
        assertEquals(1, video.getAdapter().getCount());
        // The noise post's single item is a video and shows the video marker in the row.
        assertEquals(View.VISIBLE, video.getChildAt(0).findViewById(R.id.imgVideo).getVisibility());
        video.getChildAt(0).performClick();
        DisplayImagesAndVideoActivity videoViewer = (DisplayImagesAndVideoActivity) launchNext(home);
        View play = ((ViewPager) videoViewer.findViewById(R.id.viewPagerSlider)).getChildAt(0).findViewById(R.id.imgPlay);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent player = shadowOf(videoViewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        // Playing opens an ACTION_VIEW intent typed video/mp4 for an outside player.
        assertEquals("video/mp4", player.getType());
    }

    @Test public void eachPostShowsHowLongAgoItWasMade() throws Exception {
        View pending = pendingOfCarlos();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Server dates are parsed as UTC, so the expected text matches only if the screen reads
        // them as UTC too.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JsonObject p : Posts.serverPosts(server, 1, "pending", "1")) {
            // Both sides use PrettyTime now, so a run crossing a unit boundary between the two
            // calls could differ.
            String expected = new PrettyTime().format(utc.parse(p.get("created_date").getAsString()));
            assertEquals(expected, text(Posts.row(pending, p.get("post_desc").getAsString()), R.id.txtDateTime));
        }
    }

    @Test public void whoSeesWhatOnEachTab() throws Exception {
        Posts.logIn(server, 2, "Apto 101");
        HomeActivity home = Posts.openPostsTab();
        View pending = pending(home);
        // User 2 does not see the noise post, which is private to another user.
        assertEquals(Arrays.asList(SOFA, LEAK), Posts.descs(pending));
        View own = Posts.row(pending, LEAK), other = Posts.row(pending, SOFA);
        assertEquals(View.VISIBLE, own.findViewById(R.id.imgMenu).getVisibility());
        // On an own row the menu is shown and the inappropriate box is hidden; on another user's
        // row it is the reverse.
        assertEquals(View.GONE, own.findViewById(R.id.txtInAppropriat).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.imgMenu).getVisibility());
        // The sofa post was already marked by user 2 in the server data, so its box starts
        // checked.
        assertTrue(((CheckBox) other.findViewById(R.id.txtInAppropriat)).isChecked());
        assertEquals("1 like", ((CheckBox) own.findViewById(R.id.imgLike)).getText().toString());
        View resolved = Posts.page(home, 2);
        waitUntil(() -> !Posts.descs(resolved).isEmpty());
        View lobby = Posts.row(resolved, LOBBY);
        // The resolved lobby post shows no menu for user 2.
        assertEquals(View.GONE, lobby.findViewById(R.id.imgMenu).getVisibility());
        assertEquals("2 likes", ((CheckBox) lobby.findViewById(R.id.imgLike)).getText().toString());
        // The box is checked when the logged-in user has liked the post, and the label shows the
        // total count.
        assertTrue(((CheckBox) lobby.findViewById(R.id.imgLike)).isChecked());
    }

    @Test public void withoutALocationOrPostsTheScreenSaysSo() throws Exception {
        Posts.logIn(server, 1, "Casa 7");
        HomeActivity home = Posts.openPostsTab();
        View pending = Posts.page(home, 0);
        // Waits for any row, not pending(home), because this location has a single pending post
        // and pending would never be satisfied.
        waitUntil(() -> !Posts.descs(pending).isEmpty());
        assertEquals(Arrays.asList("The gate remote does not work."), Posts.descs(pending));
        View inProgress = Posts.page(home, 1);
        TextView message = inProgress.findViewById(R.id.txtMessage);
        // An empty in-progress list shows the no-posts message in place of rows.
        waitUntil(() -> message.getText().toString().equals(home.getString(R.string.no_posts_available)));
        assertTrue(Posts.descs(inProgress).isEmpty());

        // An empty location_id makes the reopened tab ask for a property instead of loading.
        HelperMethod.Companion.setPreference(Posts.app(), "location_id", "");
        HomeActivity noPlace = Posts.openPostsTab();
        assertEquals(home.getString(R.string.select_property_post), alertMessage());
        SwipyRefreshLayout swipe = Posts.page(noPlace, 0).findViewById(R.id.swipeLayout);
        Posts.pullDown(swipe);
        // Without a location, a pull does not start a request, so the spinner is already off right
        // after it.
        assertFalse(swipe.isRefreshing());
        Posts.tap(Posts.dialog(), R.id.positiveOption);
    }
}
