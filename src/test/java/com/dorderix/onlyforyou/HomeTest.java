/*
 * Drives the Home activity under Robolectric and checks what the page shows for the selected
 * person, after seeding person, post and detail lists through store. Each test builds the activity
 * after seeding. It then moves the scheduler with idle, either to step the two-second status
 * rotation or to run posted work, and uses await where image loading finishes on other threads.
 * Tapping a "U" entry in the strip switches the selected person in place. Tapping the "O" entry
 * hands off to OtherHome, and the tests follow the started intent. The text helper is also used by
 * NewUserTest and OtherHomeTest.
 */
package com.dorderix.onlyforyou;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home: the selected person's page (J4), the user strip, profile photo (J8), update check (J19), ads (J20). */
public class HomeTest extends AppTest {

    /** The text of a TextView in an activity or a view. */
    static String text(Object root, int id) {
        // Activity and View each declare findViewById without a shared supertype, so the root is
        // cast by its runtime type, and any root that is not an Activity must be a View.
        View view = root instanceof android.app.Activity ? ((android.app.Activity) root).findViewById(id) : ((View) root).findViewById(id);
        // A missing id gives null and then a NullPointerException on getText, and a non-TextView
        // gives a ClassCastException, so a wrong id fails the calling test at this point.
        return ((TextView) view).getText().toString();
    }

    /** Waits (at most 10 s) for work on other threads (Picasso, OkHttp) to reach the main thread. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that is already true returns
        // at once. At most 100 rounds of 100 ms give the 10 s limit.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Sleeping alone is not enough: results posted to the main looper only run when the
            // paused Robolectric looper is idled, so the condition can only become true after this
            // step.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a condition that became true on the last idle still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Writes a JPEG of the given width (and 3/4 of it high) to the file. */
    static void jpeg(File file, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The height uses integer division, so width 64 gives 64 * 3 / 4 = 48. The bitmap is
            // blank, and only its size matters, because callers compare decoded widths.
            Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static int bitmapWidth(Drawable drawable) {
        // A null drawable or a non-bitmap one gives -1, which never equals a real width, so await
        // keeps polling until a bitmap is set.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    @Test
    public void showsTheFirstPersonsDetailsCountsAndRotatingStatus() throws Exception {
        // No uid extra is passed below, so the page opens on the first entry of usersList.
        UserRef alice = person(1, "Alice", 1990, 3, 5);
        alice.father = "Tom";
        alice.birth_place = "Pune";
        alice.native_place = "Goa";
        store("usersList", Arrays.asList(alice, person(2, "Bob", 1985, 12, 1)));
        // The first argument is the person: three entries belong to person 1, and the uid-2 entry
        // must not appear on this page.
        store("userMultiString", Arrays.asList(new UserMultiRef(1, 5, "Ann##Raj"), new UserMultiRef(1, 5, "Zoe"),
                new UserMultiRef(1, 7, "Tea"), new UserMultiRef(2, 6, "Chess")));
        store("memoryList", Arrays.asList(new UserTextMemoryRef("hello", 1, new Date()), new UserTextMemoryRef("bob's", 3, new Date())));
        store("photoListString", Arrays.asList(new UserPhotoMemoryRef(2, new Date(), "2_0p.jpg")));
        // Links post ids to persons: pid 1 (text) and pid 2 (photo) go to person 1, and pid 3
        // (text) goes to person 2. This gives the 1 text, 1 photo and 2 in all asserted below.
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(1, 1), new UserPIDUIDRef(1, 2), new UserPIDUIDRef(2, 3)));
        // Saved as user<uid>p.jpg in the app folder and made 64 wide, so it can be told apart from
        // the 96-wide default picture.
        jpeg(new File(ofu(), "user1p.jpg"), 64);

        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // Nothing was started for a result during setup, which is how the absent update flow is
        // detected.
        assertNull("no update flow (J19)", shadowOf(home).getNextStartedActivityForResult());
        assertEquals("Alice Smith", text(home, R.id.username));
        // The date prints day - month - year from person(1, ..., 1990, 3, 5), and the unset mother
        // shows the placeholder text.
        assertEquals("Date of birth : 5 - 3 - 1990\nFather : Tom\nMother : You didn't add yet\nBirth & Native Places : Pune, Goa",
                text(home, R.id.userdob));
        assertEquals("1", text(home, R.id.memoryValue));
        assertEquals("1", text(home, R.id.photosValue));
        assertEquals("2", text(home, R.id.allValue));
        // two distinct detail types + father + birth place + native place
        assertEquals("Added 5 of 19 details.", text(home, R.id.profileValue));
        // The status line moves every two seconds from details to photo posts to text posts, then
        // wraps back to details.
        idle(Duration.ofSeconds(2));
        assertEquals("1 Photo posts.", text(home, R.id.profileValue));
        idle(Duration.ofSeconds(2));
        assertEquals("1 Text posts.", text(home, R.id.profileValue));
        idle(Duration.ofSeconds(2));
        assertEquals("Added 5 of 19 details.", text(home, R.id.profileValue));

        RecyclerView details = home.findViewById(R.id.userBasicDetails);
        // Each of person 1's three entries is its own row, even though the two type-5 entries
        // count as one detail in the total above.
        assertEquals(3, details.getAdapter().getItemCount());
        assertEquals("Friends names", text(details.getChildAt(0), R.id.title));
        // The ## separator in the stored string is shown as a line break.
        assertEquals("Ann\nRaj", text(details.getChildAt(0), R.id.content));
        assertEquals("Likes", text(details.getChildAt(2), R.id.title));

        ImageView userImage = home.findViewById(R.id.userImage);
        // The photo is loaded off the main thread, so this polls until the view holds the 64-wide
        // bitmap.
        await(() -> bitmapWidth(userImage.getDrawable()) == 64);
    }

    @Test
    public void userStripShowsAUserHereAndOpensOtherHomeForAnOther() throws Exception {
        // CLUB is an "O" entry with uid 3, so the strip has three rows.
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), person(2, "Bob", 1985, 12, 1), OtherHomeTest.CLUB));
        store("memoryList", Arrays.asList(new UserTextMemoryRef("bob's", 1, new Date())));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(2, 1)));
        // Sets the last used post id to 1, so the post added below gets pid 2.
        prefs().edit().putInt("pid", 1).commit();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.usersList);
        // The first strip row is marked as selected at start.
        assertEquals(View.VISIBLE, strip.getChildAt(0).findViewById(R.id.selectedPhoto).getVisibility());

        strip.getChildAt(1).findViewById(R.id.userPhoto).performClick();
        // Runs the work the click posted without moving the clock.
        idle(Duration.ZERO);

        assertEquals("Bob Smith", text(home, R.id.username));
        // Only pid 1 is linked to uid 2, so the count drops to 1.
        assertEquals("1", text(home, R.id.allValue));
        assertEquals(View.INVISIBLE, strip.getChildAt(0).findViewById(R.id.selectedPhoto).getVisibility());
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.selectedPhoto).getVisibility());
        ImageView userImage = home.findViewById(R.id.userImage);
        // There is no user2p.jpg, so the 96-wide default picture replaces the previous person's
        // photo rather than keeping it.
        assertEquals("no photo file: the default picture", 96, bitmapWidth(userImage.getDrawable()));
        home.findViewById(R.id.addMemory).performClick();
        FeedTest.submit("for Bob");
        // The new post is linked to the person selected now, not to the one the page opened on.
        assertTrue("a new post is Bob's", prefs().getString("uidpidString", "").endsWith("{\"uid\":2,\"pid\":2}]"));

        strip.getChildAt(2).findViewById(R.id.userPhoto).performClick();
        // Tapping an "O" entry starts another page with its uid and finishes Home instead of
        // showing that entry here.
        assertEquals(3, shadowOf(home).peekNextStartedActivity().getIntExtra("uid", 0));
        assertTrue(home.isFinishing());
        OtherHome other = follow(home, OtherHome.class);
        assertEquals("Hiking club ", text(other, R.id.username));
    }

    @Test
    public void aPersonWithoutPostsOrDetailsThenOneWithThemShowsBothLists() {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), person(2, "Bob", 1985, 12, 1)));
        store("userMultiString", Arrays.asList(new UserMultiRef(2, 6, "Chess")));
        store("memoryList", Arrays.asList(new UserTextMemoryRef("bob's", 1, new Date())));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(2, 1)));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Person 1 has no posts or details, so both lists start hidden.
        assertEquals(View.GONE, home.findViewById(R.id.userDetails).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.userBasicDetails).getVisibility());

        ((RecyclerView) home.findViewById(R.id.usersList)).getChildAt(1).findViewById(R.id.userPhoto).performClick();
        // Switching to person 2, who has a post and a detail, shows both lists again, so hiding
        // them does not stick.
        assertEquals(View.VISIBLE, home.findViewById(R.id.userDetails).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.userBasicDetails).getVisibility());
    }

    @Test
    public void feedCardsShowThePhotoOfThePersonSelectedNow() throws Exception {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), person(2, "Bob", 1985, 12, 1)));
        store("memoryList", Arrays.asList(new UserTextMemoryRef("alice's", 1, new Date()), new UserTextMemoryRef("bob's", 2, new Date())));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(1, 1), new UserPIDUIDRef(2, 2)));
        // With a last post id of 2, the new post gets pid 3 and, with no uid extra, belongs to
        // person 1.
        prefs().edit().putInt("pid", 2).commit();
        jpeg(new File(ofu(), "user1p.jpg"), 64);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.userDetails);
        home.findViewById(R.id.addMemory).performClick();
        FeedTest.submit("alice's too");
        // Both of person 1's cards, the seeded one and the new one, must show the 64-wide profile
        // photo before the switch.
        await(() -> avatarWidth(feed, 0) == 64 && avatarWidth(feed, 1) == 64);

        ((RecyclerView) home.findViewById(R.id.usersList)).getChildAt(1).findViewById(R.id.userPhoto).performClick();
        idle(Duration.ZERO);
        assertEquals("bob's", text(feed.getChildAt(0), R.id.title));
        // After the switch, the remaining card must not keep the bitmap loaded for person 1's
        // cards.
        assertEquals("Bob has no photo: the default picture", 96, avatarWidth(feed, 0));
    }

    private static int avatarWidth(RecyclerView feed, int row) {
        // row is a child index among laid-out views, not an adapter position. An absent row makes
        // getChildAt return null and this call throw.
        return bitmapWidth(((ImageView) feed.getChildAt(row).findViewById(R.id.userPhoto)).getDrawable());
    }

    @Test
    public void leavingForSearchOrSettingsStopsTheStatusRotation() {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), OtherHomeTest.CLUB));
        // Kept as a controller so the activity can be taken through pause, stop and destroy below.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        home.get().findViewById(R.id.search).performClick();
        // OtherHome is built directly for uid 3, the "O" entry.
        ActivityController<OtherHome> other = Robolectric.buildActivity(OtherHome.class, new Intent().putExtra("uid", 3)).setup();
        other.get().findViewById(R.id.settings).performClick();
        for (ActivityController<?> left : Arrays.asList(home, other)) {
            // Tapping search or settings finishes the page.
            assertTrue(left.get().isFinishing());
            left.pause().stop().destroy();
            // The status is read after teardown. If the rotation were still running, the text two
            // seconds later would differ.
            String shown = text(left.get(), R.id.profileValue);
            idle(Duration.ofSeconds(2));
            assertEquals(shown, text(left.get(), R.id.profileValue));
        }
    }

    @Test
    public void tappingTheUserImageSavesThePickedPhotoAsUserUidJpg() throws Exception {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), person(4, "Dan", 2000, 1, 2)));
        // The uid extra selects uid 4 instead of the first entry.
        Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("uid", 4)).setup().get();
        assertEquals("Dan Smith", text(home, R.id.username));

        home.findViewById(R.id.userImage).performClick();
        // The tap starts a GET_CONTENT picker for images, for a result.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(home).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().setData(picture("DCIM/face.jpg")));

        // The picked image is saved under the selected uid as user4p.jpg and decodes 300 wide.
        assertEquals(300, BitmapFactory.decodeFile(new File(ofu(), "user4p.jpg").getPath()).getWidth());
    }

    @Test
    public void bannersAreShownAndSettingsBackWithoutInterstitialOpensHome() throws Exception {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5), OtherHomeTest.CLUB));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Each page places a banner AdView as the first child of its ad container.
        assertTrue(((FrameLayout) home.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        OtherHome other = Robolectric.buildActivity(OtherHome.class, new Intent().putExtra("uid", 3)).setup().get();
        assertTrue(((FrameLayout) other.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);

        home.findViewById(R.id.settings).performClick();
        Settings settings = follow(home, Settings.class);
        idle(Duration.ZERO);
        assertTrue(((FrameLayout) settings.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);

        // Back on Settings, with no interstitial shown, starts Home, which opens on the first
        // person again.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Home back = follow(settings, Home.class);
        assertEquals("Alice Smith", text(back, R.id.username));
    }
}
