/*
 * Checks restoring a backup folder chosen through the system folder picker. Each test writes
 * backup files under the OnlyForYou folder of external storage, builds Restore and clicks
 * selectbackup. It then drives the storage-permission request and the picker result by hand
 * through Robolectric's shadows. A granted request leads to the ACTION_OPEN_DOCUMENT_TREE picker,
 * and the tree URI it returns makes the activity copy each JSON file into the preference of its
 * list and each photo into ofu(), then start Home and finish. The tests cover a full restore, a
 * file whose content is not a list, a cancelled picker and refused permissions.
 */
package com.dorderix.onlyforyou;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J2: restoring a backup folder picked with the folder picker. */
public class RestoreTest extends AppTest {

    /**
     * The tree URI for the OnlyForYou folder on primary storage, in the form the folder picker
     * returns.
     */
    private static final Uri TREE = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:OnlyForYou");

    @Test
    public void restoresTheSixListsAndPhotosThenOpensHome() throws Exception {
        Date day = new Date(1_600_000_000_000L);
        // Each row holds the file name, the preference key and the JSON written to the file; the
        // key must hold that JSON word for word once restored.
        String[][] files = {
                {"users.json", "usersList", json(Arrays.asList(person(1, "Ann", 1990, 3, 5), person(3, "Bob", 1985, 7, 9)))},
                {"texts.json", "memoryList", json(Arrays.asList(new UserTextMemoryRef("First day", 1, day)))},
                {"photos.json", "photoListString", json(Arrays.asList(new UserPhotoMemoryRef(2, day, "2_0p.jpg")))},
                {"titles.json", "photoTitleString", json(Arrays.asList(new UserPhotoTitleRef(2, "Beach")))},
                {"uidpid.json", "uidpidString", json(Arrays.asList(new UserPIDUIDRef(1, 1), new UserPIDUIDRef(1, 2)))},
                {"multi.json", "userMultiString", json(Arrays.asList(new UserMultiRef(1, 5, "Cat##Dog")))}};
        File folder = new File(Environment.getExternalStorageDirectory(), "OnlyForYou");
        folder.mkdirs();
        for (String[] file : files) {
            Files.write(new File(folder, file[0]).toPath(), file[2].getBytes());
        }
        // Two photos sit beside the lists and must be copied into ofu() byte for byte.
        picture("OnlyForYou/user1p.jpg");
        picture("OnlyForYou/2_0p.jpg", Color.BLUE);

        Restore restore = Robolectric.buildActivity(Restore.class).setup().get();
        restore.findViewById(R.id.selectbackup).performClick();
        String[] asked = shadowOf(restore).getLastRequestedPermission().requestedPermissions;
        // Compared as sets, since the order of the two permissions does not matter.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)),
                new HashSet<>(Arrays.asList(asked)));
        // Robolectric records a permission request as an activity started with
        // ACTION_REQUEST_PERMISSIONS, so this shows the request went out.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(restore).getNextStartedActivityForResult().intent.getAction());
        // Granting in the shadow application as well as passing PERMISSION_GRANTED keeps the app's
        // permission state in agreement with the callback.
        shadowOf(restore.getApplication()).grantPermissions(asked);
        restore.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent picker = shadowOf(restore).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Delivers RESULT_OK with TREE as its data, as the picker does when a folder is chosen.
        shadowOf(restore).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TREE));
        // the files are restored off the main thread, which goes on with the dialog shown
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(restore.isFinishing());
        // HomeTest.await waits until the activity finishes, which happens only after the
        // background restore ends.
        HomeTest.await(restore::isFinishing);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A null latest toast means no failure message was shown.
        assertNull("all restored", ShadowToast.getTextOfLatestToast());
        for (String[] file : files) {
            // The key is the assertion message, so a failing row names its list.
            assertEquals(file[1], file[2], prefs().getString(file[1], null));
        }
        // no_of_users must match the two people in users.json.
        assertEquals(2, prefs().getInt("no_of_users", 0));
        for (String photo : new String[]{"user1p.jpg", "2_0p.jpg"}) {
            assertArrayEquals(Files.readAllBytes(new File(folder, photo).toPath()), Files.readAllBytes(new File(ofu(), photo).toPath()));
        }
        // Once everything is copied, Home is started and Restore finishes.
        assertEquals(Home.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restore.isFinishing());
    }

    @Test
    public void aFileThatIsNoListIsSkippedAndTheUserIsToldBeforeHome() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "OnlyForYou");
        folder.mkdirs();
        // A JSON object rather than an array, so users.json cannot be read as a list and must be
        // skipped while texts.json still restores.
        Files.write(new File(folder, "users.json").toPath(), "{\"uid\": 1}".getBytes());
        String texts = json(Arrays.asList(new UserTextMemoryRef("First day", 1, new Date(1_600_000_000_000L))));
        Files.write(new File(folder, "texts.json").toPath(), texts.getBytes());
        // With both permissions granted up front, the click goes straight to the picker, whose
        // intent is the next one started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Restore restore = Robolectric.buildActivity(Restore.class).setup().get();
        restore.findViewById(R.id.selectbackup).performClick();
        shadowOf(restore).receiveResult(shadowOf(restore).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(TREE));
        HomeTest.await(restore::isFinishing);

        assertEquals("Some backup files could not be restored.", ShadowToast.getTextOfLatestToast());
        // The skipped list leaves no usersList key at all.
        assertFalse(prefs().contains("usersList"));
        assertEquals(texts, prefs().getString("memoryList", null));
        // Home still opens after the warning toast.
        assertEquals(Home.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withPermissionsThePickerOpensAtOnceAndACancelStays() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Restore restore = Robolectric.buildActivity(Restore.class).setup().get();
        restore.findViewById(R.id.selectbackup).performClick();
        // No permission request is recorded when both permissions are already held.
        assertNull(shadowOf(restore).getLastRequestedPermission());
        Intent picker = shadowOf(restore).getNextStartedActivityForResult().intent;
        // A cancelled picker returns no data intent.
        shadowOf(restore).receiveResult(picker, Activity.RESULT_CANCELED, null);

        assertFalse(restore.isFinishing());
        // The picker intent is what comes off the started-activity queue here, not Home.
        assertEquals("nothing started after the picker", picker, shadowOf(restore).getNextStartedActivity());
        // Without a chosen folder nothing is restored.
        assertFalse(prefs().contains("usersList"));
    }

    @Test
    public void refusedPermissionToastsAndCloses() {
        Restore restore = Robolectric.buildActivity(Restore.class).setup().get();
        restore.findViewById(R.id.selectbackup).performClick();
        String[] asked = shadowOf(restore).getLastRequestedPermission().requestedPermissions;
        // Denying both with request code 1 makes the activity give up.
        restore.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});

        assertEquals("You cannot use app without storage access. Try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(restore.isFinishing());
        // The only intent started for a result is the permission request, so the picker never
        // opened.
        assertEquals("no picker after the request", PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(restore).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Produces the same Gson form the restore is expected to store unchanged.
     */
    private static String json(List<?> list) {
        return new Gson().toJson(list);
    }
}
