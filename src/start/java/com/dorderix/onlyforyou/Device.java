package com.dorderix.onlyforyou;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.externalstorage.ExternalStorageProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's part that Robolectric leaves out, for the start and the tests: it creates the
 * content providers of the app's manifest, as Android does before the app runs, and registers the
 * external-storage documents provider (stubs/) that the folder and image pickers hand URIs of.
 */
public class Device {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
        }
        ProviderInfo storage = new ProviderInfo();
        storage.authority = ExternalStorageProvider.AUTHORITY;
        storage.exported = true;
        storage.grantUriPermissions = true;
        storage.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        storage.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(storage);
    }

    /** Saves what the activity's window shows, at 480x800, as a PNG file. */
    public static void picture(Activity activity, File file) throws IOException {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
