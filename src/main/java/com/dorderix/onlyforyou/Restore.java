/*
 * Restores this app's data from a backup directory that the user picks with the system
 * document-tree picker, or skips straight to MainActivity. The selectbackup button runs
 * checkPermissions, which either requests storage permissions or, when both are already held,
 * calls getDirectory; onRequestPermissionsResult also calls getDirectory once the request is
 * granted. The chosen directory arrives in the startForResult callback, which walks its entries on
 * a background thread. Six known JSON files are parsed with Gson into the list fields and saved
 * again as JSON strings in the "PREFERENCE" shared preferences, and photo files are copied into
 * the private "OFU" directory. When every entry is handled, the main thread dismisses the progress
 * dialog, warns if restoreFailed was set, opens Home and finishes this screen.
 */
package com.dorderix.onlyforyou;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class Restore extends AppCompatActivity {
    TextView welcome, olduser, newuser, newuser2;
    Button selectbackup, proceed;
    Typeface typeface;
    int uid = 0;
    /**
     * Created in onCreate and shown when the picker returns; its message counts the handled
     * entries, and it is dismissed on every path out of the callback: no result, a missing
     * directory, or the end of the copy thread.
     */
    private ProgressDialog progressDialog;
    /**
     * Set when a backup file cannot be read or copied, so the user is told the restore is not
     * whole.
     */
    boolean restoreFailed = false;

    /**
     * Each list starts empty and is replaced as a whole by Gson's result when its backup file is
     * read, so a list stays empty if the backup lacks that file or the file is empty.
     */
    List<UserRef> usersArrayList = new ArrayList<>();
    List<UserTextMemoryRef> textMemoryList = new ArrayList<>();
    List<UserPhotoMemoryRef> userPhotoMemoryRefList = new ArrayList<>();
    List<UserPhotoTitleRef> userPhotoTitleRefList = new ArrayList<>();
    List<UserPIDUIDRef> userPIDUIDRefList = new ArrayList<>();
    List<UserMultiRef> userMultiRefList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore);

        // One Typeface is loaded from the app's assets and shared by all four text views and both
        // buttons below.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
        welcome = findViewById(R.id.welcome);
        olduser = findViewById(R.id.olduser);
        newuser = findViewById(R.id.newuser);
        newuser2 = findViewById(R.id.newuser2);


        selectbackup = findViewById(R.id.selectbackup);
        proceed = findViewById(R.id.proceed);

        welcome.setTypeface(typeface);
        olduser.setTypeface(typeface);
        newuser.setTypeface(typeface);
        newuser2.setTypeface(typeface);
        selectbackup.setTypeface(typeface);
        proceed.setTypeface(typeface);

        // Not cancelable, so the user cannot hide the dialog with back or an outside touch while
        // the copy thread is still running.
        progressDialog = new ProgressDialog(Restore.this);
        progressDialog.setCancelable(false);

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the restore and goes to the new-user screen without finishing this screen.
                startActivity(new Intent(Restore.this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        selectbackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });
    }


    /**
     * Collects whichever of the write and read storage permissions is not yet granted and asks for
     * them in one request with code 1, which onRequestPermissionsResult matches. Example: write
     * granted, read not, gives the list [READ_EXTERNAL_STORAGE]; the request is sent and the
     * picker waits for the result callback.
     */
    public void checkPermissions(){
        int permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(permissionRead != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
        }

        // The picker opens here only when both permissions were already held before this call;
        // otherwise it opens from onRequestPermissionsResult.
        if (permissionWrite == PackageManager.PERMISSION_GRANTED && permissionRead == PackageManager.PERMISSION_GRANTED) {
            getDirectory();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Only the first entry of grantResults, which belongs to the first permission placed
            // in the requested array, decides the outcome; an empty array counts as a refusal,
            // which closes this screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getDirectory();
            } else {
                Toast.makeText(this, "You cannot use app without storage access. Try again.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT_TREE lets the user choose a whole directory; the chosen tree Uri comes
     * back through startForResult.
     */
    public void getDirectory() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        i.addCategory(Intent.CATEGORY_DEFAULT);
        startForResult.launch(i);
    }

    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed, before it reaches the started state, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> startForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    progressDialog.setMessage("Saving the data files...");
                    // The dialog is shown before the result is checked, so each early exit below
                    // has to dismiss it again.
                    progressDialog.show();
                    // Picker was cancelled or returned no directory
                    if (result.getData() == null || result.getData().getData() == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    Uri uri = result.getData().getData();
                    // Wraps the tree Uri as a DocumentFile; if it does not exist, the dialog is
                    // dismissed and the user stays on this screen.
                    DocumentFile dir = DocumentFile.fromTreeUri(Restore.this, uri);
                    Log.i("### dir ", "" + dir.toString());
                    if (dir.exists()) {
                        // The files are read and copied off the main thread, so the screen keeps
                        // drawing while a large backup is restored; what the screen shows is
                        // handed back to the main thread.
                        new Thread(() -> {
                            // Each listed entry is matched by its exact name against the known
                            // JSON files; an entry matching none of them and not containing
                            // "p.jpg" is skipped but still counted for the progress message.
                            DocumentFile files[] = dir.listFiles();
                            Log.i("### dir ", "" + files.length);
                            Gson gson = new Gson();
                            FileChannel src = null;
                            FileChannel dest = null;
                            // Counts the entries handled so far, whether matched or not; after the
                            // third entry the dialog reads "Saving the data files...3".
                            int i = 0;
                            for (DocumentFile file : files) {
                                if ((file != null)) {
                                    Log.i("### file ", file.getName());
                                    // users.json becomes a List<UserRef>; Gson's own serialization
                                    // of that list, not the raw file text, is stored under
                                    // "usersList", and its size under "no_of_users".
                                    if ((file.getName().equals("users.json"))) {
                                        String filedata = "";
                                        try {
                                            filedata = getStringFromFile(file.getUri());
                                            // A file with no content leaves both the list field
                                            // and the stored preference values unchanged.
                                            if (!filedata.equalsIgnoreCase("")) {
                                                Type type = new TypeToken<List<UserRef>>() {
                                                }.getType();
                                                // A file whose whole content is the JSON literal
                                                // null makes fromJson return null, so the size call
                                                // below throws, the exception is caught, and
                                                // restoreFailed is set.
                                                usersArrayList = gson.fromJson(filedata, type);
                                                String jsonList = gson.toJson(usersArrayList);
                                                // apply() saves asynchronously, so the loop does not
                                                // wait for disk writes; both values go to the same
                                                // "PREFERENCE" file.
                                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("usersList", jsonList).apply();
                                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("no_of_users", usersArrayList.size()).apply();
                                            }
                                        } catch (Exception e) {
                                            // Gson's error for a file that is no list of this type is
                                            // unchecked, so it is caught here as well.
                                            e.printStackTrace();
                                            restoreFailed = true;
                                        }
                                    } else if ((file.getName().equals("texts.json"))) {
                                        String filedata = "";
                                        try {
                                            filedata = getStringFromFile(file.getUri());
                                            if (!filedata.equalsIgnoreCase("")) {
                                                Type type = new TypeToken<List<UserTextMemoryRef>>() {
                                                }.getType();
                                                textMemoryList = gson.fromJson(filedata, type);
                                                String jsonList = gson.toJson(textMemoryList);
                                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", jsonList).apply();
                                            }
                                        } catch (Exception e) {
                                            // Gson's error for a file that is no list of this type is
                                            // unchecked, so it is caught here as well.
                                            e.printStackTrace();
                                            restoreFailed = true;
                                        }
                                    } else if ((file.getName().equals("photos.json"))) {
                                        String filedata = "";
                                        try {
                                            filedata = getStringFromFile(file.getUri());
                                            if (!filedata.equalsIgnoreCase("")) {
                                                // Parsed as UserPhotoMemoryRef items; an error
                                                // during parsing leaves the previous list and
                                                // preference value as they were.
                                                Type type = new TypeToken<List<UserPhotoMemoryRef>>() {
                                                }.getType();
                                                userPhotoMemoryRefList = gson.fromJson(filedata, type);
                                                String jsonList = gson.toJson(userPhotoMemoryRefList);
                                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", jsonList).apply();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            restoreFailed = true;
                                        }
                                    } else if ((file.getName().equals("titles.json"))) {
                                        String filedata = "";
                                        try {
                                            filedata = getStringFromFile(file.getUri());
                                            if (!filedata.equalsIgnoreCase("")) {
                                                // Parsed as UserPhotoTitleRef items and stored
                                                // separately from the photo list above.
                                                Type type = new TypeToken<List<UserPhotoTitleRef>>() {
                                                }.getType();
                                                userPhotoTitleRefList = gson.fromJson(filedata, type);
                                                String jsonList = gson.toJson(userPhotoTitleRefList);
                                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", jsonList).apply();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            restoreFailed = true;
                                        }
                                    } else if ((file.getName().equals("uidpid.json"))) {
                                        String filedata = "";
                                        try {
                                            filedata = getStringFromFile(file.getUri());
                                            if (!filedata.equalsIgnoreCase("")) {
                                                Type type = new TypeToken<List<UserPIDUIDRef>>() {
                                                }.getType();
                                                // Parsed as UserPIDUIDRef items; the stored JSON is
                                                // Gson's re-serialization of them.
                                                userPIDUIDRefList = gson.fromJson(filedata, type);
                                                String jsonList = gson.toJson(userPIDUIDRefList);
                                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", jsonList).apply();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            restoreFailed = true;
                                        }
                                    } else if ((file.getName().equals("multi.json"))) {
                                        String filedata = "";
                                        try {
                                            filedata = getStringFromFile(file.getUri());
                                            if (!filedata.equalsIgnoreCase("")) {
                                                Type type = new TypeToken<List<UserMultiRef>>() {
                                                }.getType();
                                                // Parsed as UserMultiRef items; the stored JSON is
                                                // Gson's re-serialization of them.
                                                userMultiRefList = gson.fromJson(filedata, type);
                                                String jsonList = gson.toJson(userMultiRefList);
                                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("userMultiString", jsonList).apply();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            restoreFailed = true;
                                        }
                                    } else if (file.getName().contains("p.jpg")) {
                                        // Photo files are copied into the app's private "OFU" directory
                                        ContextWrapper cw = new ContextWrapper(Restore.this);
                                        // getDir creates the private directory if it does not
                                        // exist yet and returns it.
                                        File simpleDir = cw.getDir("OFU",
                                                Context.MODE_PRIVATE);
                                        File photoFile = new File(simpleDir, file.getName());
                                        // A failure to create the empty target file is only
                                        // logged; whether the copy can go ahead is then decided by
                                        // the FileOutputStream below.
                                        if (!photoFile.exists()) {
                                            try {
                                                photoFile.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        try {

                                            src = new FileInputStream(FileUtils2.getPath(Restore.this, file.getUri())).getChannel();
                                            // Opening a FileOutputStream truncates the file, so a
                                            // photo already present under the same name is
                                            // replaced by the backup copy.
                                            dest = new FileOutputStream(photoFile).getChannel();
                                            // Copies src.size() bytes from the backup file into
                                            // the target channel, writing from position 0.
                                            dest.transferFrom(src, 0, src.size());
                                        } catch (Exception e) {
                                            // Also an unresolved path, which FileInputStream refuses
                                            // with a NullPointerException.
                                            e.printStackTrace();
                                            restoreFailed = true;
                                        } finally {
                                            // Both channels are closed after each photo; an error
                                            // while closing is only logged and does not set
                                            // restoreFailed.
                                            try {
                                                if (src != null) src.close();
                                                if (dest != null) dest.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                }
                                // done holds an effectively final copy of the count for the
                                // lambda, because the dialog may only be touched on the main
                                // thread.
                                final int done = i + 1;
                                runOnUiThread(() -> progressDialog.setMessage("Saving the data files..." + done));
                                i++;
                            }
                            // Runs once, after every entry has been handled; Home is opened even
                            // when some files failed, with the toast telling the user that the
                            // restore is incomplete.
                            runOnUiThread(() -> {
                                progressDialog.dismiss();
                                if (restoreFailed) {
                                    Toast.makeText(Restore.this, "Some backup files could not be restored.", Toast.LENGTH_LONG).show();
                                }
                                startActivity(new Intent(Restore.this, Home.class));
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                // Finishing here keeps back navigation from Home from returning to
                                // the restore screen.
                                Restore.this.finish();
                            });
                        }).start();

                    } else {
                        progressDialog.dismiss();
                    }
                }


    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LogoPage with CLEAR_TOP and an "EXIT" extra; the key event is still passed to
        // super, so the default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Restore.this, LogoPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads a whole backup file as text: FileUtils2.getPath turns the Uri into a file path, the
     * byte array is sized by available() and filled with a single read, and the bytes are decoded
     * with the platform default charset. An empty file yields "", which the callers skip, and any
     * exception from opening or reading goes to the caller's catch.
     */
    public String getStringFromFile(Uri uri)
            throws IOException {

        byte b[];
        try (FileInputStream fin = new FileInputStream(FileUtils2.getPath(this,uri))) {
            b = new byte[fin.available()];
            fin.read(b);
        }
        return new String(b);
    }
}
