/*
 * Drives the screen that adds an "O" entry: a name, a photo picked after a permission request, and
 * the next button. It checks the stored entry, the user count, the saved file and the hand-off to
 * OtherHome. It also checks that a short name or a missing photo is refused.
 */
package com.dorderix.onlyforyou;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10: adding another person or group (type "O"). */
public class OtherAddTest extends AppTest {

    @Test
    public void addsAnOtherPersonWithNameAndPhotoAndOpensOtherHome() throws Exception {
        store("usersList", Arrays.asList(person(1, "Ann", 1990, 3, 5)));
        // One user exists, so the new entry is expected to get uid 2.
        prefs().edit().putInt("no_of_users", 1).commit();
        OtherAdd add = Robolectric.buildActivity(OtherAdd.class).setup().get();
        ((EditText) add.findViewById(R.id.groupNameValue)).setText("Book club");
        add.findViewById(R.id.userPhoto).performClick();
        String[] asked = shadowOf(add).getLastRequestedPermission().requestedPermissions;
        // The requested permissions are granted and the result is delivered by hand. The picker is
        // expected to be started from this callback.
        shadowOf(add.getApplication()).grantPermissions(asked);
        // Request code 1 with two grants is passed as the permission result.
        add.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture("DCIM/club.jpg")));
        add.findViewById(R.id.next).performClick();

        List<UserRef> users = users();
        assertEquals(2, users.size());
        UserRef club = users.get(1);
        // The name is stored in first_name, and the photo is saved as user2p.jpg, named by the new
        // uid.
        assertEquals(Arrays.asList(2, "O", "Book club", "user2p.jpg"), Arrays.asList(club.uid, club.type, club.first_name, club.photo_name));
        assertEquals(2, prefs().getInt("no_of_users", 0));
        assertTrue(new File(ofu(), "user2p.jpg").length() > 0);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(OtherHome.class.getName(), next.getComponent().getClassName());
        // The started OtherHome carries the new uid.
        assertEquals(2, next.getIntExtra("uid", -1));
    }

    @Test
    public void needsANameOfTwoCharactersAndAPhoto() {
        OtherAdd add = Robolectric.buildActivity(OtherAdd.class).setup().get();
        EditText name = add.findViewById(R.id.groupNameValue);
        name.setText("B");
        // One character is refused with the name toast.
        add.findViewById(R.id.next).performClick();
        assertEquals("Fill name.", ShadowToast.getTextOfLatestToast());
        name.setText("Bo");
        // Two characters pass the name check, so the missing photo is reported next.
        add.findViewById(R.id.next).performClick();
        assertEquals("Add a photo.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("usersList"));
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    private List<UserRef> users() {
        return new Gson().fromJson(prefs().getString("usersList", "[]"), new TypeToken<List<UserRef>>() {}.getType());
    }
}
