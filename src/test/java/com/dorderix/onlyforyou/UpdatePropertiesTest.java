/*
 * Checks the details screen, where a spinner picks which detail to edit for the person whose uid
 * arrives in the intent. Positions 0-3 write father, mother, birth_place and native_place on that
 * person's UserRef in usersList. Position 4 and up keep a UserMultiRef in userMultiString with its
 * values joined by ##, and extra values go in fields added through addmore. select picks a row,
 * the text goes into the fields, and save clicks save and expects the confirmation toast.
 */
package com.dorderix.onlyforyou;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J9: the details screen. Positions 0-3 are fields of the user, 4 and up UserMultiRef lists. */
public class UpdatePropertiesTest extends AppTest {

    @Test
    public void savesSingleDetailsOnTheUserAndAddMoreListsThenBackOpensHome() {
        store("usersList", Arrays.asList(person(1, "Ann", 1990, 3, 5), person(2, "Bob", 1985, 7, 9)));
        // Bob, uid 2, the second stored user.
        UpdateProperties screen = open(2);
        EditText field = screen.findViewById(R.id.updateEditText);
        String[] values = {"Tom", "Mia", "Leeds", "York"};
        for (int position = 0; position < 4; position++) {
            select(screen, position);
            field.setText(values[position]);
            save(screen);
        }
        // Index 1 is Bob and index 0 is Ann, in the stored order.
        UserRef bob = users().get(1), ann = users().get(0);
        assertEquals(Arrays.asList(values), Arrays.asList(bob.father, bob.mother, bob.birth_place, bob.native_place));
        // Only Bob changed; Ann's four fields keep the empty strings that person gives them.
        assertEquals(Arrays.asList("", "", "", ""), Arrays.asList(ann.father, ann.mother, ann.birth_place, ann.native_place));

        select(screen, 5);
        field.setText("Sue");
        // Two clicks add two fields but only the last is filled, so the empty middle one is left
        // out and Sue and Raj save as Sue##Raj.
        screen.findViewById(R.id.addmore).performClick();
        screen.findViewById(R.id.addmore).performClick();
        LinearLayout fields = screen.findViewById(R.id.relative);
        ((EditText) fields.getChildAt(fields.getChildCount() - 1)).setText("Raj");
        save(screen);
        assertEquals(json(new UserMultiRef(2, 5, "Sue##Raj")), prefs().getString("userMultiString", null));

        // Back opens Home.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredListIsShownInFieldsAndReplacedNotAddedToAndEmptyFieldsSaveNothing() {
        store("usersList", Arrays.asList(person(1, "Ann", 1990, 3, 5), person(2, "Bob", 1985, 7, 9)));
        // Bob's stored list at position 6 splits at ## into Chess and Golf, while Ann's Tennis
        // entry must stay untouched.
        store("userMultiString", Arrays.asList(new UserMultiRef(2, 6, "Chess##Golf"), new UserMultiRef(1, 6, "Tennis")));
        UpdateProperties screen = open(2);
        select(screen, 6);
        LinearLayout fields = screen.findViewById(R.id.relative);
        EditText first = screen.findViewById(R.id.updateEditText);
        // The first value goes into updateEditText and the second into a field added at the end of
        // the relative layout.
        EditText second = (EditText) fields.getChildAt(fields.getChildCount() - 1);
        assertEquals("Chess", first.getText().toString());
        assertEquals("Golf", second.getText().toString());

        first.setText("Go");
        save(screen);
        // Bob's edited entry now comes after Ann's, so saving drops the old entry and appends a
        // new one instead of editing it in place.
        String saved = json(new UserMultiRef(1, 6, "Tennis"), new UserMultiRef(2, 6, "Go##Golf"));
        assertEquals(saved, prefs().getString("userMultiString", null));

        first.setText("");
        second.setText("");
        // Resetting first means a null latest toast shows that save showed none.
        ShadowToast.reset();
        screen.findViewById(R.id.save).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // With every field empty nothing is stored, and Bob's entry keeps its last values.
        assertEquals(saved, prefs().getString("userMultiString", null));
    }

    @Test
    public void aSelectionThatComesWithoutAViewStillShowsItsField() {
        store("usersList", Arrays.asList(person(1, "Ann", 1990, 3, 5)));
        UpdateProperties screen = open(1);
        Spinner spinner = screen.findViewById(R.id.spinner);
        // Calls the listener with a null view, as a spinner can; position 5's field must still get
        // its hint.
        screen.onItemSelected(spinner, null, 5, 5);
        assertEquals("Friends names", ((EditText) screen.findViewById(R.id.updateEditText)).getHint().toString());
    }

    /** As Home's details button opens it. */
    private UpdateProperties open(int uid) {
        Intent intent = new Intent(context, UpdateProperties.class).putExtra("uid", uid).putExtra("name", "Bob Smith");
        return Robolectric.buildActivity(UpdateProperties.class, intent).setup().get();
    }

    /** Picks a spinner row as the platform does; Robolectric's setSelection(int) would hand no view. */
    private static void select(UpdateProperties screen, int position) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(position, false);
        // The selection callback is posted to the main looper, so idling delivers it before the
        // caller writes text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(UpdateProperties screen) {
        // Resetting makes the latest toast the one from this click.
        ShadowToast.reset();
        screen.findViewById(R.id.save).performClick();
        assertEquals("Saved!.", ShadowToast.getTextOfLatestToast());
    }

    private List<UserRef> users() {
        // The "[]" default gives an empty list when nothing is stored.
        return new Gson().fromJson(prefs().getString("usersList", "[]"), new TypeToken<List<UserRef>>() {}.getType());
    }

    private static String json(UserMultiRef... entries) {
        // Gson of a list, the form userMultiString is compared in.
        return new Gson().toJson(Arrays.asList(entries));
    }
}
