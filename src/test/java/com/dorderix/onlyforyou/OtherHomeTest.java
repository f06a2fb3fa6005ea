package com.dorderix.onlyforyou;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static com.dorderix.onlyforyou.FeedTest.assertChooser;
import static com.dorderix.onlyforyou.FeedTest.menu;
import static com.dorderix.onlyforyou.FeedTest.submit;
import static com.dorderix.onlyforyou.HomeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** OtherHome, the page of an "O" person (J11), and its text and photo posts (J5, J6). */
public class OtherHomeTest extends AppTest {

    static final UserRef CLUB = new UserRef("Hiking club", "", "user3p.jpg", "", "", "", "", "", 0, 0, 0, 3, "O");

    @Test
    public void homeOpensOtherHomeForAnOtherPersonWithTheirPostsAndStatus() {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), CLUB));
        store("memoryList", Arrays.asList(new UserTextMemoryRef("Club walk", 1, new Date()), new UserTextMemoryRef("Alice's", 3, new Date())));
        store("photoListString", Arrays.asList(new UserPhotoMemoryRef(2, new Date(), "2_0p.jpg")));
        store("photoTitleString", Arrays.asList(new UserPhotoTitleRef(2, "Trail")));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(3, 1), new UserPIDUIDRef(3, 2), new UserPIDUIDRef(1, 3)));

        Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("uid", 3)).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(3, shadowOf(home).peekNextStartedActivity().getIntExtra("uid", 0));
        OtherHome other = follow(home, OtherHome.class);

        assertEquals("Hiking club ", text(other, R.id.username));
        assertEquals("2", text(other, R.id.allValue));
        assertEquals("1", text(other, R.id.memoryValue));
        assertEquals("1", text(other, R.id.photosValue));
        assertEquals("1 Photo posts.", text(other, R.id.profileValue));
        idle(Duration.ofSeconds(2));
        assertEquals("1 Text posts.", text(other, R.id.profileValue));
        idle(Duration.ofSeconds(2));
        assertEquals("1 Photo posts.", text(other, R.id.profileValue));
        RecyclerView feed = other.findViewById(R.id.userDetails);
        assertEquals(2, feed.getAdapter().getItemCount());
        assertEquals("Trail", text(feed.getChildAt(0), R.id.title));
        assertEquals("Club walk", text(feed.getChildAt(1), R.id.title));
    }

    @Test
    public void postsMadeHereBelongToTheOtherPersonAndCanBeEditedSharedAndDeleted() throws Exception {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), CLUB));
        prefs().edit().putInt("pid", 10).commit();
        OtherHome other = Robolectric.buildActivity(OtherHome.class, new Intent().putExtra("uid", 3)).setup().get();
        RecyclerView feed = other.findViewById(R.id.userDetails);

        other.findViewById(R.id.addMemory).performClick();
        assertTrue("one character keeps the dialog open", submit("a").isShowing());
        submit("Club walk");

        other.findViewById(R.id.addPhotos).performClick();
        FeedTest.pick(other, picture("DCIM/a.jpg"), picture("DCIM/b.jpg"));
        submit("Summit");

        assertEquals(12, prefs().getInt("pid", 0));
        assertTrue(new File(ofu(), "12_0p.jpg").exists());
        assertTrue(new File(ofu(), "12_1p.jpg").exists());
        assertEquals("[{\"uid\":3,\"pid\":11},{\"uid\":3,\"pid\":12}]", prefs().getString("uidpidString", ""));
        assertEquals("[{\"pid\":12,\"title\":\"Summit\"}]", prefs().getString("photoTitleString", ""));
        assertEquals("Summit", text(feed.getChildAt(0), R.id.title));
        assertEquals("Club walk", text(feed.getChildAt(1), R.id.title));

        menu(feed, 1, R.id.edit);
        submit("Club walk, long");
        assertTrue(prefs().getString("memoryList", "").contains("{\"content\":\"Club walk, long\",\"pid\":11"));
        menu(feed, 0, R.id.edit);
        submit("Top");
        assertEquals("[{\"pid\":12,\"title\":\"Top\"}]", prefs().getString("photoTitleString", ""));

        FeedTest.viewAndShare(other, feed.getChildAt(0), 1);
        menu(feed, 1, R.id.share);
        assertChooser(other, "Only For You - Sharing a card");

        menu(feed, 0, R.id.delete);
        menu(feed, 0, R.id.delete);
        assertEquals("[]", prefs().getString("memoryList", ""));
        assertEquals("[]", prefs().getString("photoListString", ""));
        assertEquals("[]", prefs().getString("uidpidString", ""));
    }
}
