/*
 * Checks the live search over all posts and the actions on its results. search() seeds two people,
 * two text posts and one titled photo post, then opens Search the way Home's search button does.
 * query types into the SearchView without submitting and waits until the result count reaches the
 * number expected. The tests match on text, date, photo title and person name, delete from a
 * filtered list, find a post with no date, and share, view and delete from the results, checking
 * both the adapter and the stored lists.
 */
package com.dorderix.onlyforyou;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static com.dorderix.onlyforyou.FeedTest.assertChooser;
import static com.dorderix.onlyforyou.FeedTest.menu;
import static com.dorderix.onlyforyou.HomeTest.await;
import static com.dorderix.onlyforyou.HomeTest.text;
import static org.junit.Assert.*;

/** Search (J13): the live filter over all posts, and sharing, deleting and viewing from its results. */
public class SearchTest extends AppTest {

    static Date date(int year, int month, int day) {
        // month runs 1-12 while GregorianCalendar counts months from 0, so date(2019, 6, 10)
        // passes 5 for June.
        return new GregorianCalendar(year, month - 1, day, 12, 0).getTime();
    }

    /** Alice's walk (pid 1, 2019), Bob's photo "Beach day" (pid 2, 2021) and dinner (pid 3, 2022); Search opened from Home. */
    Search search() throws Exception {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), person(2, "Bob", 1985, 12, 1)));
        store("memoryList", Arrays.asList(new UserTextMemoryRef("Walk in the park", 1, date(2019, 6, 10)),
                new UserTextMemoryRef("Dinner out", 3, date(2022, 1, 15))));
        store("photoListString", Arrays.asList(new UserPhotoMemoryRef(2, date(2021, 8, 1), "2_0p.jpg")));
        store("photoTitleString", Arrays.asList(new UserPhotoTitleRef(2, "Beach day")));
        // Alice (uid 1) owns pid 1; Bob (uid 2) owns pids 2 and 3.
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(1, 1), new UserPIDUIDRef(2, 2), new UserPIDUIDRef(2, 3)));
        HomeTest.jpeg(new File(ofu(), "2_0p.jpg"), 64);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.search).performClick();
        // follow is given Home and the Search class, and what it returns is the screen the tests
        // drive.
        return follow(home, Search.class);
    }

    static void query(Search search, String query, int expectedCount) throws InterruptedException {
        ((SearchView) search.findViewById(R.id.searchString)).setQuery(query, false);
        RecyclerView results = search.findViewById(R.id.rViewSearch);
        // The filter's result lands later, so the test waits on the count instead of reading it at
        // once.
        await(() -> results.getAdapter().getItemCount() == expectedCount);
        // Running pending main-thread work lets the list lay out and bind the new rows before they
        // are read.
        idle(Duration.ZERO);
    }

    @Test
    public void liveFilterMatchesTextDateTitleAndPersonsName() throws Exception {
        Search search = search();
        RecyclerView results = search.findViewById(R.id.rViewSearch);
        assertEquals(3, results.getAdapter().getItemCount());
        // Dinner out, the 2022 post and the newest of the three, comes first.
        assertEquals("Dinner out", text(results.getChildAt(0), R.id.title));

        // each query's count differs from the one before, so its result is known to have arrived
        query(search, "PARK", 1);
        assertEquals("Walk in the park", text(results.getChildAt(0), R.id.title));
        // bob matches by the owner's name, giving both of Bob's posts.
        query(search, "bob", 2);
        // 2021 matches only the photo's date.
        query(search, "2021", 1);
        assertEquals("Beach day", text(results.getChildAt(0), R.id.title));
        // Both people made by person carry the surname Smith, as the confirmation message in
        // SettingsTest shows for Ann, so all three posts match.
        query(search, "smith", 3);
        // beach matches the photo title, not any text.
        query(search, "beach", 1);
        assertEquals("Beach day", text(results.getChildAt(0), R.id.title));
        query(search, "nothing like it", 0);
        query(search, "", 3);
    }

    @Test
    public void aResultDeletedAfterTheQueryChangedIsTheOneShownAndStaysGone() throws Exception {
        Search search = search();
        RecyclerView results = search.findViewById(R.id.rViewSearch);
        query(search, "walk", 1);
        // Row 0 of the filtered list is Walk in the park, while Dinner out would be row 0 of the
        // full list, so the stored pids [3] prove the shown row was deleted.
        menu(results, 0, R.id.delete);
        assertEquals("[3]", pids(prefs().getString("memoryList", "")));
        // Clearing the query gives two, so the deleted post does not come back.
        query(search, "", 2);

        query(search, "beach", 1);
        menu(results, 0, R.id.delete);
        // Deleting the only photo post leaves an empty JSON array.
        assertEquals("[]", prefs().getString("photoListString", ""));
        query(search, "", 1);
        assertEquals("Dinner out", text(results.getChildAt(0), R.id.title));
    }

    @Test
    public void aMemoryWithoutADateIsStillFoundByItsText() throws Exception {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5)));
        // pid 1 has a null date; it must still be found by its text and must not break the date
        // match on pid 2.
        store("memoryList", Arrays.asList(new UserTextMemoryRef("No date here", 1, null), new UserTextMemoryRef("Dated", 2, date(2020, 1, 1))));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(1, 1), new UserPIDUIDRef(1, 2)));
        // Opened directly rather than from Home.
        Search search = Robolectric.buildActivity(Search.class).setup().get();
        query(search, "no date", 1);
        query(search, "2020", 1);
        assertEquals("Dated", text(((RecyclerView) search.findViewById(R.id.rViewSearch)).getChildAt(0), R.id.title));
    }

    private static String pids(String memoryList) {
        List<Integer> pids = new ArrayList<>();
        // Parses the stored list back and keeps only the pids, so "[3]" means only pid 3 remains.
        for (UserTextMemoryRef memory : new Gson().fromJson(memoryList, UserTextMemoryRef[].class)) {
            pids.add(memory.pid);
        }
        return pids.toString();
    }

    @Test
    public void resultsAreSharedDeletedAndTheirPhotosViewed() throws Exception {
        Search search = search();
        RecyclerView results = search.findViewById(R.id.rViewSearch);

        results.getChildAt(0).findViewById(R.id.bottomMenu).performClick();
        // The menu on a search result hides edit.
        assertEquals("no edit here", View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.edit).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        assertChooser(search, "Only For You - Sharing a card");

        // Row 1 is the photo post; viewAndShare opens its photo at index 0 and shares it.
        FeedTest.viewAndShare(search, results.getChildAt(1), 0);

        // Row 0, Dinner out (pid 3), is deleted, leaving the photo and the walk.
        menu(results, 0, R.id.delete);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(1, new Gson().fromJson(prefs().getString("memoryList", ""), UserTextMemoryRef[].class)[0].pid);
        // Row 0 is now the photo post (pid 2). Its photo, title and link entries all go, and
        // uidpidString keeps only Alice's link to pid 1 because Bob's link to pid 3 went with the
        // earlier delete.
        menu(results, 0, R.id.delete);
        assertEquals("[]", prefs().getString("photoListString", ""));
        assertEquals("[]", prefs().getString("photoTitleString", ""));
        assertEquals("[{\"uid\":1,\"pid\":1}]", prefs().getString("uidpidString", ""));
        assertEquals("Walk in the park", text(results.getChildAt(0), R.id.title));
    }
}
