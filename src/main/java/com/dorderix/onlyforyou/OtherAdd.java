/*
 * Lets the user create a new person entry from a typed name and a photo picked from the gallery,
 * stored in the shared preferences file "PREFERENCE". Tapping the photo first checks storage
 * permissions, then opens the picker. The picker callback shrinks the image, writes it as a JPEG
 * into the private "OFU" directory and sets changedPhoto. Next accepts the entry only once both a
 * name and a photo are in place. It then appends a UserRef to the JSON list, stores the new count
 * and opens OtherHome with the new uid.
 */
package com.dorderix.onlyforyou;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OtherAdd extends AppCompatActivity {

    TextView userText, groupName, photo, photoText;
    EditText groupNameValue;
    ImageView userPhoto, appImage;
    Button next;
    Typeface typeface;

    /**
     * Becomes true only after a picked image has been decoded, written to disk and shown; the Next
     * handler refuses to save until then.
     */
    Boolean changedPhoto = false;
    List<UserRef> usersList;
    String usersListString;
    /**
     * One more than the stored "no_of_users" count, and used both as the record's uid and in its
     * photo file name so the two match; a count of 3 gives uid 4 and "user4p.jpg".
     */
    int nextUid;
    String pictureFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_main);

        userText = findViewById(R.id.userText);
        groupName = findViewById(R.id.groupName);
        photo = findViewById(R.id.photo);
        photoText = findViewById(R.id.photoText);
        groupNameValue = findViewById(R.id.groupNameValue);
        userPhoto = findViewById(R.id.userPhoto);
        appImage = findViewById(R.id.appImage);
        next = findViewById(R.id.next);

        usersList = new ArrayList<UserRef>();
        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // "0" is the default when nothing is stored yet; for it and for an empty JSON array "[]",
        // the fresh empty ArrayList is kept so that add() works on it.
        usersListString = preferences.getString("usersList", "0");
        Gson gson = new Gson();
        Type type = new TypeToken<List<UserRef>>(){}.getType();
        if(!usersListString.equals("0") && !usersListString.equals("[]")){usersList = gson.fromJson(usersListString, type);}

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
        userText.setTypeface(typeface);
        groupName.setTypeface(typeface);
        photo.setTypeface(typeface);
        photoText.setTypeface(typeface);
        groupNameValue.setTypeface(typeface);

        nextUid = (preferences.getInt("no_of_users", 0) + 1);

        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only through the permission check, either at once or after the
                // user grants access.
                checkPermissions();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for the length of the click so a quick second tap cannot add the entry
                // twice; it is enabled again at the end, even after finish().
                next.setEnabled(false);
                // A name needs at least two characters, so "A" is rejected with a toast.
                if(groupNameValue.getText().toString().length() > 1){
                    if(changedPhoto){
                        // The photo name is built as the picker built it, so the record points at
                        // the file already written for this uid.
                        usersList.add(new UserRef(groupNameValue.getText().toString(), "", "user" + nextUid + "p.jpg", "", "", "", "", "", 0, 0, 0, nextUid, "O"));
                        // Saves nextUid as the new count, so the next add on this screen gets
                        // nextUid + 1.
                        preferences.edit().putInt("no_of_users", nextUid).apply();
                        String usersListString = new Gson().toJson(usersList);
                        preferences.edit().putString("usersList", usersListString).apply();

                        Intent intent = new Intent(OtherAdd.this, OtherHome.class);
                        intent.putExtra("uid", nextUid);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        // Finishing removes this screen, so Back from OtherHome does not return to
                        // the form.
                        finish();
                    } else {
                        showToast("Add a photo.");
                    }
                } else {
                    showToast("Fill name.");
                }
                next.setEnabled(true);
            }
        });

    }

    private void showToast(String s){ Toast.makeText(OtherAdd.this, s, Toast.LENGTH_SHORT).show(); }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts.
     * GetContent hands back a content Uri, or null if the user backs out; a null Uri makes
     * getPath() throw, and the catch leaves the state unchanged.
     */
    ActivityResultLauncher<String> startForResult = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    try{
                        if(uri.getPath() != null){
                            // If FileUtils2.getPath gives null, requireNonNull throws and the
                            // catch skips the rest, so changedPhoto stays false.
                            @Nullable String pathUri = FileUtils2.getPath(OtherAdd.this, uri);
                            File file = new File(Objects.requireNonNull(pathUri));
                            // Scaled down on decode toward about 150 by 150 pixels, so only a
                            // small bitmap is held and saved.
                            Bitmap bitmap = decodeBitmap(file, 150, 150);
                            // A file that is no image decodes to null and is not saved.
                            Objects.requireNonNull(bitmap);

                            ContextWrapper cw = new ContextWrapper(OtherAdd.this);
                            File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
                            if(!directory.exists()){ directory.mkdirs(); }
                            String name = "user" + nextUid + "p.jpg";
                            File mypath = new File(directory, name);
                            // Try-with-resources closes the stream even if compress throws;
                            // picking again overwrites the same file for this uid.
                            try (OutputStream fout = new FileOutputStream(mypath)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                                fout.flush();
                            }

                            userPhoto.setImageBitmap(bitmap);
                            // Set last, so a failure at any earlier step keeps Next blocked.
                            changedPhoto = true;
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            });

    public void getGallery(){ startForResult.launch("image/*"); }

    /**
     * Asks for any of the two storage permissions not yet granted, under request code 1. The
     * gallery opens here only when both are already granted; otherwise onRequestPermissionsResult
     * opens it.
     */
    public void checkPermissions(){
        int permissionWrite = ContextCompat.checkSelfPermission(OtherAdd.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(OtherAdd.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionWrite != PackageManager.PERMISSION_GRANTED){ listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE); }
        if (permissionRead != PackageManager.PERMISSION_GRANTED){ listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE); }
        if (!listPermissionsNeeded.isEmpty())
            ActivityCompat.requestPermissions(OtherAdd.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),1);
        if(permissionWrite == PackageManager.PERMISSION_GRANTED && permissionRead == PackageManager.PERMISSION_GRANTED) {
            getGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1){
            // Decides on grantResults[0] alone; a denial shows a long toast and closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getGallery();
            } else {
                Toast.makeText(OtherAdd.this, "You cannot use app without storage access. Try again.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Handles a result that arrives through the older onActivityResult route with the same steps
     * as the picker callback, and only for RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            Uri originUri = data.getData();

            try{
                if(originUri.getPath() != null){
                    @Nullable String pathUri = FileUtils2.getPath(OtherAdd.this, originUri);
                    File file = new File(Objects.requireNonNull(pathUri));
                    Bitmap bitmap = decodeBitmap(file, 150, 150);
                    Objects.requireNonNull(bitmap);

                    ContextWrapper cw = new ContextWrapper(OtherAdd.this);
                    File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
                    if(!directory.exists()){ directory.mkdirs(); }
                    String name = "user" + nextUid + "p.jpg";
                    File mypath = new File(directory, name);
                    try (OutputStream fout = new FileOutputStream(mypath)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        fout.flush();
                    }

                    userPhoto.setImageBitmap(bitmap);
                    changedPhoto = true;
                }
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Finds the largest power of two by which both halved sides still stay at or above the target.
     * For a 1000x800 image and 150x150: halves 500x400 give 1→2 (500, 400), 2→4 (250, 200), then
     * 125 < 150 stops at 4, for a 250x200 decode. An image already within 150x150 gets 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                      int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, fills only outWidth and outHeight
     * without allocating pixels; the second decodes with the computed inSampleSize. It returns
     * null when the file cannot be decoded as an image.
     */
    private Bitmap decodeBitmap(File file ,int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(),options);
        options.inSampleSize= calculateInSampleSize(options, reqWidth,reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
