/*
 * Checks the splash screen's timed texts and where it goes after three seconds, which depends on
 * the stored user count and on the type, uid and EXIT extras. It also checks that building the
 * splash twice still leaves one backup job in WorkManager.
 */
package com.dorderix.onlyforyou;

import android.content.Intent;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash, where it goes after 3 s, and the daily backup it schedules. */
public class LogoPageTest extends AppTest {

    @Test
    public void splashShowsTextsThenOpensRestoreAndSchedulesTheBackupOnce() throws Exception {
        LogoPage logo = Robolectric.buildActivity(LogoPage.class).setup().get();
        TextView text = logo.findViewById(R.id.profileValue);
        // The text changes at one and two seconds, and nothing is started before the third second.
        idle(Duration.ofSeconds(1));
        assertEquals("Just For You", text.getText().toString());
        idle(Duration.ofSeconds(1));
        assertEquals("Only For You", text.getText().toString());
        assertNull(shadowOf(logo).getNextStartedActivity());
        idle(Duration.ofSeconds(1));
        // With no users stored, the splash goes to Restore.
        follow(logo, Restore.class);

        // A second splash must not add another job, so the tag still matches exactly one.
        Robolectric.buildActivity(LogoPage.class).setup();
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag("Notify").get();
        assertEquals(1, work.size());
        // WorkManager tags each request with its worker's class name, so this shows the job runs
        // BackupWorker.
        assertTrue(work.get(0).getTags().contains(BackupWorker.class.getName()));
    }

    @Test
    public void opensHomeWithUsersAndFollowsTheTypeAndExitExtras() {
        prefs().edit().putInt("no_of_users", 2).commit();
        // With users stored and no extras, the splash opens Home with uid 0.
        Intent home = after3s(new Intent());
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("uid", -1));

        assertEquals(PastMemory.class.getName(), after3s(new Intent().putExtra("type", "past")).getComponent().getClassName());

        Intent other = after3s(new Intent().putExtra("type", "memory").putExtra("uid", 4));
        assertEquals(Home.class.getName(), other.getComponent().getClassName());
        assertEquals(4, other.getIntExtra("uid", -1));

        // EXIT makes the splash finish after the wait without starting anything.
        LogoPage exit = Robolectric.buildActivity(LogoPage.class, new Intent().putExtra("EXIT", true)).setup().get();
        threeSeconds();
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    /** Each step posts the next one a second after it runs, so the clock moves a second at a time. */
    private static void threeSeconds() {
        for (int i = 0; i < 3; i++) {
            idle(Duration.ofSeconds(1));
        }
    }

    private Intent after3s(Intent extras) {
        // The extras intent gets the splash as its component before it is used to launch it.
        LogoPage logo = Robolectric.buildActivity(LogoPage.class, extras.setClass(context, LogoPage.class)).setup().get();
        threeSeconds();
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
