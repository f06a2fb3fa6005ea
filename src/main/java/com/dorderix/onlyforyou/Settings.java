/*
 * Shows the settings screen for one user. It reads the stored user list from shared preferences to
 * label the screen, then wires buttons that edit that user, delete that user's data, reset the
 * whole app, open help or the store page, and back up data. Each list the app keeps is stored as a
 * Gson JSON string under its own key in the "PREFERENCE" preferences, where "0" or "[]" means no
 * data. loadLists must run before deleting or backing up, because onCreate decodes only the user
 * list. Deleting rewrites the lists and removes photo files from the private "OFU" directory,
 * while backup writes each list as a JSON file and copies the photos into an OnlyForYou folder on
 * external storage.
 */
package com.dorderix.onlyforyou;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the decoded lists as fields so the click handlers, loadLists and delUserData all work on
 * one copy; delUserData edits these lists in place.
 */
public class Settings extends AppCompatActivity {

    CardView cardView,cardView2;

    TextView settings,del_user,del_all,backupNow,editNameDob, userName,appLevel,backup,help,feedback,tip,tips;
    Typeface typeface;

    /**
     * Id of the user this screen is for, taken from the launching intent's "uid" extra (0 when
     * absent) and passed on to the edit screens and to Home.
     */
    int uid =0;
    /**
     * Filled in onCreate from the "usersList" preference; it stays empty when the stored value is
     * the "0" or "[]" sentinel.
     */
    List<UserRef> usersArrayList = new ArrayList<>();

    /**
     * Stays empty until loadLists decodes "memoryList"; the delete and backup handlers call
     * loadLists before reading it.
     */
    List<UserTextMemoryRef> textMemoryList = new ArrayList<>();

    /**
     * The photoName of each entry may hold several file names joined by "##", which deletePhotos
     * and the backup loop split apart.
     */
    List<UserPhotoMemoryRef> userPhotoMemoryRefList = new ArrayList<>();
    List<UserPhotoTitleRef> userPhotoTitleRefList = new ArrayList<>();
    /**
     * Maps post ids (pid) to owner ids (uid); delUserData keeps titles, photo posts and text posts
     * only while their pid still appears here.
     */
    List<UserPIDUIDRef> userPIDUIDRefList = new ArrayList<>();
    List<UserMultiRef> userMultiRefList = new ArrayList<>();




    AdView adView;

    FrameLayout adContainerView;

    /**
     * Raw JSON strings as read from preferences by loadLists, used only until they are decoded.
     */
    String  usersListString,memoryListString,photoListString,

            photoTitleString,uidpidString,userMultiString;

    /**
     * Either "U" or "O", set from the matching user's type in onCreate; "O" changes the edit label
     * and sends the edit button to OtherChangeName instead of ChangeNameDob.
     */
    String typeValue  ="U";

    /**
     * Set by the load callback in onCreate; it stays null until an ad arrives or after a load
     * failure, and the back key shows it only when it is non-null.
     */
    InterstitialAd mInterstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        // load first Interstitial
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load runs asynchronously and the activity does not wait for it, so the ad may still
        // be missing when the user presses back.
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest,

                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });



        adContainerView = findViewById(R.id.ad_view_container);

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });

        // This font from the app's assets is applied to every labelled view found below.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");

        settings = findViewById(R.id.settings);
        cardView = findViewById(R.id.cardView);
        editNameDob = findViewById(R.id.editNameDob);
        backup = findViewById(R.id.backup);
        help = findViewById(R.id.help);
        feedback = findViewById(R.id.feedback);
        backupNow = findViewById(R.id.backupNow);
        del_user = findViewById(R.id.del_user);
        del_all = findViewById(R.id.del_all);
        userName = findViewById(R.id.userName);
        appLevel = findViewById(R.id.appLevel);

        cardView2 = findViewById(R.id.cardView2);

        tip = findViewById(R.id.tip);
        tips = findViewById(R.id.tips);


        settings.setTypeface(typeface);
        editNameDob.setTypeface(typeface);
        backup.setTypeface(typeface);
        help.setTypeface(typeface);
        feedback.setTypeface(typeface);
        backupNow.setTypeface(typeface);
        del_user.setTypeface(typeface);
        del_all.setTypeface(typeface);
        userName.setTypeface(typeface);
        appLevel.setTypeface(typeface);

        tip.setTypeface(typeface);
        tips.setTypeface(typeface);

        // Html.fromHtml turns the <b> and <br> tags into bold text and line breaks inside the
        // TextView.
        tip.setText(Html.fromHtml("<b>How to select multiple photos?</b><br>It varies from phone to phone. " +
                "Try selecting photos from your Gallery app or from internal storage. Some phones allow only single photo" +
                " selection from Recent and Gallery app. Try from internal storage as a last option." +
                "<br><br><b>How many photos can be uploaded at once?</b><br>There is no limit but it is better to keep the range from 5-10 photos at once."));



        uid = getIntent().getIntExtra("uid",0);


        usersListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("usersList", "0");

        Gson gson = new Gson();

        Type usersListType = new TypeToken<List<UserRef>>() {}.getType();

        // The preference default "0" and an empty JSON array both mean no users, so decoding is
        // skipped and the empty list stays in place.
        if (!usersListString.equals("0") && !usersListString.equals("[]")) {

            usersArrayList = gson.fromJson(usersListString, usersListType);

        }

        // Stops at the first user whose uid matches; if none matches, the name stays unset and
        // typeValue keeps "U".
        for(UserRef userRef : usersArrayList){

            if(userRef.uid ==uid) {

                userName.setText(userRef.first_name + " " + userRef.last_name);

                if(userRef.type.equals("O")){

                    typeValue = "O";
                    editNameDob.setText("Change Photo and Name.");

                }

                break;
            }
        }

        del_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

                String message ="";

               // If no user matches uid, the message stays empty and the dialog shows only its
               // title and buttons.
               for(UserRef user : usersArrayList){

                   if(user.uid == uid){
                       message = "Do you want to delete the data of "+user.first_name+" "+user.last_name+"?";

                       break;
                   }

               }

                builder.setTitle("Deletion Confirmation");
                builder.setMessage(message);


                // add a button
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // delUserData filters and saves every list, so without this reload the
                        // lists not read in onCreate would be empty and would be written back as
                        // "[]" over the stored data.
                        loadLists();

                        Toast.makeText(Settings.this,"Deleting the data.",Toast.LENGTH_SHORT).show();

                        delUserData(uid);


                        // After deletion the app restarts from LogoPage, and finish removes this
                        // screen because its user no longer exists.
                        Intent i = new Intent(Settings.this,LogoPage.class);

                        startActivity(i);
                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                        finish();

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        del_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);

                builder.setTitle("Deletion Confirmation");
                builder.setMessage("Do you want to delete all the data and reset the app?");


                // add a button
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        loadLists();

                        Toast.makeText(Settings.this,"Deleting the data.",Toast.LENGTH_SHORT).show();

                        // Each photo post's "##"-joined files are deleted from the OFU directory
                        // here, before the preference keys that name them are reset.
                        for(UserPhotoMemoryRef userPhotoMemoryRef : userPhotoMemoryRefList){
                            deletePhotos(userPhotoMemoryRef.photoName);
                        }

                        // Every person's profile photo goes as well.
                        for(UserRef userRef : usersArrayList){
                            deletePhotos(userRef.photo_name);
                        }


                        // Writing "0" resets each key to the same sentinel the loaders treat as no
                        // data, so later reads start from empty lists.
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("usersList", "0").apply();

                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", "0").apply();

                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", "0").apply();

                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", "0").apply();

                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", "0").apply();

                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("userMultiString", "0").apply();


                        // The user count goes back to 0 along with the lists.
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("no_of_users", 0).apply();

                        Intent i = new Intent(Settings.this,LogoPage.class);

                        startActivity(i);
                        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                        finish();

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                // create and show the alert dialog
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Settings.this,Features.class);

                startActivity(i);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String packageName = getPackageName(); // this context
                // Opens the store listing for this app's own package name in whatever app handles
                // the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        editNameDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i;

                if(typeValue.equals("U")){

                    i = new Intent(Settings.this, ChangeNameDob.class);
                }else{

                    i = new Intent(Settings.this, OtherChangeName.class);
                }
                // The uid extra tells either edit screen which stored user to change.
                i.putExtra("uid", uid);
                startActivity(i);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            }
        });

        backupNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(Settings.this,"Backup started.",Toast.LENGTH_SHORT).show();

                // Refreshes every list from preferences so the backup covers the stored data, not
                // only the user list read in onCreate.
                loadLists();

                Gson gson = new Gson();
                String json;
                boolean saved = true;

                // Gson turns an empty list into "[]", which passes this check, so each of the six
                // files is written even when its list is empty.
                json = gson.toJson(usersArrayList);

                if(json !=null && !json.equalsIgnoreCase("")) {
                    // The &= operator does not short-circuit, so saveFile runs every time; one
                    // failed file turns saved to false while the later files are still attempted.
                    saved &= saveFile("users.json", json);
                }

                json = gson.toJson(textMemoryList);

                if(json !=null && !json.equalsIgnoreCase("")) {
                    saved &= saveFile("texts.json", json);
                }
                json = gson.toJson(userPhotoMemoryRefList);

                if(json !=null && !json.equalsIgnoreCase("")) {
                    saved &= saveFile("photos.json", json);
                }

                json = gson.toJson(userPhotoTitleRefList);

                if(json !=null && !json.equalsIgnoreCase("")) {
                    saved &= saveFile("titles.json", json);
                }

                json = gson.toJson(userPIDUIDRefList);

                if(json !=null && !json.equalsIgnoreCase("")) {
                    saved &= saveFile("uidpid.json", json);
                }

                json = gson.toJson(userMultiRefList);

                if(json !=null && !json.equalsIgnoreCase("")) {
                    saved &= saveFile("multi.json", json);
                }


                // This reports the JSON files only; the photo copies below get their own toast.
                Toast.makeText(Settings.this,saved ? "Data Backup has completed." : "Data Backup has failed.",Toast.LENGTH_SHORT).show();



                // The photos are copied into the same OnlyForYou folder on external storage that
                // saveFile above creates when it is missing.
                ContextWrapper cw = new ContextWrapper(Settings.this);

                FileChannel inChannel = null;
                FileChannel outChannel = null;
                File dir;
                boolean photosSaved = true;

                for(UserPhotoMemoryRef userPhotoMemoryRef : userPhotoMemoryRefList){

                    // Example: a post whose photoName is "a.jpg##b.jpg" copies a.jpg and then
                    // b.jpg, keeping the same names.
                    String photosArray[] = userPhotoMemoryRef.photoName.split("##");

                    for(String photoName : photosArray) {

                        dir = cw.getDir("OFU", Context.MODE_PRIVATE);

                        File from = new File(dir, photoName);

                        // File resolves the child against the storage directory even with its
                        // leading slash, so this names OnlyForYou/<photoName> under the storage
                        // root.
                        File to = new File(Environment.getExternalStorageDirectory(), "/OnlyForYou/" + photoName);

                        // A createNewFile failure is only printed; the FileOutputStream below
                        // opens the target itself and reports any error through the catch.
                        if (!to.exists()) {

                            try {
                                to.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        try {

                            inChannel = new FileInputStream(from).getChannel();

                            outChannel = new FileOutputStream(to).getChannel();


                            // Copies inChannel.size() bytes starting at position 0;
                            // FileOutputStream truncates an existing target first, so an older
                            // backup copy is fully replaced.
                            outChannel.transferFrom(inChannel, 0, inChannel.size());

                        } catch (IOException e) {
                            e.printStackTrace();
                            // Any failed photo marks the whole photo backup as failed, but the
                            // loop carries on with the remaining files.
                            photosSaved = false;

                        } finally {
                            // Both channels are closed in finally so a failed copy does not leave
                            // them open; an error while closing is only printed.
                            try {

                                if (inChannel != null) {
                                    inChannel.close();
                                }

                                if (outChannel != null) {
                                    outChannel.close();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                Toast.makeText(Settings.this,photosSaved ? "Photos Backup has completed." : "Photos Backup has failed.",Toast.LENGTH_SHORT).show();

                // Profile photos are copied the same way, one file per user; failures here are
                // printed but do not change any toast.
                for(UserRef userRef : usersArrayList){

                    String photo_name = userRef.photo_name;

                    dir = cw.getDir("OFU", Context.MODE_PRIVATE);

                    File from = new File(dir, photo_name);

                    File to = new File(Environment.getExternalStorageDirectory(), "/OnlyForYou/" + photo_name);

                    if (!to.exists()) {

                        try {
                            to.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    try {

                        inChannel = new FileInputStream(from).getChannel();

                        outChannel = new FileOutputStream(to).getChannel();


                        outChannel.transferFrom(inChannel, 0, inChannel.size());

                    } catch (Exception e) {
                        e.printStackTrace();

                    } finally {
                        try {

                            if (inChannel != null) {
                                inChannel.close();
                            }

                            if (outChannel != null) {
                                outChannel.close();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Toast.makeText(Settings.this,"Done.",Toast.LENGTH_SHORT).show();

            }
        });

        // One animation instance drives both cards, so they slide in together.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        cardView.startAnimation(animation);
        cardView2.startAnimation(animation);

    }


    /**
     * The banner exists only after loadBanner has run from the posted runnable, so each lifecycle
     * forward checks it for null first.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs from the runnable posted in onCreate, after the container has been laid out, so
     * getAdSize can read a real width.
     */
    private void loadBanner() {
        // Create an ad request.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

        // Clearing the container first leaves a single banner in it if this runs again.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);


        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Works out the banner width in dp as the container width in pixels divided by screen density:
     * for example, 1080 px at density 2.625 gives 411.43, truncated to 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Writes one backup file into the OnlyForYou folder on external storage, creating the folder
     * when it is missing. FileWriter replaces any existing content. A failure is printed and
     * returns false, so the caller can tell the backup did not complete.
     */
    public boolean saveFile(String fileName, String dataValue) {

        File folder = new File(Environment.getExternalStorageDirectory(), "OnlyForYou");

        if (!folder.exists()) {

            // Logs whether mkdirs succeeded and the folder path; if the folder still does not
            // exist, createNewFile below throws and the method returns false.
            Log.i("###", folder.mkdirs() + " " + folder.getAbsolutePath());

        }

        File file = new File(folder, fileName);

        try {

            // createNewFile only makes an empty file; in both branches the content comes from the
            // FileWriter below.
            if (!file.exists()) {

                file.createNewFile();
                Log.i("####", dataValue + " " + folder.getAbsolutePath());
            } else {

                file.deleteOnExit();
            }
            // folder + "/" + fileName names the same path as file, and try-with-resources closes
            // the writer even when write throws.
            try (FileWriter writer = new FileWriter(folder + "/" + fileName)) {

                writer.write(dataValue);

                writer.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Decodes the five lists other than users from preferences. usersListString is refreshed, but
     * usersArrayList keeps the copy decoded in onCreate. A key holding "0" or "[]" leaves the
     * matching field as it was rather than clearing it.
     */
    public void loadLists() {

        usersListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("usersList", "0");

        memoryListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("memoryList", "0");

        photoListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoListString", "0");

        photoTitleString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoTitleString", "0");

        uidpidString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("uidpidString", "0");

        userMultiString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("userMultiString", "0");

        Gson gson = new Gson();

        // TypeToken captures the generic element type, so Gson builds UserTextMemoryRef objects
        // rather than plain maps.
        Type textMemoryType = new TypeToken<List<UserTextMemoryRef>>() {}.getType();

        if (!memoryListString.equals("0") && !memoryListString.equals("[]")) {

            textMemoryList = gson.fromJson(memoryListString, textMemoryType);

        }

        Type photoMemoryType = new TypeToken<List<UserPhotoMemoryRef>>() {}.getType();

        if (!photoListString.equals("0") && !photoListString.equals("[]")) {

            userPhotoMemoryRefList = gson.fromJson(photoListString, photoMemoryType);

        }

        Type photoTitleType = new TypeToken<List<UserPhotoTitleRef>>() {}.getType();

        if (!photoTitleString.equals("0") && !photoTitleString.equals("[]")) {

            userPhotoTitleRefList = gson.fromJson(photoTitleString, photoTitleType);

        }

        Type uidpidType = new TypeToken<List<UserPIDUIDRef>>() {}.getType();

        if (!uidpidString.equals("0") && !uidpidString.equals("[]")) {

            userPIDUIDRefList = gson.fromJson(uidpidString, uidpidType);

        }

        Type userMultiType = new TypeToken<List<UserMultiRef>>() {}.getType();

        if (!userMultiString.equals("0") && !userMultiString.equals("[]")) {

            userMultiRefList = gson.fromJson(userMultiString, userMultiType);

        }

    }

    /**
     * Removes one user in stages: each list is filtered into a temp list, copied back into its
     * field, then saved as JSON under its preference key. The pid map is filtered first because
     * titles, photo posts and text posts survive only if their pid still appears in it. Example:
     * if (3,7) is the only entry for pid 7, calling this with uid 3 drops every title, photo post
     * and text post with pid 7.
     */
    public void delUserData(int uid){

        List<UserPhotoTitleRef> tempPhotoTitleRefList = new ArrayList<>();
        List<UserPhotoMemoryRef> tempPhotoMemoryRefList = new ArrayList<>();
        List<UserTextMemoryRef> tempUserTextMemoryList = new ArrayList<>();
        List<UserMultiRef> tempUserMultiRefList = new ArrayList<>();
        List<UserPIDUIDRef> tempUserPIDUIDRefList = new ArrayList<>();
        List<UserRef> tempUsersArrayList = new ArrayList<>();

        for (UserPIDUIDRef userPIDUIDRef :userPIDUIDRefList){

            if(userPIDUIDRef.uid != uid){

                tempUserPIDUIDRefList.add(userPIDUIDRef);
            }

        }
        Gson gson = new Gson();
        String json;

        // The field is refilled in place rather than replaced, so the loops below read the already
        // filtered map.
        userPIDUIDRefList.clear();
        userPIDUIDRefList.addAll(tempUserPIDUIDRefList);
        tempUserPIDUIDRefList.clear();

        json = gson.toJson(userPIDUIDRefList);

        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", json).apply();

        for(UserPhotoTitleRef userPhotoTitleRef : userPhotoTitleRefList){

            for(UserPIDUIDRef userPIDUIDRef : userPIDUIDRefList){

                if(userPIDUIDRef.pid == userPhotoTitleRef.pid){

                    tempPhotoTitleRefList.add(userPhotoTitleRef);

                }
            }
        }


        userPhotoTitleRefList.clear();
        userPhotoTitleRefList.addAll(tempPhotoTitleRefList);
        tempPhotoTitleRefList.clear();

        json = gson.toJson(userPhotoTitleRefList);

        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", json).apply();


        for(UserPhotoMemoryRef userPhotoMemoryRef : userPhotoMemoryRefList){

            for(UserPIDUIDRef userPIDUIDRef : userPIDUIDRefList){

                if(userPIDUIDRef.pid == userPhotoMemoryRef.pid){

                    tempPhotoMemoryRefList.add(userPhotoMemoryRef);

                }
            }
        }

        // The photo files of the posts that are dropped are deleted with them.
        for(UserPhotoMemoryRef userPhotoMemoryRef : userPhotoMemoryRefList){

            // contains compares entries with equals; any post missing from the kept list has all
            // of its "##"-joined files deleted before the list is replaced.
            if(!tempPhotoMemoryRefList.contains(userPhotoMemoryRef)){

                deletePhotos(userPhotoMemoryRef.photoName);
            }
        }

        userPhotoMemoryRefList.clear();
        userPhotoMemoryRefList.addAll(tempPhotoMemoryRefList);
        tempPhotoMemoryRefList.clear();

        json = gson.toJson(userPhotoMemoryRefList);

        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", json).apply();


        for(UserTextMemoryRef textMemoryRef : textMemoryList){

            for(UserPIDUIDRef userPIDUIDRef : userPIDUIDRefList){

                if(userPIDUIDRef.pid == textMemoryRef.pid){

                    tempUserTextMemoryList.add(textMemoryRef);

                }

            }
        }

        textMemoryList.clear();
        textMemoryList.addAll(tempUserTextMemoryList);
        tempUserTextMemoryList.clear();

        json = gson.toJson(textMemoryList);

        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", json).apply();

        // Multi entries are filtered directly by uid, not through the pid map.
        for(UserMultiRef userMultiRef :  userMultiRefList){

            if(userMultiRef.uid != uid){

                tempUserMultiRefList.add(userMultiRef);

            }

        }

        userMultiRefList.clear();
        userMultiRefList.addAll(tempUserMultiRefList);
        tempUserMultiRefList.clear();

        json = gson.toJson(userMultiRefList);

        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("userMultiString", json).apply();

        // As well as being dropped from the list, the removed user's profile photo file is
        // deleted.
        for(UserRef userRef : usersArrayList){

            if(userRef.uid != uid){
                tempUsersArrayList.add(userRef);
            }else{
                deletePhotos(userRef.photo_name);
            }
        }

        usersArrayList.clear();
        usersArrayList.addAll(tempUsersArrayList);
        tempUsersArrayList.clear();

        json = gson.toJson(usersArrayList);

        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("usersList", json).apply();


        // The stored user count drops by one, so a stored 2 becomes 1.
        int no_of_users = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("no_of_users", 0);

        no_of_users--;

        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("no_of_users", no_of_users).apply();

    }

    /**
     * Splits photoName on "##" and deletes each named file from the private OFU directory,
     * skipping names that have no file; for example, "a.jpg##b.jpg" removes a.jpg and b.jpg.
     */
    public void deletePhotos(String photoName){

        String[] photoNameArray = photoName.split("##");

        for(String name : photoNameArray){

            ContextWrapper cw = new ContextWrapper(this);

            File dir = cw.getDir("OFU", Context.MODE_PRIVATE);

            File from = new File(dir, name);

            if(from.exists()){
                from.delete();
            }
        }

    }



    /**
     * Back shows the interstitial if one has loaded, opens Home for the same uid, and then passes
     * the key to the default handling; other keys go straight to the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {


                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                } else {
                    Log.i("TAG", "The interstitial wasn't loaded yet.");

                }

            Intent i = new Intent(this,Home.class);
            i.putExtra("uid",uid);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        }

        return super.onKeyDown(keyCode, event);

    }

}
