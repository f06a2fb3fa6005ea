/*
 * Tests OtherHome, the page for "O" entries. It covers the hand-off between Home and OtherHome by
 * entry type, the post counts and two-state status rotation, the feed's visibility per person and
 * tab, paging past twenty posts, and adding, editing, sharing and deleting text and photo posts.
 * Posts are tied to persons through uidpidString, and photo post titles are kept in
 * photoTitleString. The pid preference holds the last post id used, so each new post takes the
 * next number. Dialog and menu steps go through FeedTest's helpers.
 */
package com.dorderix.onlyforyou;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.dorderix.onlyforyou.FeedTest.assertChooser;
import static com.dorderix.onlyforyou.FeedTest.menu;
import static com.dorderix.onlyforyou.FeedTest.submit;
import static com.dorderix.onlyforyou.HomeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** OtherHome, the page of an "O" person (J11), and its text and photo posts (J5, J6). */
public class OtherHomeTest extends AppTest {

    /**
     * Shared "O" entry with uid 3 and photo file user3p.jpg, also used by HomeTest. Its name is
     * shown with a trailing space.
     */
    static final UserRef CLUB = new UserRef("Hiking club", "", "user3p.jpg", "", "", "", "", "", 0, 0, 0, 3, "O");

    @Test
    public void homeOpensOtherHomeForAnOtherPersonWithTheirPostsAndStatus() {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), CLUB));
        store("memoryList", Arrays.asList(new UserTextMemoryRef("Club walk", 1, new Date()), new UserTextMemoryRef("Alice's", 3, new Date())));
        store("photoListString", Arrays.asList(new UserPhotoMemoryRef(2, new Date(), "2_0p.jpg")));
        store("photoTitleString", Arrays.asList(new UserPhotoTitleRef(2, "Trail")));
        // Pid 1 (text) and pid 2 (photo) belong to uid 3, and pid 3 belongs to uid 1, so this page
        // counts 1 text, 1 photo and 2 in all.
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(3, 1), new UserPIDUIDRef(3, 2), new UserPIDUIDRef(1, 3)));

        Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("uid", 3)).setup().get();
        // Home opened with the uid of an "O" entry forwards to OtherHome and finishes.
        assertTrue(home.isFinishing());
        assertEquals(3, shadowOf(home).peekNextStartedActivity().getIntExtra("uid", 0));
        OtherHome other = follow(home, OtherHome.class);

        assertEquals("Hiking club ", text(other, R.id.username));
        assertEquals("2", text(other, R.id.allValue));
        assertEquals("1", text(other, R.id.memoryValue));
        assertEquals("1", text(other, R.id.photosValue));
        // With no details step, the status alternates between photo posts and text posts every two
        // seconds.
        assertEquals("1 Photo posts.", text(other, R.id.profileValue));
        idle(Duration.ofSeconds(2));
        assertEquals("1 Text posts.", text(other, R.id.profileValue));
        idle(Duration.ofSeconds(2));
        assertEquals("1 Photo posts.", text(other, R.id.profileValue));
        RecyclerView feed = other.findViewById(R.id.userDetails);
        assertEquals(2, feed.getAdapter().getItemCount());
        // The higher pid comes first, so the photo post, titled from photoTitleString, sits above
        // the text post.
        assertEquals("Trail", text(feed.getChildAt(0), R.id.title));
        assertEquals("Club walk", text(feed.getChildAt(1), R.id.title));
    }

    @Test
    public void openedForAPersonWhoIsNoOtherItOpensHomeAndCloses() {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), CLUB));
        OtherHome other = Robolectric.buildActivity(OtherHome.class, new Intent().putExtra("uid", 1)).setup().get();
        assertTrue(other.isFinishing());
        // The reverse hand-off: the uid of a non-"O" entry sends OtherHome on to Home.
        assertEquals("Alice Smith", text(follow(other, Home.class), R.id.username));
    }

    @Test
    public void anEmptyPersonOrTabHidesTheFeedUntilOneWithPosts() {
        UserRef band = new UserRef("Band", "", "user4p.jpg", "", "", "", "", "", 0, 0, 0, 4, "O");
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), CLUB, band));
        store("memoryList", Arrays.asList(new UserTextMemoryRef("Gig", 1, new Date())));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(4, 1)));
        // Uid 3 has no posts, so the feed starts hidden.
        OtherHome other = Robolectric.buildActivity(OtherHome.class, new Intent().putExtra("uid", 3)).setup().get();
        RecyclerView feed = other.findViewById(R.id.userDetails);
        assertEquals(View.GONE, feed.getVisibility());

        ((RecyclerView) other.findViewById(R.id.usersList)).getChildAt(2).findViewById(R.id.userPhoto).performClick();
        // Strip row 2 is the third usersList entry, uid 4, which has one text post.
        assertEquals("Band ", text(other, R.id.username));
        assertEquals(View.VISIBLE, feed.getVisibility());
        other.findViewById(R.id.photosLayout).performClick();
        // Uid 4 has no photo posts, so the photos tab hides the feed, and the text tab shows it
        // again.
        assertEquals(View.GONE, feed.getVisibility());
        other.findViewById(R.id.memoryLayout).performClick();
        assertEquals(View.VISIBLE, feed.getVisibility());
    }

    @Test
    public void moreThanTwentyPostsArePagedInAndTheListIsToldOfThem() {
        List<UserTextMemoryRef> texts = new ArrayList<>();
        List<UserPIDUIDRef> links = new ArrayList<>();
        // Builds 25 text posts, each linked to uid 3.
        for (int pid = 1; pid <= 25; pid++) {
            texts.add(new UserTextMemoryRef("t" + pid, pid, new Date()));
            links.add(new UserPIDUIDRef(3, pid));
        }
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), CLUB));
        store("memoryList", texts);
        store("uidpidString", links);
        // Only create is run, so just the first page of 20 is loaded at this point.
        ActivityController<OtherHome> controller = Robolectric.buildActivity(OtherHome.class, new Intent().putExtra("uid", 3)).create();
        RecyclerView feed = controller.get().findViewById(R.id.userDetails);
        assertEquals(20, feed.getAdapter().getItemCount());
        // The insertion recorder is attached before the activity resumes, so it sees the later
        // load of the rest.
        int[] inserted = insertions(feed.getAdapter());

        controller.start().resume().visible();
        idle(Duration.ZERO);
        assertEquals(25, feed.getAdapter().getItemCount());
        // The remaining 25 - 20 = 5 posts arrive as a single insertion of 5.
        assertEquals(5, inserted[0]);
        // The last position holds the lowest pid, so the list runs newest first.
        assertEquals("t1", FeedTest.shown(feed, 24));
    }

    @Test
    public void aPickedImageThatCannotBeSavedMakesNoPost() throws Exception {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), CLUB));
        OtherHome other = Robolectric.buildActivity(OtherHome.class, new Intent().putExtra("uid", 3)).setup().get();
        other.findViewById(R.id.addPhotos).performClick();
        FeedTest.pick(other, picture("DCIM/a.jpg"));
        // A first photo post is made so its title dialog can be told apart from any later one.
        // This post takes pid 1.
        Dialog title = submit("Summit");

        other.findViewById(R.id.addPhotos).performClick();
        FeedTest.pick(other, onACard("DCIM/beach.jpg"), onACard("DCIM/sea.jpg"));
        // Two picked images that cannot be saved produce the error toast.
        assertEquals("Error. Try Later.", ShadowToast.getTextOfLatestToast());
        other.findViewById(R.id.addPhotos).performClick();
        FeedTest.pick(other, onACard("DCIM/beach.jpg"));

        // The latest dialog is still the one from the first post, so neither failed pick asked for
        // a title.
        assertSame("no title is asked for", title, ShadowDialog.getLatestDialog());
        // Only the first post is linked, so the failed picks created no post.
        assertEquals("[{\"uid\":3,\"pid\":1}]", prefs().getString("uidpidString", ""));
    }

    @Test
    public void postsMadeHereBelongToTheOtherPersonAndCanBeEditedSharedAndDeleted() throws Exception {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), CLUB));
        // The last post id is 10, so the text post gets 11 and the photo post gets 12.
        prefs().edit().putInt("pid", 10).commit();
        OtherHome other = Robolectric.buildActivity(OtherHome.class, new Intent().putExtra("uid", 3)).setup().get();
        RecyclerView feed = other.findViewById(R.id.userDetails);

        other.findViewById(R.id.addMemory).performClick();
        // A one-character text is rejected, and the dialog stays open for another try.
        assertTrue("one character keeps the dialog open", submit("a").isShowing());
        submit("Club walk");

        other.findViewById(R.id.addPhotos).performClick();
        FeedTest.pick(other, picture("DCIM/a.jpg"), picture("DCIM/b.jpg"));
        submit("Summit");

        assertEquals(12, prefs().getInt("pid", 0));
        // Each image of a photo post is saved as <pid>_<index>p.jpg, here 12_0 and 12_1.
        assertTrue(new File(ofu(), "12_0p.jpg").exists());
        assertTrue(new File(ofu(), "12_1p.jpg").exists());
        assertEquals("[{\"uid\":3,\"pid\":11},{\"uid\":3,\"pid\":12}]", prefs().getString("uidpidString", ""));
        // Only the photo post gets a title entry, keyed by its pid.
        assertEquals("[{\"pid\":12,\"title\":\"Summit\"}]", prefs().getString("photoTitleString", ""));
        assertEquals("Summit", text(feed.getChildAt(0), R.id.title));
        assertEquals("Club walk", text(feed.getChildAt(1), R.id.title));

        menu(feed, 1, R.id.edit);
        submit("Club walk, long");
        // Editing a text post rewrites its content in memoryList under the same pid.
        assertTrue(prefs().getString("memoryList", "").contains("{\"content\":\"Club walk, long\",\"pid\":11"));
        menu(feed, 0, R.id.edit);
        submit("Top");
        // Editing a photo post replaces its title entry rather than adding another.
        assertEquals("[{\"pid\":12,\"title\":\"Top\"}]", prefs().getString("photoTitleString", ""));

        FeedTest.viewAndShare(other, feed.getChildAt(0), 1);
        menu(feed, 1, R.id.share);
        // Sharing the text card from its menu opens a chooser with this title.
        assertChooser(other, "Only For You - Sharing a card");

        // After the first delete, the other post moves up to row 0, so deleting row 0 twice
        // removes both posts.
        menu(feed, 0, R.id.delete);
        menu(feed, 0, R.id.delete);
        assertEquals("[]", prefs().getString("memoryList", ""));
        assertEquals("[]", prefs().getString("photoListString", ""));
        // Deleting removes the post, its photo list entry and its link to the person.
        assertEquals("[]", prefs().getString("uidpidString", ""));
    }
}
