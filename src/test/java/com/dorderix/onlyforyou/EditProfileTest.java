/*
 * Drives Settings' edit-profile entry for both kinds of person and the edit screens it leads to.
 * Each test stores Ann (a "U" person, uid 1) and CLUB (an "O" entry, uid 2) as usersList. A
 * successful edit must change only its own entry, in place, then start Home for the same uid and
 * finish. A name of one character must leave the stored JSON unchanged and start nothing.
 */
package com.dorderix.onlyforyou;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J12: Settings' edit profile opens ChangeNameDob for a "U" person, OtherChangeName for an "O" one. */
public class EditProfileTest extends AppTest {

    /**
     * An "O" entry with uid 2: its date fields are 0 and its other strings are empty, and its
     * photo name user2p.jpg is where a newly picked photo must land.
     */
    private static final UserRef CLUB = new UserRef("Book club", "", "user2p.jpg", "", "", "", "", "", 0, 0, 0, 2, "O");

    @Test
    public void aPersonsNamesDateAndGenderAreEditedAndHomeOpens() {
        store("usersList", Arrays.asList(person(1, "Ann", 1990, 3, 5), CLUB));
        ChangeNameDob edit = follow(editFromSettings(1), ChangeNameDob.class);
        EditText first = edit.findViewById(R.id.firstNameValue);
        DatePicker date = edit.findViewById(R.id.datePicker);
        assertEquals("Ann", first.getText().toString());
        // DatePicker months are 0-based while UserRef keeps 1-based months, so stored month 3
        // shows as Calendar.MARCH (2). Saving adds the one back, which is why the check after Next
        // expects 3 again.
        assertEquals(Arrays.asList(1990, Calendar.MARCH, 5), Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
        assertTrue(((RadioButton) edit.findViewById(R.id.gender_female)).isChecked());

        first.setText("Anna");
        edit.findViewById(R.id.gender_male).performClick();
        edit.findViewById(R.id.next).performClick();

        // The edited person is still at index 0, so the edit replaces the entry rather than
        // appending one. The last name and date, left untouched, keep their stored values.
        UserRef anna = users().get(0);
        assertEquals(Arrays.asList("Anna", "Smith", "Male", 1990, 3, 5), Arrays.asList(anna.first_name, anna.last_name, anna.gender, anna.dob_year, anna.dob_month, anna.dob_day));
        assertEquals("Book club", users().get(1).first_name);
        assertHomeFor(edit, 1);
    }

    @Test
    public void anOtherPersonsNameAndPhotoAreEditedAndHomeOpens() throws Exception {
        store("usersList", Arrays.asList(person(1, "Ann", 1990, 3, 5), CLUB));
        Settings settings = editFromSettings(2);
        // Settings labels the entry for photo and name only when the uid belongs to an "O" entry,
        // before anything is clicked.
        assertEquals("Change Photo and Name.", ((TextView) settings.findViewById(R.id.editNameDob)).getText().toString());
        OtherChangeName edit = follow(settings, OtherChangeName.class);
        EditText name = edit.findViewById(R.id.groupNameValue);
        assertEquals("Book club", name.getText().toString());

        name.setText("Chess club");
        // Tapping the photo starts a picker for a result. The answer is a document URI on primary
        // external storage, a kind FileUtils2.getPath can turn into a file path.
        edit.findViewById(R.id.appImage).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture("DCIM/chess.jpg")));
        edit.findViewById(R.id.next).performClick();

        assertEquals("Chess club", users().get(1).first_name);
        assertEquals("Ann", users().get(0).first_name);
        // The picked picture is copied into the app's private OFU directory under the entry's
        // existing photo name, so no new name is stored.
        assertTrue(new File(ofu(), "user2p.jpg").length() > 0);
        assertHomeFor(edit, 2);
    }

    @Test
    public void bothRefuseANameOfOneCharacter() {
        store("usersList", Arrays.asList(person(1, "Ann", 1990, 3, 5), CLUB));
        String before = prefs().getString("usersList", null);
        // Both screens are built straight from a uid extra, without Settings. The first name is
        // prefilled "Ann" and the gender is prefilled, so only the one-letter last name "S" trips
        // the check.
        ChangeNameDob person = Robolectric.buildActivity(ChangeNameDob.class, new Intent().putExtra("uid", 1)).setup().get();
        ((EditText) person.findViewById(R.id.lastNameValue)).setText("S");
        person.findViewById(R.id.next).performClick();
        assertEquals("Fill name and gender.", ShadowToast.getTextOfLatestToast());
        OtherChangeName other = Robolectric.buildActivity(OtherChangeName.class, new Intent().putExtra("uid", 2)).setup().get();
        ((EditText) other.findViewById(R.id.groupNameValue)).setText("B");
        other.findViewById(R.id.next).performClick();
        assertEquals("Fill name.", ShadowToast.getTextOfLatestToast());

        // Comparing the raw JSON string shows that neither refused save rewrote usersList.
        assertEquals(before, prefs().getString("usersList", null));
        assertNull(shadowOf(person).getNextStartedActivity());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /**
     * Returns the Settings screen after the click, so a caller can either read its labels or
     * follow the intent it started.
     */
    private Settings editFromSettings(int uid) {
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent().putExtra("uid", uid)).setup().get();
        settings.findViewById(R.id.editNameDob).performClick();
        return settings;
    }

    private static void assertHomeFor(Activity edit, int uid) {
        // getNextStartedActivity takes the intent off the queue, so this check consumes the start
        // that the edit made.
        Intent home = shadowOf(edit).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(uid, home.getIntExtra("uid", -1));
        assertTrue(edit.isFinishing());
    }

    private List<UserRef> users() {
        // Reads usersList back through a Gson TypeToken. A missing key yields an empty list, not
        // null.
        return new Gson().fromJson(prefs().getString("usersList", "[]"), new TypeToken<List<UserRef>>() {}.getType());
    }
}
