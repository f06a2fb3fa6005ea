/*
 * Exercises Home's feed through its dialogs, image picker and tabs, checking the screen and the
 * Gson lists Home keeps in PREFERENCE. memoryList holds texts, photoListString photo names,
 * photoTitleString titles, and uidpidString links each pid to its person. The "pid" counter holds
 * the last pid handed out, so each new post takes the next one. Static helpers type into the
 * latest dialog, work a card's bottom sheet, answer the picker and check the share chooser.
 */
package com.dorderix.onlyforyou;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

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

import static com.dorderix.onlyforyou.HomeTest.await;
import static com.dorderix.onlyforyou.HomeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home's posts: text posts (J5), photo posts (J6), the feed tabs and paging (J7). */
public class FeedTest extends AppTest {

    /** Types into the latest post dialog and presses its submit button. */
    static Dialog submit(String text) {
        // The latest dialog is the one most recently shown, so the caller must just have opened
        // the post, title or edit dialog. idle(ZERO) lets posted work run so saved lists and the
        // refreshed feed are in place before the checks.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInputDialog)).setText(text);
        dialog.findViewById(R.id.commentSubmit).performClick();
        idle(Duration.ZERO);
        return dialog;
    }

    /** Opens the card's bottom sheet and clicks one of share, edit, delete. */
    static void menu(RecyclerView feed, int position, int action) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bottomMenu).performClick();
        // The bottom sheet is now the latest dialog, so action must be the id of a view inside it.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        idle(Duration.ZERO);
    }

    static void assertChooser(Activity activity, String title) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Cards and single photos are both shared through a chooser wrapping an image/jpeg intent;
        // only the title tells the two apart.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("image/jpeg", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** Hands pictures back to the image picker the activity opened: one as data, several as ClipData. */
    static void pick(Activity activity, Uri... pictures) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        // One picture goes in the intent's data. Several go in ClipData, the first as a raw URI
        // with an empty label and each further one as an added item.
        if (pictures.length == 1) {
            result.setData(pictures[0]);
        } else {
            ClipData clip = ClipData.newRawUri("", pictures[0]);
            for (int i = 1; i < pictures.length; i++) {
                clip.addItem(new ClipData.Item(pictures[i]));
            }
            result.setClipData(clip);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
    }

    /** Taps a photo of a photo card, waits until it is shown large, and shares it. */
    static void viewAndShare(Activity activity, View card, int photo) throws InterruptedException {
        RecyclerView grid = card.findViewById(R.id.content);
        grid.getChildAt(photo).findViewById(R.id.userPhoto).performClick();
        Dialog large = ShadowDialog.getLatestDialog();
        ImageView image = large.findViewById(R.id.imageView);
        // The large image is not set at once, so await polls until the ImageView holds a bitmap
        // before sharing it.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        large.findViewById(R.id.sharePhoto).performClick();
        assertChooser(activity, "Only For You - Sharing a photo");
    }

    <T> T[] stored(String key, Class<T[]> type) {
        // Reads the key as an array of the given type; a missing key gives an empty array.
        return new Gson().fromJson(prefs().getString(key, "[]"), type);
    }

    Home home() {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5)));
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void textPostsAreAddedWithRisingPidsEditedDeletedAndShared() {
        // With the counter at 7, the first post that is accepted gets pid 8.
        prefs().edit().putInt("pid", 7).commit();
        Home home = home();
        RecyclerView feed = home.findViewById(R.id.userDetails);

        home.findViewById(R.id.addMemory).performClick();
        Dialog dialog = submit("a");
        // A one-letter text is refused: the dialog stays open and the counter stays at 7.
        assertTrue("one character keeps the dialog open", dialog.isShowing());
        assertEquals(7, prefs().getInt("pid", 0));
        dialog = submit("First day");
        assertFalse(dialog.isShowing());
        home.findViewById(R.id.addMemory).performClick();
        submit("Second day");

        // Two accepted posts move the counter from 7 to 9, giving pids 8 and 9 in the order they
        // were added.
        assertEquals(9, prefs().getInt("pid", 0));
        UserTextMemoryRef[] texts = stored("memoryList", UserTextMemoryRef[].class);
        assertEquals("First day", texts[0].content);
        assertEquals(8, texts[0].pid);
        assertEquals(9, texts[1].pid);
        assertEquals("[{\"uid\":1,\"pid\":8},{\"uid\":1,\"pid\":9}]", prefs().getString("uidpidString", ""));
        assertEquals("2", text(home, R.id.memoryValue));
        // The feed shows newest first, so row 0 is the second post.
        assertEquals("Second day", text(feed.getChildAt(0), R.id.title));

        // Edit opens the dialog prefilled with the current text. Saving replaces the content but
        // keeps pid 9 at index 1 of memoryList.
        menu(feed, 0, R.id.edit);
        assertEquals("Second day", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.userInputDialog)).getText().toString());
        submit("Second day, later");
        texts = stored("memoryList", UserTextMemoryRef[].class);
        assertEquals("Second day, later", texts[1].content);
        assertEquals(9, texts[1].pid);
        assertEquals("Second day, later", text(feed.getChildAt(0), R.id.title));

        // In the newest-first feed, row 1 is the older post, pid 8. Deleting it removes its text
        // and its uidpidString link, leaving pid 9.
        menu(feed, 1, R.id.delete);
        texts = stored("memoryList", UserTextMemoryRef[].class);
        assertEquals(1, texts.length);
        assertEquals(9, texts[0].pid);
        assertEquals("[{\"uid\":1,\"pid\":9}]", prefs().getString("uidpidString", ""));
        assertEquals(1, feed.getAdapter().getItemCount());

        menu(feed, 0, R.id.share);
        assertChooser(home, "Only For You - Sharing a card");
    }

    @Test
    public void pickedImagesBecomePhotoPostsWhoseTitleIsEditedPhotosViewedAndShared() throws Exception {
        // With the counter at 4, the next photo post is pid 5. Its pictures are saved as
        // pid_indexp.jpg, so the one picture becomes 5_0p.jpg.
        prefs().edit().putInt("pid", 4).commit();
        Home home = home();
        Uri red = picture("DCIM/red.jpg");

        home.findViewById(R.id.addPhotos).performClick();
        pick(home, red);
        // The picture is copied as soon as it is picked, before any title is given.
        assertTrue(new File(ofu(), "5_0p.jpg").exists());
        Dialog title = submit("x");
        assertTrue("a title needs two characters", title.isShowing());
        // The title dialog hides its cancel button, so a photo post cannot be left without a
        // title.
        assertEquals(View.INVISIBLE, title.findViewById(R.id.commentCancel).getVisibility());
        submit("Red wall");
        assertFalse(title.isShowing());

        home.findViewById(R.id.addPhotos).performClick();
        pick(home, red, picture("DCIM/blue.jpg"));
        // Picking more than one picture shows a "Saving!" toast.
        assertEquals("Saving!", ShadowToast.getTextOfLatestToast());
        submit("Two walls");

        assertTrue(new File(ofu(), "6_0p.jpg").exists());
        assertTrue(new File(ofu(), "6_1p.jpg").exists());
        // The post with two pictures still takes a single pid, 6; its two files are indexed 0 and
        // 1.
        assertEquals(6, prefs().getInt("pid", 0));
        UserPhotoMemoryRef[] photos = stored("photoListString", UserPhotoMemoryRef[].class);
        assertEquals("5_0p.jpg", photos[0].photoName);
        // A post's picture names are joined with "##".
        assertEquals("6_0p.jpg##6_1p.jpg", photos[1].photoName);
        assertEquals("[{\"pid\":5,\"title\":\"Red wall\"},{\"pid\":6,\"title\":\"Two walls\"}]", prefs().getString("photoTitleString", ""));
        assertEquals("[{\"uid\":1,\"pid\":5},{\"uid\":1,\"pid\":6}]", prefs().getString("uidpidString", ""));
        assertEquals("2", text(home, R.id.photosValue));
        RecyclerView feed = home.findViewById(R.id.userDetails);
        assertEquals("Two walls", text(feed.getChildAt(0), R.id.title));

        menu(feed, 0, R.id.edit);
        submit("Blue and red");
        // Editing a photo post rewrites only its own title entry; pid 5's title is unchanged.
        assertEquals("[{\"pid\":5,\"title\":\"Red wall\"},{\"pid\":6,\"title\":\"Blue and red\"}]", prefs().getString("photoTitleString", ""));
        assertEquals("Blue and red", text(feed.getChildAt(0), R.id.title));

        // The card's nested grid holds both pictures, and viewAndShare opens the second one, at
        // index 1.
        assertEquals(2, ((RecyclerView) feed.getChildAt(0).findViewById(R.id.content)).getAdapter().getItemCount());
        viewAndShare(home, feed.getChildAt(0), 1);
        menu(feed, 0, R.id.share);
        assertChooser(home, "Only For You - Sharing a card");

        // Deleting the photo post removes its names, title and link, leaving only pid 5's.
        menu(feed, 0, R.id.delete);
        assertEquals("5_0p.jpg", stored("photoListString", UserPhotoMemoryRef[].class)[0].photoName);
        assertEquals("[{\"pid\":5,\"title\":\"Red wall\"}]", prefs().getString("photoTitleString", ""));
        assertEquals("[{\"uid\":1,\"pid\":5}]", prefs().getString("uidpidString", ""));
    }

    @Test
    public void feedTabsShowNewestFirstTwentyAPageAndMoreOnScroll() {
        // pids 1-4: Alice's photos, 5-49: her texts, 50: Bob's text
        List<UserTextMemoryRef> texts = new ArrayList<>();
        List<UserPhotoMemoryRef> photos = new ArrayList<>();
        List<UserPhotoTitleRef> titles = new ArrayList<>();
        List<UserPIDUIDRef> links = new ArrayList<>();
        // Alice ends up with 49 posts (pids 1 to 49): 45 texts and 4 photos. Bob's pid 50 is left
        // out of her counts and feed.
        for (int pid = 1; pid <= 50; pid++) {
            if (pid <= 4) {
                photos.add(new UserPhotoMemoryRef(pid, new Date(), pid + "_0p.jpg"));
                titles.add(new UserPhotoTitleRef(pid, "t" + pid));
            } else {
                texts.add(new UserTextMemoryRef("t" + pid, pid, new Date()));
            }
            links.add(new UserPIDUIDRef(pid == 50 ? 2 : 1, pid));
        }
        store("memoryList", texts);
        store("photoListString", photos);
        store("photoTitleString", titles);
        store("uidpidString", links);
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), person(2, "Bob", 1985, 12, 1)));

        // Only create() runs, so the feed is not laid out and holds just its first page.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).create();
        Home home = controller.get();
        RecyclerView feed = home.findViewById(R.id.userDetails);
        assertEquals("49", text(home, R.id.allValue));
        assertEquals("45", text(home, R.id.memoryValue));
        assertEquals("4", text(home, R.id.photosValue));
        // A page is 20 rows, newest first: pids 49 down to 30.
        assertEquals(20, feed.getAdapter().getItemCount());
        assertEquals("t49", shown(feed, 0));
        assertEquals("t30", shown(feed, 19));

        // the feed is laid out whole, so its last row is in view: each layout scrolls in a page
        int[] inserted = insertions(feed.getAdapter());
        // Making the activity visible lays the feed out, and the last row in view loads the next
        // 20 (pids 29 to 10). The adapter must announce these as insertions.
        controller.start().resume().visible();
        idle(Duration.ZERO);
        assertEquals(40, feed.getAdapter().getItemCount());
        assertEquals("the list is told of the new rows", 20, inserted[0]);
        assertEquals("t29", shown(feed, 20));
        assertEquals("t10", shown(feed, 39));
        // Another layout loads the remaining 9 rows (49 - 40), for 49 in all, with pid 1 last; the
        // insertion count becomes 20 + 9 = 29.
        feed.requestLayout();
        idle(Duration.ZERO);
        assertEquals(49, feed.getAdapter().getItemCount());
        assertEquals(29, inserted[0]);
        assertEquals("t1", shown(feed, 48));

        // The photos tab shows all 4 photos newest first. The memory and all tabs start again from
        // a first page of 20.
        home.findViewById(R.id.photosLayout).performClick();
        assertEquals(4, feed.getAdapter().getItemCount());
        assertEquals("t4", shown(feed, 0));
        assertEquals("t1", shown(feed, 3));
        home.findViewById(R.id.memoryLayout).performClick();
        assertEquals(20, feed.getAdapter().getItemCount());
        assertEquals("t49", shown(feed, 0));
        home.findViewById(R.id.allLayout).performClick();
        assertEquals(20, feed.getAdapter().getItemCount());
        assertEquals("t30", shown(feed, 19));
    }

    @Test
    public void aPickedImageThatCannotBeSavedMakesNoPost() throws Exception {
        prefs().edit().putInt("pid", 4).commit();
        Home home = home();
        home.findViewById(R.id.addPhotos).performClick();
        // A first photo post, pid 5, succeeds. Its title dialog is kept to show that the later
        // picks open no new one.
        pick(home, picture("DCIM/red.jpg"));
        submit("Red wall");
        Dialog title = ShadowDialog.getLatestDialog();

        home.findViewById(R.id.addPhotos).performClick();
        // This document id is not "primary", so FileUtils2.getPath returns null. Home shows the
        // error toast and asks for no title.
        pick(home, onACard("DCIM/beach.jpg"));
        assertEquals("Error. Try Later.", ShadowToast.getTextOfLatestToast());
        assertSame("no title is asked for", title, ShadowDialog.getLatestDialog());
        home.findViewById(R.id.addPhotos).performClick();
        // Two pictures that both fail make no post either, so only pid 5 stays stored.
        pick(home, onACard("DCIM/beach.jpg"), onACard("DCIM/sea.jpg"));

        assertEquals(1, stored("photoListString", UserPhotoMemoryRef[].class).length);
        assertEquals("[{\"uid\":1,\"pid\":5}]", prefs().getString("uidpidString", ""));
    }

    @Test
    public void tabsWorkWithNoPersonYetAndAnEmptyTabHidesTheFeedUntilATabWithPosts() {
        // No person is stored and no uid is passed. Each tab must still work, and with nothing to
        // show the feed is GONE.
        Home empty = Robolectric.buildActivity(Home.class).setup().get();
        for (int tab : new int[]{R.id.allLayout, R.id.memoryLayout, R.id.photosLayout}) {
            empty.findViewById(tab).performClick();
        }
        assertEquals(View.GONE, empty.findViewById(R.id.userDetails).getVisibility());

        // One text linked to uid 1: the empty photos tab hides the feed, memory shows it, and all
        // shows it again after the photos tab.
        store("memoryList", Arrays.asList(new UserTextMemoryRef("hello", 1, new Date())));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(1, 1)));
        Home home = home();
        RecyclerView feed = home.findViewById(R.id.userDetails);
        home.findViewById(R.id.photosLayout).performClick();
        assertEquals(View.GONE, feed.getVisibility());
        home.findViewById(R.id.memoryLayout).performClick();
        assertEquals(View.VISIBLE, feed.getVisibility());
        home.findViewById(R.id.photosLayout).performClick();
        home.findViewById(R.id.allLayout).performClick();
        assertEquals(View.VISIBLE, feed.getVisibility());
    }

    /** The title a feed row shows at the position, bound as the RecyclerView binds it. */
    static String shown(RecyclerView feed, int position) {
        // Binds a fresh holder by hand, so a row can be read at any position, not only at the ones
        // laid out.
        RecyclerView.Adapter adapter = feed.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return text(holder.itemView, R.id.title);
    }
}
