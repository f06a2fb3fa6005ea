/*
 * Checks the Settings actions and the daily BackupWorker. fill seeds two people with a text post,
 * a photo post and one detail each, plus five files in ofu(); open builds Settings for a uid as
 * Home does. Deleting one person or everything goes through an AlertDialog, after which the screen
 * starts LogoPage and finishes. Backup writes the six lists as JSON files and every photo into
 * OnlyForYou on external storage. backup() reads that folder back, so a manual backup and the
 * worker's output can be compared as maps, and one test blocks the folder to show that failures
 * are reported.
 */
package com.dorderix.onlyforyou;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J15 Settings (delete this person, delete all, back up now, help, feedback) and J17 BackupWorker. */
public class SettingsTest extends AppTest {

    /**
     * A fixed instant used for every post, so the expected JSON is built from the same value.
     */
    private static final Date DAY = new Date(1_600_000_000_000L);
    /**
     * KEYS and FILES are parallel: the list under KEYS[i] is backed up to FILES[i].
     */
    private static final String[] KEYS = {"usersList", "memoryList", "photoListString", "photoTitleString", "uidpidString", "userMultiString"};
    private static final String[] FILES = {"users.json", "texts.json", "photos.json", "titles.json", "uidpid.json", "multi.json"};
    /**
     * 3_0p and 3_1p both belong to pid 3, whose photo entry joins them with ##.
     */
    private static final String[] PHOTOS = {"user1p.jpg", "user2p.jpg", "3_0p.jpg", "3_1p.jpg", "4_0p.jpg"};

    @Test
    public void deletingThisPersonAfterConfirmingRemovesTheirDataAndRestarts() throws Exception {
        fill();
        Settings settings = open(1);
        settings.findViewById(R.id.del_user).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message uses the person's full name, Ann Smith for uid 1.
        assertEquals("Do you want to delete the data of Ann Smith?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Cancelling must change nothing, so no_of_users stays 2.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, prefs().getInt("no_of_users", 0));

        settings.findViewById(R.id.del_user).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // After confirming, each of the six lists keeps only Bob's (uid 2) entries: his user, text
        // pid 2, photo pid 4, its title, his two links and his detail.
        assertEquals(json(person(2, "Bob", 1985, 7, 9)), prefs().getString("usersList", null));
        assertEquals(json(new UserTextMemoryRef("Bob's day", 2, DAY)), prefs().getString("memoryList", null));
        assertEquals(json(new UserPhotoMemoryRef(4, DAY, "4_0p.jpg")), prefs().getString("photoListString", null));
        assertEquals(json(new UserPhotoTitleRef(4, "Bob's photo")), prefs().getString("photoTitleString", null));
        assertEquals(json(new UserPIDUIDRef(2, 2), new UserPIDUIDRef(2, 4)), prefs().getString("uidpidString", null));
        assertEquals(json(new UserMultiRef(2, 5, "Dog")), prefs().getString("userMultiString", null));
        assertEquals(1, prefs().getInt("no_of_users", 0));
        // Ann's picture file goes while Bob's stays.
        assertFalse(new File(ofu(), "user1p.jpg").exists());
        assertTrue(new File(ofu(), "user2p.jpg").exists());
        assertRestarted(settings);
    }

    @Test
    public void deletingAllResetsEveryListAndTheMemoryPhotos() throws Exception {
        fill();
        Settings settings = open(1);
        settings.findViewById(R.id.del_all).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        for (String key : KEYS) {
            // Delete all writes the string "0" to every list key instead of removing it.
            assertEquals(key, "0", prefs().getString(key, null));
        }
        // -1 as the default tells a stored 0 apart from a missing key.
        assertEquals(0, prefs().getInt("no_of_users", -1));
        // Only the post photos are checked; the user pictures are not asserted either way.
        for (String photo : new String[]{"3_0p.jpg", "3_1p.jpg", "4_0p.jpg"}) {
            assertFalse(photo, new File(ofu(), photo).exists());
        }
        assertRestarted(settings);
    }

    @Test
    public void backUpNowWritesTheSixListsAndEveryPhotoToOnlyForYou() throws Exception {
        fill();
        open(1).findViewById(R.id.backupNow).performClick();
        Map<String, String> backup = backup();
        for (int i = 0; i < FILES.length; i++) {
            // Each backup file must hold exactly the stored JSON of its list.
            assertEquals(FILES[i], prefs().getString(KEYS[i], null), backup.get(FILES[i]));
        }
        for (String photo : PHOTOS) {
            // ISO_8859_1 maps each byte to one char and back, so comparing the strings compares
            // the bytes exactly.
            assertEquals(photo, new String(Files.readAllBytes(new File(ofu(), photo).toPath()), StandardCharsets.ISO_8859_1), backup.get(photo));
        }
        // Six list files plus five photos make eleven entries, and no more.
        assertEquals(FILES.length + PHOTOS.length, backup.size());
    }

    @Test
    public void aBackupThatCannotBeWrittenIsNotReportedComplete() throws Exception {
        fill();
        // A plain file sits where the OnlyForYou folder should go, so nothing can be written
        // inside it.
        Files.write(folder().toPath(), "a file where the folder goes".getBytes());
        open(1).findViewById(R.id.backupNow).performClick();
        // showedToast checks every toast shown, not just the last, so both failures and the
        // absence of both successes can be tested.
        assertTrue(ShadowToast.showedToast("Data Backup has failed."));
        assertTrue(ShadowToast.showedToast("Photos Backup has failed."));
        assertFalse(ShadowToast.showedToast("Data Backup has completed."));
        assertFalse(ShadowToast.showedToast("Photos Backup has completed."));
    }

    /** WorkManager makes the worker through its default factory and runs startWork() on the background executor. */
    @Test
    public void theDailyBackupWorkerWritesWhatBackUpNowWrites() throws Exception {
        fill();
        open(1).findViewById(R.id.backupNow).performClick();
        Map<String, String> byHand = backup();
        // Emptying the folder, with assertTrue proving each delete, means any file found later was
        // written by the worker.
        for (File file : folder().listFiles()) {
            assertTrue(file.delete());
        }
        // 0 is the run attempt count and Runnable::run the background executor, so the work runs
        // on the calling thread; "Notify" is the worker's tag.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.singletonList("Notify"),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // The default factory builds BackupWorker from its class name with this context and these
        // parameters.
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(context, BackupWorker.class.getName(), parameters);
        // get() blocks on the future, and the result must be success.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
        // The worker's files match the manual backup name for name and byte for byte.
        assertEquals(byHand, backup());
    }

    @Test
    public void helpOpensFeaturesAndFeedbackTheStorePage() {
        Settings settings = open(1);
        settings.findViewById(R.id.help).performClick();
        assertEquals(Features.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.feedback).performClick();
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The feedback link must end with the store's details?id= query for this app's package.
        assertTrue(view.getDataString(), view.getDataString().endsWith("details?id=" + context.getPackageName()));
    }

    /** Ann (uid 1): a text, a two-photo post, a detail; Bob (uid 2) the same, one photo. */
    private void fill() throws Exception {
        store("usersList", Arrays.asList(person(1, "Ann", 1990, 3, 5), person(2, "Bob", 1985, 7, 9)));
        store("memoryList", Arrays.asList(new UserTextMemoryRef("Ann's day", 1, DAY), new UserTextMemoryRef("Bob's day", 2, DAY)));
        store("photoListString", Arrays.asList(new UserPhotoMemoryRef(3, DAY, "3_0p.jpg##3_1p.jpg"), new UserPhotoMemoryRef(4, DAY, "4_0p.jpg")));
        store("photoTitleString", Arrays.asList(new UserPhotoTitleRef(3, "Ann's photos"), new UserPhotoTitleRef(4, "Bob's photo")));
        store("uidpidString", Arrays.asList(new UserPIDUIDRef(1, 1), new UserPIDUIDRef(2, 2), new UserPIDUIDRef(1, 3), new UserPIDUIDRef(2, 4)));
        store("userMultiString", Arrays.asList(new UserMultiRef(1, 5, "Cat"), new UserMultiRef(2, 5, "Dog")));
        // pid 4 is the highest pid used, and no_of_users counts the two people.
        prefs().edit().putInt("no_of_users", 2).putInt("pid", 4).commit();
        for (String photo : PHOTOS) {
            // The photo files hold short text rather than images, because only their bytes matter
            // here.
            Files.write(new File(ofu(), photo).toPath(), ("picture " + photo).getBytes());
        }
    }

    /** As Home's settings button opens it. */
    private Settings open(int uid) {
        return Robolectric.buildActivity(Settings.class, new Intent().putExtra("uid", uid)).setup().get();
    }

    private static void press(AlertDialog dialog, int button) {
        // AlertDialog buttons hand their listener calls to the main looper, so idling runs them
        // before the checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRestarted(Settings settings) {
        // After a delete the app starts again from LogoPage and Settings finishes.
        assertEquals(LogoPage.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "OnlyForYou");
    }

    /** Each file of OnlyForYou/ by name, its bytes as text. */
    private static Map<String, String> backup() throws Exception {
        // TreeMap keeps the names sorted; map equality compares content either way.
        Map<String, String> files = new TreeMap<>();
        for (File file : folder().listFiles()) {
            files.put(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        }
        return files;
    }

    private static String json(Object... entries) {
        // Gson of a list, the form the stored lists are compared in.
        return new Gson().toJson(Arrays.asList(entries));
    }
}
