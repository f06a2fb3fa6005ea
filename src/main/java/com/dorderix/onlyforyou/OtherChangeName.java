/*
 * Edits an existing person entry chosen by the "uid" intent extra. It loads the JSON user list
 * from "PREFERENCE", fills the name field and shows the stored photo for the matching record.
 * Picking a new image overwrites that record's photo file at once. The name change is written only
 * when Next is pressed, after which Home opens with the same uid.
 */
package com.dorderix.onlyforyou;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OtherChangeName extends AppCompatActivity {

    TextView groupName;
    EditText groupNameValue;
    ImageView appImage;
    ImageView userPhoto;
    Button next;
    Typeface typeface;

    Boolean changedPhoto = false;
    Boolean genderCheck = false;
    Runnable runnable;
    Handler handler = new Handler();
    /**
     * Filled from the "uid" extra, with 0 when the extra is absent; it picks both the record to
     * edit and the photo file to overwrite.
     */
    int uid = 0;
    List<UserRef> usersArrayList;
    String pictureFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_change);

        groupName = findViewById(R.id.groupName);
        groupNameValue = findViewById(R.id.groupNameValue);
        appImage = findViewById(R.id.appImage);
        next = findViewById(R.id.next);

        usersArrayList = new ArrayList<UserRef>();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
        groupName.setTypeface(typeface);
        groupNameValue.setTypeface(typeface);

        uid = getIntent().getIntExtra("uid",0);
        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        String usersListString = preferences.getString("usersList", "0");
        Gson gson = new Gson();
        Type type = new TypeToken<List<UserRef>>(){}.getType();
        // Same sentinels as when adding: for "0" or "[]" the list stays empty, the loop below
        // finds nothing and the form starts blank.
        if(!usersListString.equals("0") && !usersListString.equals("[]")){usersArrayList = gson.fromJson(usersListString, type);}

        // Stops at the first record with this uid; with no match the name stays empty and the
        // image keeps its layout default.
        for(UserRef x : usersArrayList){
            if(x.uid == uid){
                groupNameValue.setText(x.first_name);
                ContextWrapper cw = new ContextWrapper(OtherChangeName.this);
                File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
                File file = new File(directory, x.photo_name);
                // Picasso loads the saved file; if it is gone, the default drawable is shown
                // instead.
                if(file.exists()){Picasso.get().load(Uri.fromFile(file)).into(appImage);}else{appImage.setImageResource(R.drawable.default_imageview);}
                break;
            }
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next.setEnabled(false);
                // Same two-character minimum as when adding.
                if(groupNameValue.getText().toString().length() > 1){
                    // Only the name is changed here; a new photo was already written to disk when
                    // it was picked.
                    for(UserRef x : usersArrayList){ if(x.uid == uid){ x.first_name = groupNameValue.getText().toString(); break; } }
                    String usersListString = new Gson().toJson(usersArrayList);
                    preferences.edit().putString("usersList", usersListString).apply();

                    // Opens Home rather than OtherHome, passing the uid along.
                    Intent intent = new Intent(OtherChangeName.this, Home.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                } else {
                    showToast("Fill name.");
                }
                next.setEnabled(true);
            }
        });

        appImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker directly, with no storage permission check on this screen.
                startForResult.launch("image/*");
            }
        });
    }

    private void showToast(String s){ Toast.makeText(OtherChangeName.this, s, Toast.LENGTH_SHORT).show(); }

    /**
     * A field initializer, so it is registered before the activity starts; a null Uri from a
     * cancelled pick throws on getPath() and the catch leaves the old photo as it was.
     */
    ActivityResultLauncher<String> startForResult = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            try{
                if(uri.getPath() != null){
                    @Nullable String pathUri = FileUtils2.getPath(OtherChangeName.this, uri);

                    File file = new File(Objects.requireNonNull(pathUri));
                    Bitmap bitmap = decodeBitmap(file, 150, 150);
                    // A file that is no image decodes to null, and the old photo stays.
                    Objects.requireNonNull(bitmap);

                    ContextWrapper cw = new ContextWrapper(OtherChangeName.this);
                    File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
                    if(!directory.exists()){ directory.mkdirs(); }
                    // The same "user<uid>p.jpg" name that new entries get when they are added, so
                    // the photo is replaced in place.
                    String name = "user" + uid + "p.jpg";
                    File mypath = new File(directory, name);
                    try (OutputStream fout = new FileOutputStream(mypath)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                        fout.flush();
                    }
                    appImage.setImageBitmap(bitmap);
                }
            }catch (Exception e){e.printStackTrace();}
        }
    });

    /**
     * Same halving search as when adding: 1000x800 with a 150x150 target gives 4, a 250x200
     * decode.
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

    private Bitmap decodeBitmap(File file ,int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(),options);
        // Caps each target at the image's own side. For 100x400 the targets become 100x150; the
        // halved width 50 is below 100, so the loop never runs and the factor stays 1.
        int req_width = options.outWidth < reqWidth ? options.outWidth : reqWidth;
        int req_height = options.outHeight < reqHeight ? options.outHeight : reqHeight;
        options.inSampleSize= calculateInSampleSize(options, req_width, req_height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
