/*
 * Lets the user edit one stored profile's first name, last name, gender, birth date and photo.
 * onCreate reads the uid extra, loads the whole user list from the JSON string under "usersList"
 * in the "PREFERENCE" shared preferences, and fills the form from the entry whose uid matches.
 * Pressing next copies the form back into that entry, saves the full list again and opens Home for
 * the same uid. Tapping the picture opens a content picker, and the chosen image is downscaled and
 * written as a JPEG into the app's private "OFU" directory.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChangeNameDob extends AppCompatActivity {

    TextView firstName, lastName, dob, gender;
    EditText firstNameValue, lastNameValue;
    DatePicker datePicker;
    ImageView appImage;
    String pictureFilePath;
    Typeface typeface;
    RadioGroup radioGroup;
    RadioButton gender_male, gender_female, gender_other;
    Button next;
    Boolean genderCheck=false, changedPhoto=false;
    Handler handler = new Handler();
    Runnable runnable;
    /**
     * uid selects which entry of usersArrayList is shown and edited; it comes from the intent and
     * defaults to 0.
     */
    int userCount = 0, uid=0; ImageView userPhoto;
    /**
     * Starts empty and is replaced only when a stored list is parsed, so the loops below find
     * nothing if no users are saved.
     */
    List<UserRef> usersArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_name_dob);

        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        dob = findViewById(R.id.dob);
        gender = findViewById(R.id.gender);
        firstNameValue = findViewById(R.id.firstNameValue);
        lastNameValue = findViewById(R.id.lastNameValue);
        datePicker = findViewById(R.id.datePicker);
        appImage = findViewById(R.id.appImage);
        radioGroup = findViewById(R.id.radioGroup);
        gender_male = findViewById(R.id.gender_male);
        gender_female = findViewById(R.id.gender_female);
        gender_other = findViewById(R.id.gender_other);
        next = findViewById(R.id.next);
        usersArrayList = new ArrayList<>();

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
        firstName.setTypeface(typeface);
        lastName.setTypeface(typeface);
        dob.setTypeface(typeface);
        gender.setTypeface(typeface);
        firstNameValue.setTypeface(typeface);
        lastNameValue.setTypeface(typeface);
        gender_male.setTypeface(typeface);
        gender_female.setTypeface(typeface);
        gender_other.setTypeface(typeface);

        uid = getIntent().getIntExtra("uid",0);
        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // "0" is the default when nothing is stored; both it and an empty JSON array skip parsing
        // and leave the list empty.
        String json = pref.getString("usersList", "0");
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type so Gson builds UserRef objects instead of
        // generic maps.
        Type type = new TypeToken<List<UserRef>>() {}.getType();
        if (!json.equals("0") && !json.equals("[]")) {
            usersArrayList = gson.fromJson(json, type);
        }

        // Only the first entry with a matching uid fills the form; if none matches, the fields
        // keep their layout defaults.
        for (UserRef user: usersArrayList)
        {
            if(user.uid==uid)
            {
                firstNameValue.setText(user.first_name);
                lastNameValue.setText(user.last_name);
                ContextWrapper cw = new ContextWrapper(ChangeNameDob.this);
                File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
                // The photo is found by the file name stored on the entry, and the default
                // drawable is shown when that file is absent.
                File myImageFile = new File(directory, user.photo_name);
                if (myImageFile.exists())
                {
                    Picasso.get().load(Uri.fromFile(myImageFile)).into(appImage);
                }
                else {
                    appImage.setImageResource(R.drawable.default_imageview);
                }
                // Any stored gender other than exactly "Male" or "Female" selects the third
                // button.
                if(user.gender.equals("Male"))
                {
                    gender_male.setChecked(true);
                    gender_female.setChecked(false);
                    gender_other.setChecked(false);
                }else if(user.gender.equals("Female"))
                {
                    gender_male.setChecked(false);
                    gender_female.setChecked(true);
                    gender_other.setChecked(false);
                }else
                {
                    gender_male.setChecked(false);
                    gender_female.setChecked(false);
                    gender_other.setChecked(true);
                }
                // dob_month is stored one-based (see the save below); updateDate takes it zero-based.
                datePicker.updateDate(user.dob_year, user.dob_month - 1, user.dob_day);
                break;
            }
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabled while this handler runs and enabled again at its end, on both the error
                // path and the save path.
                next.setEnabled(false);

                // Each name needs at least two characters; an empty or one-letter name only shows
                // the toast and saves nothing.
                if(firstNameValue.getText().toString().length()<=1 || lastNameValue.getText().toString().length()<=1)
                {
                    showToast("Fill name and gender.");
                }else {

                    // The checked button's label becomes the stored gender, so the saved value is
                    // the same text matched against on load.
                    int id = radioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton = findViewById(id);

                    // The matching entry is changed in place; the whole list is then serialised,
                    // so every other user is written back unchanged.
                    for (UserRef user: usersArrayList)
                    {
                        if(user.uid==uid)
                        {
                            user.first_name = firstNameValue.getText().toString();
                            user.last_name = lastNameValue.getText().toString();
                            user.gender = radioButton.getText().toString();
                            user.dob_year = datePicker.getYear();
                            // DatePicker months run from 0 to 11, so one is added before storing.
                            user.dob_month = datePicker.getMonth() + 1;
                            user.dob_day = datePicker.getDayOfMonth();
                            break;
                        }
                    }

                    Gson gson = new Gson();
                    String usersListString = gson.toJson(usersArrayList);
                    // apply() writes to disk in the background; the in-memory preferences already
                    // hold the new list when Home starts.
                    getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("usersList", usersListString).apply();
                    Intent i = new Intent(ChangeNameDob.this, Home.class);
                    i.putExtra("uid", uid);
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // Finishing removes this screen, so going back from Home does not return to
                    // the edit form.
                    finish();
                }

                next.setEnabled(true);

            }
        });

        appImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startForResult.launch("image/*");
            }
        });

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<String> startForResult =
    registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {

                    // A cancelled pick delivers null and changes nothing.
                    if(uri!=null && uri.getPath()!=null) {
                        try {
                            // FileUtils2 turns the content Uri into a file path; a null path
                            // throws, and the catch below logs it and leaves the old photo.
                            String picturePath = FileUtils2.getPath(ChangeNameDob.this, uri);
                            Objects.requireNonNull(picturePath);
                            File image = new File(picturePath);

                            // Decode bitmap with inSampleSize set
                            Bitmap bitmap = decodeBitmap(image, 150, 150);
                            // A file that is no image decodes to null, and the old photo stays.
                            Objects.requireNonNull(bitmap);

                            ContextWrapper cw = new ContextWrapper(ChangeNameDob.this);
                            // getDir returns the app-private "OFU" directory, the same one
                            // onCreate reads photos from.
                            File directory = cw.getDir("OFU", Context.MODE_PRIVATE);

                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            // The name depends only on uid, so a new pick for the same user
                            // overwrites that user's earlier file.
                            String photo_name = "user" + uid + "p.jpg";

                            File myImageFile = new File(directory, photo_name); // Create image file
                            try (FileOutputStream fos = new FileOutputStream(myImageFile)) {
                                // Quality 100 keeps the JPEG close to the downscaled bitmap;
                                // try-with-resources closes the stream even if compress throws.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            }

                            // The preview shows the decoded bitmap directly rather than reloading
                            // the written file.
                            appImage.setImageBitmap(bitmap);

                        } catch (Exception e) {
                            // Failures in resolving, decoding or writing are only logged, and the
                            // user sees no message.
                            e.printStackTrace();
                        }
                    }
                }
            });

    /**
     * Given original width and height of the bitmap, find the biggest inSampleSize
     * so that the loaded bitmap is larger than target width and height
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        // For a 4000 by 3000 image with 150 by 150 targets, the halves are 2000 and 1500, and the
        // loop doubles through 2, 4 and 8 to 16. It stops there because 1500 / 16 = 93 is below
        // 150, so 16 is returned and the decoded image is about 250 by 187.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image no larger than the targets in either dimension keeps a sample size of 1.
        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= targetHeight
                    && (halfWidth / inSampleSize) >= targetWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Load a bitmap with inSampleSize
     */
    private Bitmap decodeBitmap(File file, int targetWidth, int targetHeight) {
        // Here we first get the image width and height.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Targets are clamped to the real size, so a 100 by 80 image gets targets of 100 by 80 and
        // calculateInSampleSize returns 1.
        int width = options.outWidth;
        if (width > targetWidth) {
            width = targetWidth;
        }
        int height = options.outHeight;
        if (height > targetHeight) {
            height = targetHeight;
        }
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // The bounds-only flag must be cleared so the second decode produces a bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
