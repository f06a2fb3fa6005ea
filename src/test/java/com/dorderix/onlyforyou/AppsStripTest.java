/*
 * Checks Home's strip of other apps in two cases. When the apps server can be reached, the strip's
 * adapter must hold three entries in the order the server lists them. Tapping the third entry's
 * image must then start a VIEW intent for that app's store page. When the JVM trust store is
 * swapped so that the server's certificate is not trusted, the strip and its heading must both end
 * up GONE.
 */
package com.dorderix.onlyforyou;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.dorderix.onlyforyou.HomeTest.await;
import static com.dorderix.onlyforyou.HomeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home's "Our apps" strip (J18), served by the apps server stand-in. */
public class AppsStripTest extends AppTest {

    /**
     * Stores a single "U" person as the Gson usersList before building Home, so the screen has
     * someone to show; no uid extra is passed.
     */
    Home home() {
        store("usersList", Arrays.asList(person(1, "Alice", 1990, 3, 5)));
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void stripListsTheOtherAppsAndOpensTheirStoreLink() throws Exception {
        Home home = home();
        RecyclerView apps = home.findViewById(R.id.appsView);
        // The strip is filled from a network response, so its adapter appears only later and await
        // polls for it. idle(ZERO) then runs the pending main-looper work so that rows exist
        // before getChildAt reads them.
        await(() -> apps.getAdapter() != null);
        idle(java.time.Duration.ZERO);

        assertEquals(3, apps.getAdapter().getItemCount());
        assertEquals("Quiet Notes", text(apps.getChildAt(0), R.id.appName));
        assertEquals("Daily Steps", text(apps.getChildAt(1), R.id.appName));
        assertEquals("Tide Table", text(apps.getChildAt(2), R.id.appName));
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.text_apps).getVisibility());

        apps.getChildAt(2).findViewById(R.id.appImage).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tidetable", store.getDataString());
    }

    @Test
    public void stripIsHiddenWhenTheServerCannotBeReached() throws Exception {
        // A device that does not trust the server's certificate cannot reach it.
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        // Pointing the trust store at the JDK's default cacerts replaces whatever store the run
        // was given, so the TLS handshake to the server fails. The finally block puts the earlier
        // value back for the tests that follow.
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
        try {
            Home home = home();
            await(() -> home.findViewById(R.id.text_apps).getVisibility() == View.GONE);
            assertEquals(View.GONE, home.findViewById(R.id.appsView).getVisibility());
        } finally {
            System.setProperty("javax.net.ssl.trustStore", trustStore);
        }
    }
}
