/*
 * Checks the screen that lists posts falling on today's day and month in earlier years. Each test
 * seeds the stored lists through store, builds PastMemory with Robolectric and reads the rows of
 * the userDetails RecyclerView. The dates come from yearsAgo, shifted by whole days to make posts
 * that must stay off the list. The first test also follows both share paths from a photo post, the
 * second shows the date taking the place of a missing title, and the third scrolls to load the
 * eleventh and twelfth posts.
 */
package com.dorderix.onlyforyou;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.dorderix.onlyforyou.HomeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PastMemory (J14): the posts made on this day and month in earlier years, ten a page. */
public class PastMemoryTest extends AppTest {

    /** This day, the given years back (on 29 February, four times as many, to land on a 29 February again). */
    static Date yearsAgo(int years, int extraDays) {
        // Calendar.getInstance starts from the current moment in the default time zone, so every
        // result follows the clock of the test run.
        Calendar calendar = Calendar.getInstance();
        boolean leapDay = calendar.get(Calendar.MONTH) == Calendar.FEBRUARY && calendar.get(Calendar.DAY_OF_MONTH) == 29;
        // On 29 February, one year back would land on 28 February. Multiplying by four makes
        // yearsAgo(1, 0) land on the 29 February four years earlier, so day and month still match
        // today.
        calendar.add(Calendar.YEAR, -(leapDay ? 4 * years : years));
        // The day shift comes after the year shift, so yearsAgo(1, -1) is the day before this date
        // a year ago and never shares today's day and month.
        calendar.add(Calendar.DAY_OF_MONTH, extraDays);
        return calendar.getTime();
    }

    @Test
    public void listsTodaysTextAndPhotoMemoriesOfEarlierYearsAndSharesThem() throws Exception {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5)));
        // Of the two texts only pid 1 falls on today's date; pid 2 is one day off.
        store("memoryList", Arrays.asList(new UserTextMemoryRef("A year ago", 1, yearsAgo(1, 0)),
                new UserTextMemoryRef("The day before", 2, yearsAgo(1, -1))));
        // Likewise only photo pid 3 matches, since pid 4 is two years and one day back. That
        // leaves two of Alice's four posts to be listed.
        store("photoListString", Arrays.asList(new UserPhotoMemoryRef(3, yearsAgo(1, 0), "3_0p.jpg"),
                new UserPhotoMemoryRef(4, yearsAgo(2, 1), "4_0p.jpg")));
        store("photoTitleString", Arrays.asList(new UserPhotoTitleRef(3, "Lake"), new UserPhotoTitleRef(4, "Hill")));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(1, 1), new UserPIDUIDRef(1, 2), new UserPIDUIDRef(1, 3), new UserPIDUIDRef(1, 4)));
        // Only pid 3's file is written; 64 is the size passed to HomeTest.jpeg and the width read
        // back at the end.
        HomeTest.jpeg(new File(ofu(), "3_0p.jpg"), 64);

        PastMemory past = Robolectric.buildActivity(PastMemory.class).setup().get();

        RecyclerView list = past.findViewById(R.id.userDetails);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("A year ago", text(list.getChildAt(0), R.id.content));
        // The photo row's title holds the stored title "Lake" followed by a line break before the
        // rest of its text.
        assertTrue(text(list.getChildAt(1), R.id.title).startsWith("Lake\n"));

        // The bottom menu opens a dialog whose share button starts the card-sharing activity,
        // which is checked by its title extra.
        list.getChildAt(1).findViewById(R.id.bottomMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        Intent card = shadowOf(past).getNextStartedActivity();
        assertEquals("Only For You - Sharing a card", card.getStringExtra(Intent.EXTRA_TITLE));

        // Inside the photo row, the content view is itself a RecyclerView holding that post's
        // photos.
        RecyclerView grid = list.getChildAt(1).findViewById(R.id.content);
        grid.getChildAt(0).findViewById(R.id.userPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sharePhoto).performClick();
        Intent photo = shadowOf(past).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, photo.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = photo.getParcelableExtra(Intent.EXTRA_INTENT);
        // a content URI that other apps can read, not the app-private file
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // Reading the URI back through the content resolver and decoding it gives the 64-pixel
        // width, so the URI leads to the stored photo.
        try (InputStream in = past.getContentResolver().openInputStream(shared)) {
            assertEquals(64, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void aPhotoWithNoStoredTitleIsListedWithItsDate() {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5)));
        store("photoListString", Arrays.asList(new UserPhotoMemoryRef(1, yearsAgo(1, 0), "1_0p.jpg")));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(1, 1)));
        PastMemory past = Robolectric.buildActivity(PastMemory.class).setup().get();
        RecyclerView list = past.findViewById(R.id.userDetails);
        // With no photoTitleString stored, the title shows the post date in dd-MMM-yy form in the
        // default locale; trim drops the whitespace around it.
        assertEquals(new SimpleDateFormat("dd-MMM-yy").format(yearsAgo(1, 0)), text(list.getChildAt(0), R.id.title).trim());
    }

    @Test
    public void showsTenAPageAndMoreOnScroll() {
        List<UserTextMemoryRef> texts = new ArrayList<>();
        List<UserPIDUIDRef> links = new ArrayList<>();
        // Post n is dated n years back, so all twelve share today's day and month but differ in
        // year.
        for (int pid = 1; pid <= 12; pid++) {
            texts.add(new UserTextMemoryRef("memory " + pid, pid, yearsAgo(pid, 0)));
            links.add(new UserPIDUIDRef(1, pid));
        }
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5)));
        store("memoryList", texts);
        store("uidpidString", links);

        PastMemory past = Robolectric.buildActivity(PastMemory.class).setup().get();

        RecyclerView list = past.findViewById(R.id.userDetails);
        // Only the first page of ten is in the adapter at start.
        assertEquals(10, list.getAdapter().getItemCount());
        // insertions is called on the adapter before the scroll; the first slot of its array is
        // expected to read 2 once the second page arrives.
        int[] inserted = insertions(list.getAdapter());
        // Scrolling to position 9, the last row of the first page, brings in the rest; idle lets
        // queued work run before the count is read.
        list.scrollToPosition(9);
        idle(Duration.ZERO);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("the list is told of the new rows", 2, inserted[0]);
        // Position 11 is off screen, so the list must scroll and lay out there before
        // findViewHolderForAdapterPosition can return its holder.
        list.scrollToPosition(11);
        idle(Duration.ZERO);
        assertEquals("memory 12", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.content));
    }
}
