package com.dorderix.onlyforyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the device started, the app's PREFERENCE file, pictures to pick. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    Context context;

    @Before
    public void startDevice() throws Exception {
        Device.start();
        context = RuntimeEnvironment.getApplication();
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
    }

    /** Stores a list (or anything) as the app does: Gson JSON under the key. */
    void store(String key, Object value) {
        prefs().edit().putString(key, new Gson().toJson(value)).commit();
    }

    /** A "U" person with the given uid, first name and birth date, stored with no_of_users. */
    static UserRef person(int uid, String firstName, int year, int month, int day) {
        return new UserRef(firstName, "Smith", "user" + uid + "p.jpg", "Female", "", "", "", "", year, month, day, uid, "U");
    }

    File ofu() {
        return context.getDir("OFU", Context.MODE_PRIVATE);
    }

    /** A JPEG on external storage, and the document URI an image picker hands back for it. */
    static Uri picture(String relativePath, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + relativePath);
    }

    static Uri picture(String relativePath) throws Exception {
        return picture(relativePath, Color.RED);
    }

    /** A picture on a removable card, as a picker hands it back: the app finds no file path for it. */
    static Uri onACard(String relativePath) {
        return DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "1234-5678:" + relativePath);
    }

    /** Counts the rows an adapter announces as inserted. */
    static int[] insertions(RecyclerView.Adapter<?> adapter) {
        int[] inserted = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        return inserted;
    }

    /** Starts the activity the way the app's last startActivity asked, from the given one. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
