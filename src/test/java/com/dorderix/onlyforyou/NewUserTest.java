/*
 * Walks the new-user form from Restore's proceed button through to Home and checks what is stored:
 * the new entry appended to usersList, the raised user count and the saved photo file. A second
 * test feeds the form invalid entries and checks that each is refused with the same toast and that
 * nothing is stored or started.
 */
package com.dorderix.onlyforyou;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J3: the new-user screen, reached by Restore's "proceed". */
public class NewUserTest extends AppTest {

    @Test
    public void proceedCreatesTheNextUserWithPhotoAndOpensHomeForIt() throws Exception {
        store("usersList", Arrays.asList(person(1, "Ann", 1990, 3, 5), person(2, "Bob", 1985, 7, 9)));
        // Two users exist, so the new one is expected to get uid 3.
        prefs().edit().putInt("no_of_users", 2).commit();
        Restore restore = Robolectric.buildActivity(Restore.class).setup().get();
        restore.findViewById(R.id.proceed).performClick();
        MainActivity form = follow(restore, MainActivity.class);

        ((EditText) form.findViewById(R.id.firstNameValue)).setText("Cara");
        ((EditText) form.findViewById(R.id.lastNameValue)).setText("Jones");
        ((DatePicker) form.findViewById(R.id.datePicker)).updateDate(2001, 11, 24);
        // The date set just above uses DatePicker's zero-based month, so 11 is stored and shown as
        // 12.
        form.findViewById(R.id.gender_other).performClick();
        form.findViewById(R.id.appImage).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picked image is written to user3p.jpg once the form is submitted.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture("DCIM/cara.jpg")));
        form.findViewById(R.id.next).performClick();

        List<UserRef> users = users();
        assertEquals(3, users.size());
        UserRef cara = users.get(2);
        // Checks the new entry field by field: uid 3, type U, both names, the gender text, the
        // date with month 12, and a photo file name built from the uid.
        assertEquals(Arrays.asList(3, "U", "Cara", "Jones", "Other", 2001, 12, 24, "user3p.jpg"),
                Arrays.asList(cara.uid, cara.type, cara.first_name, cara.last_name, cara.gender, cara.dob_year, cara.dob_month, cara.dob_day, cara.photo_name));
        // Existing entries keep their place, and the new one is appended at the end.
        assertEquals("Ann", users.get(0).first_name);
        assertEquals(3, prefs().getInt("no_of_users", 0));
        assertTrue(new File(ofu(), "user3p.jpg").length() > 0);
        Home home = follow(form, Home.class);
        assertEquals("Cara Jones", HomeTest.text(home, R.id.username));
        assertTrue(HomeTest.text(home, R.id.userdob).startsWith("Date of birth : 24 - 12 - 2001"));
    }

    @Test
    public void shortNamesOrNoGenderAreRefused() {
        MainActivity form = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText first = form.findViewById(R.id.firstNameValue), last = form.findViewById(R.id.lastNameValue);
        // Each case breaks one rule: a one-letter first name, a one-letter last name, or no
        // gender.
        String[][] cases = {{"C", "Jones", "female"}, {"Cara", "J", "female"}, {"Cara", "Jones", null}};
        for (String[] entry : cases) {
            first.setText(entry[0]);
            last.setText(entry[1]);
            if (entry[2] != null) {
                form.findViewById(R.id.gender_female).performClick();
            }
            // Cleared so the toast read below comes from this click only.
            ShadowToast.reset();
            form.findViewById(R.id.next).performClick();
            assertEquals(Arrays.toString(entry), "Fill name and gender.", ShadowToast.getTextOfLatestToast());
            // Unchecks the gender so each case starts with none, which the third case relies on.
            form.<android.widget.RadioGroup>findViewById(R.id.radioGroup).clearCheck();
        }
        // No case wrote usersList or started another screen.
        assertFalse(prefs().contains("usersList"));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    private List<UserRef> users() {
        // A missing key parses from "[]" into an empty list.
        return new Gson().fromJson(prefs().getString("usersList", "[]"), new TypeToken<List<UserRef>>() {}.getType());
    }
}
