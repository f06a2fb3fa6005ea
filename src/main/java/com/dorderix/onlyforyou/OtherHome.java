/*
 * Shows one user's profile and a feed of that user's text and photo posts, and lets the user add,
 * edit, delete and share those posts. All data lives in the "PREFERENCE" shared preferences as
 * Gson JSON lists: users, text posts, photo posts, photo titles and uid-to-pid links, plus a
 * running pid counter. onCreate loads these lists, picks the user from the "uid" extra and calls
 * setUserDetails. setUserDetails filters the posts by uid, sorts them by descending pid and shows
 * them 20 at a time through feedAdapter, and addMoreToList appends further pages as the feed
 * scrolls. Every change writes the lists it touched back to preferences and calls refreshFeed to
 * rebuild the counts and the first page.
 */
package com.dorderix.onlyforyou;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class OtherHome extends AppCompatActivity {
    ImageView userImage, addUser, settings, addOther;
    TextView username, profileText, profileValue, addMemory, addPhotos, memory, photos, memoryValue, photosValue, all, allValue,
            search;
    RecyclerView usersList, userDetails;
    /**
     * Users read from the "usersList" preference. QuoteAdapter2 keeps this same list object, so
     * onCreate replaces it before that adapter is built and never afterwards.
     */
    List<UserRef> usersArrayList;
    /**
     * Text posts of every user. A post belongs to a user only through a matching entry in
     * userPIDUIDRefList, never through a field of its own.
     */
    List<UserTextMemoryRef> textMemoryList;

    /**
     * Photo posts of every user. Each one holds the "##"-joined image file names that saveImages
     * produced for one pick.
     */
    List<UserPhotoMemoryRef> userPhotoMemoryRefList;
    /**
     * Captions of photo posts, matched to a post by pid. onBindViewHolder and the edit dialog both
     * use the first entry with a given pid.
     */
    List<UserPhotoTitleRef> userPhotoTitleRefList;
    /**
     * Links each pid to the uid that owns it. Every feed filter keeps a post only when some link
     * has both the current uid and that post's pid.
     */
    List<UserPIDUIDRef> userPIDUIDRefList;

    QuoteAdapter2 usersAdapter;

    /**
     * Index in usersArrayList of the user being shown. showUserPhoto reads it at every bind, so
     * the avatar on every feed card follows the current selection.
     */
    int arrayId = 0;
    Typeface typeface;
    String usersListString;
    String memoryListString;
    String photoListString;
    String photoTitleString;
    String uidpidString;
    /**
     * Starts as the "uid" extra and is then replaced by setUserDetails with the shown user's uid.
     * Every filter, every new post link and every new profile photo name uses it.
     */
    int uid = 0;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Index in memoryObjectsList where the next page starts. Each rebuild sets it to 20, and each
     * addMoreToList call raises it by 20.
     */
    int nextStartValue = 0;
    /**
     * onCreate fills it with 19 fixed labels.
     */
    List<String> properties = new ArrayList<>();
    /**
     * Every post of the current user, sorted by pid with the highest first. objectTemp holds the
     * pages of it that feedAdapter shows.
     */
    List<Object> memoryObjectsList = new ArrayList<>();

    /**
     * Bounds that saveImages passes to decodeBitmap for post images. The profile photo uses 150 x
     * 150 instead.
     */
    int width = 400;
    int height = 800;
    /**
     * When true, setUserDetails reuses feedAdapter through notifyDataSetChanged; when false it
     * builds a new adapter. The tab handlers set it before their own check and clear it afterwards.
     * refreshFeed sets it and leaves it set.
     */
    boolean refresh = false;
    /**
     * The list that feedAdapter holds. Every rebuild clears and refills this same object instead
     * of assigning a new list, so notifyDataSetChanged makes the adapter show the new rows.
     */
    List<Object> objectTemp = new ArrayList<>();
    QuoteAdapter3 feedAdapter;
    /**
     * Shared by every input dialog. Each dialog assigns it before showing, and its submit listener
     * reads it back, so the text read is the one typed in the dialog that was opened last.
     */
    EditText userInputDialogEditText;
    LinearLayout allLayout, memoryLayout, photosLayout;
    /**
     * Row of the users strip that QuoteAdapter2 marks with selectedPhoto. setUserDetails updates
     * it.
     */
    int selectedPosition = 0;
    /**
     * Index into statusValues that runnable shows next. It wraps to 0 after the last entry.
     */
    int statusValCount = 0;
    Runnable runnable;
    /**
     * Last post id handed out, kept in the "pid" preference. Each new post raises it by one before
     * use, so the first post ever gets pid 1 and later ones sort above earlier ones.
     */
    int pid;
    Uri imageUri;
    /**
     * The "##"-joined names of the images saved for the current pick, or null when none was saved.
     * The gallery callback turns it into one UserPhotoMemoryRef.
     */
    String filesNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_home);
        adContainerView = findViewById(R.id.ad_view_container);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });

        // A missing extra gives uid 0, which the check below turns into the first user in the
        // list.
        Intent in = getIntent();
        uid = in.getIntExtra("uid",0);

        settings = findViewById(R.id.settings);
        userImage = findViewById(R.id.userImage);
        addUser = findViewById(R.id.addUser);
        username = findViewById(R.id.username);
        profileText = findViewById(R.id.profileText);
        profileValue = findViewById(R.id.profileValue);
        addMemory = findViewById(R.id.addMemory);
        addPhotos = findViewById(R.id.addPhotos);
        memory = findViewById(R.id.memory);
        photos = findViewById(R.id.photos);
        memoryValue = findViewById(R.id.memoryValue);
        photosValue = findViewById(R.id.photosValue);
        usersList = findViewById(R.id.usersList);
        userDetails = findViewById(R.id.userDetails);
        all = findViewById(R.id.all);
        allValue = findViewById(R.id.allValue);
        search = findViewById(R.id.search);
        addOther = findViewById(R.id.addOther);
        allLayout = findViewById(R.id.allLayout);
        memoryLayout = findViewById(R.id.memoryLayout);
        photosLayout = findViewById(R.id.photosLayout);

        // Empty lists come first, so each field is non-null even when its preference has never
        // been written.
        usersArrayList = new ArrayList<>();
        textMemoryList = new ArrayList<>();
        userPhotoMemoryRefList = new ArrayList<>();
        userPhotoTitleRefList = new ArrayList<>();
        userPIDUIDRefList = new ArrayList<>();
        // Loaded once from the app assets and reused for the header, the dialogs and every card.
        typeface = Typeface.createFromAsset(OtherHome.this.getAssets(),  "fonts/Lato-Medium.ttf");
        username.setTypeface(typeface);
        profileText.setTypeface(typeface);
        profileValue.setTypeface(typeface);
        addMemory.setTypeface(typeface);
        addPhotos.setTypeface(typeface);
        memory.setTypeface(typeface);
        photos.setTypeface(typeface);
        memoryValue.setTypeface(typeface);
        photosValue.setTypeface(typeface);
        all.setTypeface(typeface);
        allValue.setTypeface(typeface);
        search.setTypeface(typeface);

        // The users strip scrolls sideways, and the feed uses a vertical manager that
        // scrollListener also watches.
        LinearLayoutManager usersLayoutManager = new LinearLayoutManager(OtherHome.this, LinearLayoutManager.HORIZONTAL, false);
        usersList.setLayoutManager(usersLayoutManager);
        usersList.setHasFixedSize(false);
        usersList.setNestedScrollingEnabled(false);
        final LinearLayoutManager feedLayoutManager = new LinearLayoutManager(OtherHome.this);
        userDetails.setLayoutManager(feedLayoutManager);
        userDetails.setHasFixedSize(false);
        userDetails.setNestedScrollingEnabled(false);

        // When the listener asks for more rows, addMoreToList copies the next slice of
        // memoryObjectsList into objectTemp.
        scrollListener = new EndlessRecyclerViewScrollListener(feedLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                addMoreToList();
            }
        };
        userDetails.addOnScrollListener(scrollListener);


        // Each list key defaults to the string "0", which the checks below treat as nothing
        // stored.
        usersListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("usersList", "0");
        memoryListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("memoryList", "0");
        photoListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoListString", "0");
        photoTitleString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoTitleString", "0");
        uidpidString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("uidpidString", "0");
        pid = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("pid", 0);

        Gson gson = new Gson();
        Type usersListType = new TypeToken<List<UserRef>>() {}.getType();
        // A stored value of "0" or "[]" keeps the empty list created above, and any other value is
        // parsed by Gson and replaces it.
        if(!usersListString.equals("0") && !usersListString.equals("[]"))
            usersArrayList = gson.fromJson(usersListString, usersListType);
        Type textMemoryType = new TypeToken<List<UserTextMemoryRef>>() {}.getType();
        if(!memoryListString.equals("0") && !memoryListString.equals("[]"))
            textMemoryList = gson.fromJson(memoryListString, textMemoryType);
        Type photoMemoryType = new TypeToken<List<UserPhotoMemoryRef>>() {}.getType();
        if(!photoListString.equals("0") && !photoListString.equals("[]"))
            userPhotoMemoryRefList = gson.fromJson(photoListString, photoMemoryType);
        Type photoTitleType = new TypeToken<List<UserPhotoTitleRef>>() {}.getType();
        if(!photoTitleString.equals("0") && !photoTitleString.equals("[]"))
            userPhotoTitleRefList = gson.fromJson(photoTitleString, photoTitleType);
        Type uidpidType = new TypeToken<List<UserPIDUIDRef>>() {}.getType();
        if(!uidpidString.equals("0") && !uidpidString.equals("[]"))
            userPIDUIDRefList = gson.fromJson(uidpidString, uidpidType);

        // For a non-zero uid a linear scan finds the user. The last matching index wins, and when
        // nothing matches arrayId stays 0, so the first user is shown.
        if(uid == 0)
        {
            arrayId = 0;
        }
        else
        {
            for(int i = 0; i<usersArrayList.size(); i++)
            {
                if(usersArrayList.get(i).uid == uid)
                    arrayId = i;
            }
        }
        // The strip adapter reads usersArrayList and selectedPosition directly, so later selection
        // changes only need notifyDataSetChanged.
        usersAdapter = new QuoteAdapter2(usersArrayList);
        usersList.setAdapter(usersAdapter);

        // Nineteen profile labels are added in display order.
        properties.add("Father's name");properties.add("Mother's name");properties.add("Birth place");properties.add("Native place");
        properties.add("Siblings");properties.add("Friends names");properties.add("Hobbies");properties.add("Likes");properties.add("Dislikes");
        properties.add("Favorite colors");properties.add("Favorite food");properties.add("Favorite dress");properties.add("Favorite TV shows");
        properties.add("Favorite sports/games");properties.add("Favorite songs");properties.add("Favorite movies");
        properties.add("Favorite holiday destinations");properties.add("Short term goals");properties.add("Long term goals");

        // Users of type "O" are shown here. Any other selected user opens Home with the same uid,
        // and this activity finishes, as it does when the app goes to MainActivity with no users
        // at all.
        if(usersArrayList.size() > 0)
        {
            if(usersArrayList.get(arrayId).type.equals("O")) {
                setUserDetails(arrayId);
            }
            else
            {
                Intent homeIntent = new Intent(OtherHome.this, Home.class);
                // At this point uid still holds the incoming extra, which may be 0 when no uid was
                // passed.
                homeIntent.putExtra("uid", uid );
                startActivity(homeIntent);
                finish();
            }
        }
        else
        {
            // With no stored users at all, the app goes back to MainActivity and this screen
            // closes.
            startActivity(new Intent(OtherHome.this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }


        // Opens OtherAdd on top of this screen without finishing it.
        addOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OtherHome.this, OtherAdd.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });


        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in profilePhotoPicker, which replaces the current user's
                // photo file.
                profilePhotoPicker.launch("image/*");
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search receives the current uid, and this screen finishes.
                Intent in = new Intent(OtherHome.this, Search.class);
                in.putExtra("uid",uid);
                startActivity(in);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(OtherHome.this, Settings.class);
                in.putExtra("uid",uid);
                startActivity(in);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });


        // Builds a non-cancelable dialog, so only its two buttons can close it.
        addMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.pop_up_add_memory, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(OtherHome.this);
                builder.setView(dialogView);
                userInputDialogEditText = dialogView.findViewById(R.id.userInputDialog);
                Button submit = dialogView.findViewById(R.id.commentSubmit);
                Button cancel = dialogView.findViewById(R.id.commentCancel);
                userInputDialogEditText.setTypeface(typeface);

                builder.setCancelable(false);
                AlertDialog alertDialogAndroid = builder.create();
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Text must have at least two characters. Anything shorter leaves the
                        // dialog open and does nothing.
                        if(userInputDialogEditText.getText().toString().length() > 1)
                        {
                            // The counter is raised and saved before the post is built, so the new
                            // post takes a pid no earlier post has used.
                            pid = pid+1;
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("pid", pid).apply();
                            textMemoryList.add(new UserTextMemoryRef(userInputDialogEditText.getText().toString(), pid, new Date()));
                            Gson gson = new Gson();
                            String textMemoryString = gson.toJson(textMemoryList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", textMemoryString).apply();
                            // The link to the current uid is what makes the new post appear in
                            // this user's feed. Without it the post would be stored but never
                            // shown.
                            userPIDUIDRefList.add(new UserPIDUIDRef(uid, pid));
                            String userPIDUIDRefString = gson.toJson(userPIDUIDRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", userPIDUIDRefString).apply();
                            alertDialogAndroid.dismiss();
                            // refreshFeed sorts by descending pid, so the new post lands at the
                            // top of the first page.
                            refreshFeed();
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialogAndroid.cancel();
                    }
                });
                alertDialogAndroid.show();
            }
        });

        addPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getGallery();
            }
        });


        // Shows photo and text posts together and recomputes the three counts. Unlike refreshFeed,
        // it leaves statusValues unchanged.
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh = true;
                memoryObjectsList.clear();

                // A post is added once for each link that has the current uid and its pid. For
                // example, photos with pids 3 and 5, links (uid 2, pid 3) and (uid 4, pid 5), and
                // uid 2 give only the photo with pid 3.
                for(UserPhotoMemoryRef fl: userPhotoMemoryRefList) {
                    for (UserPIDUIDRef plr : userPIDUIDRefList) {
                        if(uid == plr.uid)
                        {
                            if(plr.pid == fl.pid) {
                                memoryObjectsList.add(fl);
                            }
                        }
                    }
                }

                photosValue.setText(String.valueOf(memoryObjectsList.size()));
                startViewAnimation(photosValue);

                for(UserTextMemoryRef tml: textMemoryList) {
                    for (UserPIDUIDRef plr : userPIDUIDRefList) {
                        if(uid == plr.uid)
                        {
                            if(plr.pid == tml.pid) {
                                memoryObjectsList.add(tml);
                            }
                        }
                    }
                }

                // The text count is the total minus the photo count read back from photosValue.
                // For example, 7 posts with 3 photos show 4.
                memoryValue.setText(String.valueOf(memoryObjectsList.size() - Integer.parseInt(photosValue.getText().toString())));
                startViewAnimation(memoryValue);
                allValue.setText(String.valueOf(memoryObjectsList.size()));
                startViewAnimation(allValue);

                objectTemp.clear();
                sortObject(memoryObjectsList);
                // Copies at most the first 20 sorted posts, indexes 0 to 19, as the first page.
                for(int i = 0; i<memoryObjectsList.size(); i++)
                {
                    objectTemp.add(memoryObjectsList.get(i));
                    if(i == 19)
                        break;
                }
                // The next page starts at index 20, whether or not that many posts exist.
                nextStartValue = 20;

                // refresh was set to true just above, so this branch always notifies. feedAdapter
                // must already exist, which means setUserDetails must have run first.
                if(refresh) {
                    feedAdapter.notifyDataSetChanged();
                }
                else {
                    feedAdapter = new QuoteAdapter3(objectTemp);
                    userDetails.setAdapter(feedAdapter);
                }

                // An empty result hides the feed, and a tab with items shows it again.
                if(memoryObjectsList.size() == 0)
                    userDetails.setVisibility(View.GONE);
                else
                    userDetails.setVisibility(View.VISIBLE);

                refresh = false;
            }
        });

        // Shows only text posts and leaves the three counts as they are.
        memoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh = true;
                memoryObjectsList.clear();

                for(UserTextMemoryRef tml: textMemoryList) {
                    for (UserPIDUIDRef plr : userPIDUIDRefList) {
                        if(uid == plr.uid)
                        {
                            if(plr.pid == tml.pid) {
                                memoryObjectsList.add(tml);
                            }
                        }
                    }
                }

                objectTemp.clear();
                sortObject(memoryObjectsList);
                for(int i = 0; i<memoryObjectsList.size(); i++)
                {
                    objectTemp.add(memoryObjectsList.get(i));
                    if(i == 19)
                        break;
                }
                nextStartValue = 20;

                if(refresh)
                    feedAdapter.notifyDataSetChanged();
                else {
                    feedAdapter = new QuoteAdapter3(objectTemp);
                    userDetails.setAdapter(feedAdapter);
                }

                if(memoryObjectsList.size() == 0)
                    userDetails.setVisibility(View.GONE);
                else
                    userDetails.setVisibility(View.VISIBLE);

                refresh = false;
            }
        });

        // Shows only photo posts and leaves the three counts as they are.
        photosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh = true;
                memoryObjectsList.clear();

                for(UserPhotoMemoryRef fl: userPhotoMemoryRefList) {
                    for (UserPIDUIDRef plr : userPIDUIDRefList) {
                        if(uid == plr.uid)
                        {
                            if(plr.pid == fl.pid) {
                                memoryObjectsList.add(fl);
                            }
                        }
                    }
                }

                objectTemp.clear();
                sortObject(memoryObjectsList);
                for(int i = 0; i<memoryObjectsList.size(); i++)
                {
                    objectTemp.add(memoryObjectsList.get(i));
                    if(i == 19)
                        break;
                }
                nextStartValue = 20;

                if(refresh)
                    feedAdapter.notifyDataSetChanged();
                else {
                    feedAdapter = new QuoteAdapter3(objectTemp);
                    userDetails.setAdapter(feedAdapter);
                }

                if(memoryObjectsList.size() == 0)
                    userDetails.setVisibility(View.GONE);
                else
                    userDetails.setVisibility(View.VISIBLE);

                refresh = false;
            }
        });

        // Opens MainActivity and keeps this screen in the back stack.
        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OtherHome.this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });




    }
    /**
     * Holds the banner, and loadBanner fills it once it has been laid out.
     */
    FrameLayout adContainerView;
    AdView adView;



    /** Called when leaving the activity. */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity. */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The status rotation reposts itself, so it would outlive the screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Builds the banner and places it in adContainerView. removeAllViews leaves one banner in the
     * container even if this runs again.
     */
    private void loadBanner() {
        adView = new AdView(this);


        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        AdSize adSize = getAdSize();

        // Step 3 - Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Step 4 - Create an ad request to load the ad.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();


        adView.loadAd(adRequest);

    }

    /**
     * Converts the container width from pixels to dp for the adaptive size. For example, 1080 px
     * at density 2.75 gives 392 dp after the int cast.
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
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

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }




    /**
     * Handles the gallery result of getGallery. A multi-select pick comes as ClipData, and a
     * single pick comes as plain data; each pick becomes one photo post with a required caption.
     */
    ActivityResultLauncher<Intent> startForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // A cancelled pick returns no data, and nothing changes.
            if (result.getData() == null)
                return;
            if (result.getData().getClipData() != null) {
                int length = result.getData().getClipData().getItemCount();

                Toast.makeText(OtherHome.this, "Saving!", Toast.LENGTH_SHORT).show();

                // One pid serves every image of the pick, so they all form a single post. It is
                // saved before saving the images, so when no image can be saved the id simply goes
                // unused.
                pid = pid + 1;
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("pid", pid).apply();

                // Index 0 makes saveImages clear filesNames, so this loop must start at 0. Three
                // images with pid 7 give "7_0p.jpg##7_1p.jpg##7_2p.jpg".
                for (int i = 0; i < length; i++) {
                    imageUri = result.getData().getClipData().getItemAt(i).getUri();

                    saveImages(imageUri, i);
                }

                // No image could be saved, so no post is made.
                if (filesNames == null) {
                    Toast.makeText(OtherHome.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The post, with all its file names, is stored before the caption dialog opens, so
                // it exists even though it has no caption yet.
                userPhotoMemoryRefList.add(new UserPhotoMemoryRef(pid, new Date(), filesNames));

                Gson gson = new Gson();
                String photoListString = gson.toJson(userPhotoMemoryRefList);
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", photoListString).apply();

                // The link to the current uid puts the post in this user's feed.
                userPIDUIDRefList.add(new UserPIDUIDRef(uid, pid));
                String userPIDUIDRefString = gson.toJson(userPIDUIDRefList);
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", userPIDUIDRefString).apply();



                // The caption dialog hides Cancel and cannot be dismissed, so the only way out is
                // a caption of at least two characters.
                View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_up_add_memory, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(OtherHome.this);
                builder.setView(dialogView);
                userInputDialogEditText = dialogView.findViewById(R.id.userInputDialog);
                userInputDialogEditText.setHint("Say something about the uploaded photo(s)");
                Button submit = dialogView.findViewById(R.id.commentSubmit);
                Button cancel = dialogView.findViewById(R.id.commentCancel);
                cancel.setVisibility(View.INVISIBLE);
                userInputDialogEditText.setTypeface(typeface);

                builder.setCancelable(false);
                AlertDialog alertDialogAndroid = builder.create();
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(userInputDialogEditText.getText().toString().length() > 1)
                        {
                            // The caption is keyed by the pid raised above, which still holds this
                            // post's id because the dialog cannot close any other way.
                            userPhotoTitleRefList.add(new UserPhotoTitleRef(pid, userInputDialogEditText.getText().toString()));
                            Gson gson = new Gson();
                            String photoTitleString = gson.toJson(userPhotoTitleRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", photoTitleString).apply();
                            alertDialogAndroid.dismiss();
                            refreshFeed();
                        }
                    }
                });
                alertDialogAndroid.show();
            }
            else if(result.getData().getData() != null)
            {
                // A single pick saves one image under index 0, which gives a name such as
                // "7_0p.jpg".
                imageUri = result.getData().getData();
                pid = pid + 1;
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("pid", pid).apply();

                saveImages(imageUri, 0);

                if (filesNames == null) {
                    Toast.makeText(OtherHome.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
                    return;
                }

                userPhotoMemoryRefList.add(new UserPhotoMemoryRef(pid, new Date(), filesNames));

                Gson gson = new Gson();
                String photoListString = gson.toJson(userPhotoMemoryRefList);
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", photoListString).apply();

                userPIDUIDRefList.add(new UserPIDUIDRef(uid, pid));
                String userPIDUIDRefString = gson.toJson(userPIDUIDRefList);
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", userPIDUIDRefString).apply();

                View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_up_add_memory, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(OtherHome.this);
                builder.setView(dialogView);
                userInputDialogEditText = dialogView.findViewById(R.id.userInputDialog);
                userInputDialogEditText.setHint("Say something about the uploaded photo");
                Button submit = dialogView.findViewById(R.id.commentSubmit);
                Button cancel = dialogView.findViewById(R.id.commentCancel);
                cancel.setVisibility(View.INVISIBLE);
                userInputDialogEditText.setTypeface(typeface);


                builder.setCancelable(false);
                AlertDialog alertDialogAndroid = builder.create();
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(userInputDialogEditText.getText().toString().length() > 1)
                        {
                            userPhotoTitleRefList.add(new UserPhotoTitleRef(pid, userInputDialogEditText.getText().toString()));

                            Gson gson = new Gson();
                            String photoTitleString = gson.toJson(userPhotoTitleRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", photoTitleString).apply();
                            alertDialogAndroid.dismiss();
                            refreshFeed();
                        }
                    }
                });
                alertDialogAndroid.show();
            }
        }
    });

    /**
     * Plays the zoom_in animation on the view. It is used each time a count, a name or a card view
     * is updated.
     */
    public void startViewAnimation(View view)
    {
        Animation myAnim = AnimationUtils.loadAnimation(OtherHome.this, R.anim.zoom_in);
        view.startAnimation(myAnim);
    }

    Handler handler = new Handler();
    /**
     * Restarts the status rotation from index 0. The first text shows at once, and then the text
     * changes every 2000 ms; with two entries it alternates between photo and text counts.
     */
    public void startHandler()
    {
        statusValCount = 0;
        // The runnable reads statusValues on each run, so refreshFeed can change the texts in
        // place and the next tick shows them.
        runnable = new Runnable() {
            @Override
            public void run() {
                profileValue.setText(statusValues[statusValCount]);
                statusValCount++;
                if(statusValCount == statusValues.length)
                    statusValCount = 0;
                handler.postDelayed(this, 2000); //Every 2 seconds
            }
        };
        handler.post(runnable);
    }


    /**
     * Replaces the current user's profile photo. The picked image is decoded within 150 x 150 and
     * written as "user<uid>p.jpg" in the "OFU" app directory, so uid 3 gives "user3p.jpg".
     */
    ActivityResultLauncher<String> profilePhotoPicker = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    try {
                        // A cancelled pick delivers a null Uri. Calling getPath on it throws, and
                        // the catch below prints the exception.
                        if (result.getPath() != null) {

                            // When FileUtils2.getPath gives null, requireNonNull throws, and the
                            // catch below ends the attempt with the photo unchanged.
                            String picturePath = FileUtils2.getPath(OtherHome.this, result);
                            File pictureFile = new File(Objects.requireNonNull(picturePath));

                            Bitmap decodedBitmap = decodeBitmap(pictureFile, 150, 150);
                            // A file that is no image decodes to null, and the old photo stays.
                            Objects.requireNonNull(decodedBitmap);

                            ContextWrapper cw = new ContextWrapper(OtherHome.this);
                            File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            String name = "user" + uid + "p.jpg";

                            File myPath = new File(directory, name);
                            // try-with-resources closes the stream even when compress or flush
                            // throws.
                            try (OutputStream outputStream = new FileOutputStream(myPath)) {
                                decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.flush();
                            }

                            // Only the header image is updated here. The strip and the feed cards
                            // show the new photo the next time they bind.
                            userImage.setImageBitmap(decodedBitmap);
                        }
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                }
    });


    /**
     * Appends up to 20 more posts to objectTemp. For example, with 45 posts and the first page of
     * 20 shown, the first call adds indexes 20 to 39 and the second adds 40 to 44. A third call
     * adds nothing and notifies an empty range.
     */
    public void addMoreToList() {

        int start = objectTemp.size();
        for(int i = nextStartValue; i<memoryObjectsList.size(); i++)
        {
            objectTemp.add(memoryObjectsList.get(i));
            // Stops after the item at nextStartValue + 19, which makes a page of 20 items.
            if(i == nextStartValue+19)
                break;
        }
        nextStartValue = nextStartValue + 20;
        // The adapter shows the appended rows only once it is told of them.
        feedAdapter.notifyItemRangeInserted(start, objectTemp.size() - start);
    }


    /**
     * Sorts by descending pid whatever the item type, so newer posts come first. For example,
     * photo 5, text 7 and text 2 sort as 7, 5, 2. The last branch handles a text item followed by
     * a photo item, because the list holds only these two types.
     */
    public void sortObject(List<?> array)
    {
        Collections.sort(array, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof UserPhotoMemoryRef && o2 instanceof UserPhotoMemoryRef) {
                    UserPhotoMemoryRef fl1 = (UserPhotoMemoryRef) o1;
                    UserPhotoMemoryRef fl2 = (UserPhotoMemoryRef) o2;
                    return Integer.compare(fl2.pid, fl1.pid);
                } else if (o1 instanceof UserTextMemoryRef && o2 instanceof UserTextMemoryRef) {
                    UserTextMemoryRef tml1 = (UserTextMemoryRef) o1;
                    UserTextMemoryRef tml2 = (UserTextMemoryRef) o2;
                    return Integer.compare(tml2.pid, tml1.pid);
                } else if (o1 instanceof UserPhotoMemoryRef && o2 instanceof UserTextMemoryRef) {
                    UserPhotoMemoryRef fl1 = (UserPhotoMemoryRef) o1;
                    UserTextMemoryRef tml2 = (UserTextMemoryRef) o2;
                    return Integer.compare(tml2.pid, fl1.pid);
                } else {
                    UserTextMemoryRef tml1 = (UserTextMemoryRef) o1;
                    UserPhotoMemoryRef fl2 = (UserPhotoMemoryRef) o2;
                    return Integer.compare(fl2.pid, tml1.pid);
                }
            }
        });
    }

    /**
     * Rotated by startHandler: index 0 holds the photo count text and index 1 the text count text.
     * setUserDetails and refreshFeed fill both.
     */
    String[] statusValues = new String[2];
    /**
     * Rebuilds counts, status texts and the first page after a post is added, edited or deleted.
     * It always notifies feedAdapter, so feedAdapter must already exist. It shows the feed again
     * when there are items and leaves refresh set to true.
     */
    public void refreshFeed()
    {
        // The same filtering as setUserDetails, but for the uid already shown and without
        // reloading the avatar or the name.
        memoryObjectsList.clear();
        refresh = true;

        for(UserPhotoMemoryRef fl: userPhotoMemoryRefList) {
            for (UserPIDUIDRef plr : userPIDUIDRefList) {
                if(uid == plr.uid)
                {
                    if(plr.pid == fl.pid) {
                        memoryObjectsList.add(fl);
                    }
                }
            }
        }

        photosValue.setText(String.valueOf(memoryObjectsList.size()));
        startViewAnimation(photosValue);
        statusValues[0] = photosValue.getText().toString() + " Photo posts.";

        for(UserTextMemoryRef tml: textMemoryList) {
            for (UserPIDUIDRef plr : userPIDUIDRefList) {
                if(uid == plr.uid)
                {
                    if(plr.pid == tml.pid) {
                        memoryObjectsList.add(tml);
                    }
                }
            }
        }

        memoryValue.setText(String.valueOf(memoryObjectsList.size() - Integer.parseInt(photosValue.getText().toString())));
        startViewAnimation(memoryValue);
        allValue.setText(String.valueOf(memoryObjectsList.size()));
        startViewAnimation(allValue);
        statusValues[1] = memoryValue.getText().toString() + " Text posts.";



        // objectTemp is refilled in place because feedAdapter keeps this same list.
        objectTemp.clear();
        sortObject(memoryObjectsList);
        for(int i = 0; i<memoryObjectsList.size(); i++)
        {
            objectTemp.add(memoryObjectsList.get(i));
            if(i == 19)
                break;
        }

        // Only a non-empty result changes the visibility here, and an empty result leaves it as it
        // was.
        if(memoryObjectsList.size() > 0)
            userDetails.setVisibility(View.VISIBLE);
        nextStartValue = 20;
        feedAdapter.notifyDataSetChanged();
    }



    /**
     * Asks for one or more images through ACTION_GET_CONTENT. The choice arrives in
     * startForResult.
     */
    public void getGallery()
    {
        Intent gallery = new Intent();
        gallery.setAction(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startForResult.launch(gallery);
    }

    /**
     * Decodes the picked image within width x height, which is 400 x 800, and writes it as a
     * quality-100 JPEG named "<pid>_<ind>p.jpg" in the "OFU" app directory. It appends that name
     * to filesNames. Example: pid 7 with three images gives "7_0p.jpg##7_1p.jpg##7_2p.jpg". Index
     * 0 clears it and the first saved image starts a new string, so callers must pass 0 first.
     */
    public void saveImages(Uri imageUri, int ind)
    {
        // A pick starts with no names, so an image that is not saved leaves none of an earlier
        // post's names behind.
        if(ind == 0)
            filesNames = null;
        try {
            // A Uri without a path is skipped, and filesNames stays as it is.
            if (imageUri.getPath() != null) {

                String picturePath = FileUtils2.getPath(OtherHome.this, imageUri);
                File pictureFile = new File(Objects.requireNonNull(picturePath));

                // Decoded within 400 x 800 at most, through decodeBitmap.
                Bitmap decodedBitmap = decodeBitmap(pictureFile, width, height);
                // A file that is no image decodes to null and is not saved.
                Objects.requireNonNull(decodedBitmap);

                ContextWrapper cw = new ContextWrapper(OtherHome.this);
                File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                // The name depends only on pid and index, so each image of a pick gets its own
                // file.
                String name = pid + "_" + ind + "p.jpg";

                File myPath = new File(directory, name);
                try (OutputStream outputStream = new FileOutputStream(myPath)) {
                    decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                }

                // The first image saved starts the string, and each later one is added after "##",
                // which NestedAdapter splits on.
                if(filesNames == null)
                    filesNames = pid + "_" + ind + "p.jpg";
                else
                    filesNames = filesNames + "##" + pid + "_" + ind + "p.jpg";

                // The bitmap has been written and is not used again, so its pixel memory is
                // released now.
                decodedBitmap.recycle();

            }
        } catch (Exception er) {
            // A failed image is only printed. The loop in the caller goes on with the next image,
            // and filesNames keeps the names already saved.
            er.printStackTrace();
        }


    }

    /**
     * Returns the largest power of two that keeps both halved sides at or above the request. For
     * example, 4000 x 3000 against 400 x 800 gives 2: after one step 1500 / 2 is below 800, so
     * decoding yields 2000 x 1500.
     */
    private int calculateInSampleSize(@NonNull BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The first pass reads only the bounds. The request is then clamped to the real size, so an
     * image smaller than the request gets a sample size of 1, and the second pass decodes the
     * pixels.
     */
    private Bitmap decodeBitmap(@NonNull File theFile, int desiredWidth, int desiredHeight) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(theFile.getAbsolutePath(), bitmapOptions);
        desiredWidth = bitmapOptions.outWidth < desiredWidth ? bitmapOptions.outWidth : desiredWidth;
        desiredHeight = bitmapOptions.outHeight < desiredHeight ? bitmapOptions.outHeight : desiredHeight;
        bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, desiredWidth, desiredHeight);
        bitmapOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(theFile.getAbsolutePath(), bitmapOptions);
    }


    /**
     * Shows the user at position in usersArrayList: photo, name and counts, then the first page of
     * posts sorted newest first. It also sets uid, arrayId and selectedPosition for the rest of
     * the screen and restarts the status rotation.
     */
    public void setUserDetails(int position) {
        // Stops the previous rotation so that only one runnable reposts itself after startHandler
        // runs below.
        handler.removeCallbacks(runnable);
        selectedPosition = position;
        Log.i("### sp ", "" + selectedPosition);
        arrayId = position;

        ContextWrapper cw = new ContextWrapper(OtherHome.this);
        File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
        File myImageFile = new File(directory, usersArrayList.get(position).photo_name);
        if(myImageFile.exists())
        {
            // Both memory policies skip Picasso's memory cache. A photo file replaced under the
            // same name then shows its new content.
            Picasso.get().load(Uri.fromFile(myImageFile))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .into(userImage);
        }
        else
            userImage.setImageResource(R.drawable.default_imageview);
        startViewAnimation(userImage);

        username.setText(usersArrayList.get(position).first_name + " " + usersArrayList.get(position).last_name);
        startViewAnimation(username);

        // From here on, new posts, links and profile photo names use this user's uid.
        uid = usersArrayList.get(position).uid;


        memoryObjectsList.clear();

        for(UserPhotoMemoryRef fl: userPhotoMemoryRefList) {
            for (UserPIDUIDRef plr : userPIDUIDRefList) {
                if(uid == plr.uid)
                {
                    if(plr.pid == fl.pid)
                        memoryObjectsList.add(fl);
                }
            }
        }

        // The photo count is the list size before text posts are added. The text count is derived
        // from it just below.
        photosValue.setText(String.valueOf(memoryObjectsList.size()));
        startViewAnimation(photosValue);
        statusValues[0] = photosValue.getText().toString() + " Photo posts.";

        for(UserTextMemoryRef tml: textMemoryList) {
            for (UserPIDUIDRef plr : userPIDUIDRefList) {
                if(uid == plr.uid)
                {
                    if(plr.pid == tml.pid)
                        memoryObjectsList.add(tml);
                }
            }
        }

        memoryValue.setText(String.valueOf(memoryObjectsList.size() - Integer.parseInt(photosValue.getText().toString())));
        startViewAnimation(memoryValue);
        allValue.setText(String.valueOf(memoryObjectsList.size()));
        startViewAnimation(allValue);
        statusValues[1] = memoryValue.getText().toString() + " Text posts.";


        objectTemp.clear();
        sortObject(memoryObjectsList);
        // The first 20 sorted posts form the first page, and nextStartValue points past them.
        for(int i = 0; i<memoryObjectsList.size(); i++)
        {
            objectTemp.add(memoryObjectsList.get(i));
            if(i == 19)
                break;
        }
        nextStartValue = 20;

        // The first call, with refresh still false, creates feedAdapter over objectTemp. Later
        // calls reuse it.
        if(refresh)
            feedAdapter.notifyDataSetChanged();
        else {
            feedAdapter = new QuoteAdapter3(objectTemp);
            userDetails.setAdapter(feedAdapter);
        }

        // Hidden when this user has no posts, and shown again for a user with posts.
        if(memoryObjectsList.size() == 0)
            userDetails.setVisibility(View.GONE);
        else
            userDetails.setVisibility(View.VISIBLE);

        refresh = false;

        startHandler();

    }


    /**
     * Back opens LogoPage with CLEAR_TOP and an "EXIT" extra and stops the rotation. super still
     * receives the key, so the default back handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacks(runnable);
            Intent in = new Intent(OtherHome.this, LogoPage.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.putExtra("EXIT", true);
            startActivity(in);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Feed adapter over objectTemp, with a text card for UserTextMemoryRef and a photo card for
     * UserPhotoMemoryRef. Both holder types get the same list, so clicks read the current item by
     * adapter position.
     */
    public class QuoteAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Object> feedItems;
        private final int ITEM_TYPE_TEXT = 0;
        private final int ITEM_TYPE_PHOTO = 1;

        QuoteAdapter3(List<Object> feedItemList) {
            this.feedItems = feedItemList;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type comes from getItemViewType, so a holder always matches the class of
            // its item and the casts in onBindViewHolder hold.
            if(viewType == ITEM_TYPE_TEXT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_feed, parent, false);
                return new ViewHolder3(view, feedItems);
            }
            else
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_feed_photo, parent, false);
                return new ViewHolder33(view, feedItems);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder3) {

                ViewHolder3 viewHolder = (ViewHolder3) holder;
                UserTextMemoryRef feedItem = (UserTextMemoryRef) feedItems.get(position);
                showUserPhoto(viewHolder.userPhoto);

                // Posts without a date show an empty date field.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yy");
                String dateTemp = "";
                if(feedItem.contentDate != null) {
                    dateTemp = simpleDateFormat.format(feedItem.contentDate);
                }
                // On a text card, content shows the date and title shows the post text.
                viewHolder.content.setText(dateTemp);
                startViewAnimation(viewHolder.content);
                viewHolder.title.setText(feedItem.content);
                startViewAnimation(viewHolder.title);

            } else {
                ViewHolder33 viewHolder = (ViewHolder33) holder;
                UserPhotoMemoryRef feedItem = (UserPhotoMemoryRef) feedItems.get(position);
                showUserPhoto(viewHolder.userPhoto);

                String tempTitle = "";
                // Uses the first caption with the post's pid. A photo post without one shows an
                // empty title.
                for(UserPhotoTitleRef fl: userPhotoTitleRefList)
                {
                    if(fl.pid == feedItem.pid)
                    {
                        tempTitle = fl.title;
                        break;
                    }
                }
                viewHolder.title.setText(tempTitle);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yy");
                String dateTemp = "";
                if(feedItem.contentDate != null) {
                    dateTemp = simpleDateFormat.format(feedItem.contentDate);
                }
                viewHolder.titleDate.setText(dateTemp);
                startViewAnimation(viewHolder.titleDate);


                // Each bind builds a new nested adapter from the "##"-split names, so a reused
                // holder never shows another post's images.
                viewHolder.nestedAdapter = new NestedAdapter(feedItem.photoName.split("##"), OtherHome.this);
                viewHolder.content.setAdapter(viewHolder.nestedAdapter);

            }

        }

        @Override
        public int getItemCount() {
            return feedItems.size();
        }

        // Sets a card's avatar at every bind, since a holder may be reused after another user is
        // selected.
        void showUserPhoto(ImageView userPhoto) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
            File myImageFile = new File(directory, usersArrayList.get(arrayId).photo_name);
            if(myImageFile.exists())
            {
                Picasso.get().load(Uri.fromFile(myImageFile))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .into(userPhoto);
            }
            else
                userPhoto.setImageResource(R.drawable.default_imageview);
            startViewAnimation(userPhoto);
        }

        @Override
        public int getItemViewType(int position) {
            Object feedItem = feedItems.get(position);
            if (feedItem instanceof UserPhotoMemoryRef)
                return ITEM_TYPE_PHOTO;
            else
                return ITEM_TYPE_TEXT;
        }

        /**
         * Removes the row from objectTemp only. The callers then filter the stored lists and call
         * refreshFeed, which rebuilds everything from them.
         */
        public void deleteItem(int position)
        {
            feedItems.remove(position);
            notifyItemRemoved(position);
        }
    }


    /**
     * Card for a text post. The avatar comes from the user at arrayId when the holder is bound.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView userPhoto;
        private TextView content;
        private ImageView bottomMenu;

        CardView cardView;

        /**
         * feedItems is the adapter's objectTemp, so getAdapterPosition read at click time indexes
         * the row that was tapped.
         */
        ViewHolder3(View itemView, final List<Object> feedItems) {
            super(itemView);
            // Find all Views in a single row
            title = itemView.findViewById(R.id.title);
            title.setTypeface(typeface);
            userPhoto = itemView.findViewById(R.id.userPhoto);
            content = itemView.findViewById(R.id.content);
            content.setTypeface(typeface);
            bottomMenu = itemView.findViewById(R.id.bottomMenu);
            cardView = itemView.findViewById(R.id.cardView);





            bottomMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(OtherHome.this, R.style.BottomSheetDialogTheme);
                    View sheetView = LayoutInflater.from(OtherHome.this).inflate(R.layout.bottom_sheet_layout, null);
                    TextView edit = sheetView.findViewById(R.id.edit);
                    TextView delete = sheetView.findViewById(R.id.delete);
                    TextView share = sheetView.findViewById(R.id.share);

                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomSheetDialog.dismiss();
                            View dialogView = LayoutInflater.from(getApplicationContext())
                                    .inflate(R.layout.pop_up_add_memory, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(OtherHome.this);
                            builder.setView(dialogView);
                            userInputDialogEditText = dialogView.findViewById(R.id.userInputDialog);

                            // feedInstance is the same object that the filter copied from
                            // textMemoryList, so removing it there drops the stored post.
                            final UserTextMemoryRef feedInstance = (UserTextMemoryRef) feedItems.get(getAdapterPosition());
                            userInputDialogEditText.setText(feedInstance.content);

                            Button submit = dialogView.findViewById(R.id.commentSubmit);
                            Button cancel = dialogView.findViewById(R.id.commentCancel);
                            cancel.setVisibility(View.INVISIBLE);
                            userInputDialogEditText.setTypeface(typeface);

                            builder.setCancelable(false);
                            AlertDialog alertDialogAndroid = builder.create();
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(userInputDialogEditText.getText().toString().length() > 1)
                                    {
                                        textMemoryList.remove(feedInstance);
                                        // The edited post keeps its pid, so its uid link and its
                                        // place in the order stay, but its date becomes the moment
                                        // of the edit.
                                        textMemoryList.add(new UserTextMemoryRef(userInputDialogEditText.getText().toString(), feedInstance.pid, new Date()));
                                        Gson gson = new Gson();
                                        String textMemoryString = gson.toJson(textMemoryList);
                                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", textMemoryString).apply();
                                        alertDialogAndroid.dismiss();
                                        refreshFeed();
                                    }
                                }
                            });
                            alertDialogAndroid.show();
                        }
                    });

                    share.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // Renders this card as an image and hands it to the
                                                     // share chooser.
                                                     convertCardToImage(cardView);
                                                     bottomSheetDialog.dismiss();
                                                 }
                                             }
                    );

                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pid is read before deleteItem shifts positions. After
                            // deleteItem, getAdapterPosition no longer points at this post.
                            int pid = ((UserTextMemoryRef) feedItems.get(getAdapterPosition())).pid;

                            feedAdapter.deleteItem(getAdapterPosition());

                            // Every text post and every link with this pid is dropped, and the
                            // filtered copies refill the original lists in place.
                            List<UserTextMemoryRef> memoryLists = new ArrayList<>();
                            for(UserTextMemoryRef tml: textMemoryList)
                            {
                                if(tml.pid != pid)
                                    memoryLists.add(tml);
                            }
                            textMemoryList.clear();
                            textMemoryList.addAll(memoryLists);
                            memoryLists.clear();

                            List<UserPIDUIDRef> userPIDUIDRefs = new ArrayList<>();
                            for(UserPIDUIDRef lr: userPIDUIDRefList)
                            {
                                if(lr.pid != pid)
                                    userPIDUIDRefs.add(lr);
                            }
                            userPIDUIDRefList.clear();
                            userPIDUIDRefList.addAll(userPIDUIDRefs);
                            userPIDUIDRefs.clear();


                            Gson gson = new Gson();
                            String ttString = gson.toJson(textMemoryList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", ttString).apply();
                            String userPIDUIDRefString = gson.toJson(userPIDUIDRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", userPIDUIDRefString).apply();

                            refreshFeed();
                            bottomSheetDialog.dismiss();
                        }
                    });

                    bottomSheetDialog.setContentView(sheetView);
                    bottomSheetDialog.show();

                }
            });




        }
    }
    /**
     * Draws the card at its measured size into an ARGB bitmap and writes a JPEG to
     * "share_card_ofu.jpg" in the cache directory. That file is overwritten by each share, and
     * then the bitmap goes to shareImage. A card with zero measured size makes createBitmap throw,
     * which ends in the toast.
     */
    public void convertCardToImage(CardView card) {
        try {
            Bitmap b = Bitmap.createBitmap(card.getMeasuredWidth(), card.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            card.draw(canvas);
            File cachePath = new File(getCacheDir(), "share_card_ofu.jpg");
            cachePath.deleteOnExit();

            OutputStream outputStream = new FileOutputStream(cachePath);
            b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            shareImage(b);

        } catch (Exception e) {
            Toast.makeText(this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Each share inserts a new image entry into MediaStore, writes the JPEG into it and attaches
     * its Uri. A write failure is printed and toasted, and no chooser opens.
     */
    public void shareImage(Bitmap b)
    {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        // The text is sent along with the image as EXTRA_TEXT.
        share.putExtra(Intent.EXTRA_TEXT, "Created using Only For You app.");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Only For You");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The image is written to the new MediaStore entry, and that entry's Uri is what the
        // receiving app gets.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try
        {
            OutputStream outstream = getContentResolver().openOutputStream(uri);
            b.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            outstream.close();
        }
        catch (Exception e)
        {
            System.err.println(e.toString());
            Toast.makeText(OtherHome.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
            return;
        }

        share.putExtra(Intent.EXTRA_STREAM,uri);
        startActivity(Intent.createChooser(share, "Only For You - Sharing a card"));
        overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
    }

    /**
     * Card for a photo post. content is the nested list of the post's images. The avatar comes
     * from the user at arrayId when the holder is bound.
     */
    public class ViewHolder33 extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView titleDate;
        private ImageView userPhoto;
        RecyclerView content;
        private ImageView bottomMenu;

        CardView cardView;
        UserPhotoTitleRef titleObject;
        NestedAdapter nestedAdapter;

        /**
         * feedItems is the adapter's objectTemp, indexed by adapter position when a menu item is
         * clicked.
         */
        ViewHolder33(View itemView, final List<Object> feedItems) {
            super(itemView);
            // Find all Views in a single row
            title = itemView.findViewById(R.id.title);
            titleDate = itemView.findViewById(R.id.titleDate);
            title.setTypeface(typeface);
            titleDate.setTypeface(typeface);
            userPhoto = itemView.findViewById(R.id.userPhoto);
            content = itemView.findViewById(R.id.content);
            cardView = itemView.findViewById(R.id.cardView);
            bottomMenu = itemView.findViewById(R.id.bottomMenu);


            // The nested image list keeps a fixed size and does not scroll on its own, so the
            // outer feed handles scrolling.
            content.setHasFixedSize(true);
            content.setNestedScrollingEnabled(false);

            bottomMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(OtherHome.this, R.style.BottomSheetDialogTheme);
                    View sheetView = LayoutInflater.from(OtherHome.this).inflate(R.layout.bottom_sheet_layout, null);
                    TextView edit = sheetView.findViewById(R.id.edit);
                    TextView delete = sheetView.findViewById(R.id.delete);
                    TextView share = sheetView.findViewById(R.id.share);

                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bottomSheetDialog.dismiss();

                            View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_up_add_memory, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(OtherHome.this);
                            builder.setView(dialogView);
                            userInputDialogEditText = dialogView.findViewById(R.id.userInputDialog);
                            userInputDialogEditText.setHint("Say something about the uploaded photo(s)");


                            // Finds the current caption of this post, if any, to prefill the
                            // dialog. The matching title object is kept in titleObject so the
                            // submit listener can replace it.
                            UserPhotoMemoryRef feedInstance = (UserPhotoMemoryRef) feedItems.get(getAdapterPosition());

                            String tempTitle = "";
                            for(UserPhotoTitleRef fl: userPhotoTitleRefList)
                            {
                                if(fl.pid == feedInstance.pid)
                                {
                                    tempTitle = fl.title;
                                    titleObject = fl;
                                    break;
                                }
                            }
                            userInputDialogEditText.setText(tempTitle);
                            Button submit = dialogView.findViewById(R.id.commentSubmit);
                            Button cancel = dialogView.findViewById(R.id.commentCancel);
                            cancel.setVisibility(View.INVISIBLE);
                            userInputDialogEditText.setTypeface(typeface);

                            builder.setCancelable(false);
                            AlertDialog alertDialogAndroid = builder.create();
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(userInputDialogEditText.getText().toString().length() > 1)
                                    {
                                        // The old caption is removed and a new one with the same
                                        // pid is added, so onBindViewHolder still finds exactly
                                        // one caption for this post.
                                        userPhotoTitleRefList.remove(titleObject);
                                        userPhotoTitleRefList.add(new UserPhotoTitleRef(feedInstance.pid, userInputDialogEditText.getText().toString()));

                                        Gson gson = new Gson();
                                        String photoTitleString = gson.toJson(userPhotoTitleRefList);
                                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", photoTitleString).apply();
                                        alertDialogAndroid.dismiss();
                                        refreshFeed();
                                    }
                                }
                            });
                            alertDialogAndroid.show();
                        }
                    });

                    share.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     convertCardToImage(cardView);
                                                     bottomSheetDialog.dismiss();
                                                 }
                                             }
                    );

                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pid is read before deleteItem removes the row and shifts
                            // positions.
                            int pid = ((UserPhotoMemoryRef) feedItems.get(getAdapterPosition())).pid;
                            feedAdapter.deleteItem(getAdapterPosition());
                            // The photo post, its captions and its links with this pid are all
                            // dropped, and each list is refilled in place before being written
                            // back.
                            List<UserPhotoMemoryRef> memoryImageLists = new ArrayList<>();
                            for(UserPhotoMemoryRef fl: userPhotoMemoryRefList)
                            {
                                if(fl.pid != pid)
                                    memoryImageLists.add(fl);
                            }
                            userPhotoMemoryRefList.clear();
                            userPhotoMemoryRefList.addAll(memoryImageLists);
                            memoryImageLists.clear();

                            List<UserPhotoTitleRef> photoTitleRefList = new ArrayList<>();
                            for(UserPhotoTitleRef fl: userPhotoTitleRefList)
                            {
                                if(fl.pid != pid)
                                    photoTitleRefList.add(fl);
                            }
                            userPhotoTitleRefList.clear();
                            userPhotoTitleRefList.addAll(photoTitleRefList);
                            photoTitleRefList.clear();

                            List<UserPIDUIDRef> userPIDUIDRefs = new ArrayList<>();
                            for(UserPIDUIDRef lr: userPIDUIDRefList)
                            {
                                if(lr.pid != pid)
                                    userPIDUIDRefs.add(lr);
                            }
                            userPIDUIDRefList.clear();
                            userPIDUIDRefList.addAll(userPIDUIDRefs);
                            userPIDUIDRefs.clear();


                            Gson gson = new Gson();
                            String photoListString = gson.toJson(userPhotoMemoryRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", photoListString).apply();
                            String photoTitleString = gson.toJson(userPhotoTitleRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", photoTitleString).apply();
                            String userPIDUIDRefString = gson.toJson(userPIDUIDRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", userPIDUIDRefString).apply();

                            refreshFeed();
                            bottomSheetDialog.dismiss();
                        }
                    });

                    bottomSheetDialog.setContentView(sheetView);
                    bottomSheetDialog.show();

                }
            });


        }
    }

    /**
     * Grid of one photo post's images. fileNames comes from splitting the post's "##"-joined
     * names, and each entry is loaded from the "OFU" app directory.
     */
    public class NestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        String[] fileNames;

        NestedAdapter(String f[], Context context){
            this.fileNames = f;
            this.context = context;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grid_photo, parent, false);
            return new NestedViewHolder(view, fileNames);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NestedViewHolder viewHolder = (NestedViewHolder) holder;
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
            File myImageFile = new File(directory, fileNames[position]);
            // A missing file shows the default image, so a stale name still takes its cell.
            if(myImageFile.exists())
                Picasso.get().load(Uri.fromFile(myImageFile)).into(viewHolder.userPhoto);
            else
                Picasso.get().load(R.drawable.default_imageview).into(viewHolder.userPhoto);

        }

        @Override
        public int getItemCount() {
            // A post with a single name, without "##", gives one cell.
            return fileNames.length;
        }
    }

    /**
     * One image cell. A tap opens a cancelable dialog with that image at full size and a share
     * button.
     */
    public class NestedViewHolder extends RecyclerView.ViewHolder {
        ImageView userPhoto;
        public NestedViewHolder(@NonNull View itemView, String[] allFileNames) {
            super(itemView);
            userPhoto = itemView.findViewById(R.id.userPhoto);

            userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.selectedphoto, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(OtherHome.this);
                    builder.setView(dialogView);
                    ImageView imageView = dialogView.findViewById(R.id.imageView);
                    TextView share = dialogView.findViewById(R.id.sharePhoto);
                    share.setVisibility(View.INVISIBLE);

                    ContextWrapper cw = new ContextWrapper(OtherHome.this);
                    File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
                    // The position is read at tap time and indexes the same array that the adapter
                    // binds from.
                    File myImageFile = new File(directory, allFileNames[getAdapterPosition()]);
                    if(myImageFile.exists())
                        Picasso.get().load(Uri.fromFile(myImageFile)).into(imageView);
                    else
                        Picasso.get().load(R.drawable.default_imageview).into(imageView);
                    share.setVisibility(View.VISIBLE);

                    builder.setCancelable(true);
                    AlertDialog alertDialogAndroid = builder.create();
                    alertDialogAndroid.show();

                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shares whatever bitmap the dialog's image view holds when share is
                            // tapped.
                            Bitmap b = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                            shareImage(b);
                        }
                    });

                }
            });

        }
        /**
         * Same MediaStore steps as the activity's shareImage, with a chooser title for a single
         * photo.
         */
        public void shareImage(Bitmap b)
        {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            share.putExtra(Intent.EXTRA_TEXT, "Created using Only For You app.");

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Only For You");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try
            {
                OutputStream outstream = getContentResolver().openOutputStream(uri);
                b.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                outstream.close();
            }
            catch (Exception e)
            {
                System.err.println(e.toString());
                Toast.makeText(OtherHome.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
                return;
            }

            share.putExtra(Intent.EXTRA_STREAM,uri);
            startActivity(Intent.createChooser(share, "Only For You - Sharing a photo"));
            overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
        }

    }

    /**
     * Adapter for the horizontal users strip over usersArrayList. Each cell shows the user's
     * photo, and a marker shows on the selected row.
     */
    public class QuoteAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<UserRef> feedItems;

        QuoteAdapter2(List<UserRef> feedItemList) {
            this.feedItems = feedItemList;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_photo, parent, false);
            return new ViewHolder2(view, feedItems);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            ViewHolder2 viewHolder = (ViewHolder2) holder;

            final UserRef feedItem = feedItems.get(position);

            // selectedPosition is read at bind time, so notifyDataSetChanged after a selection
            // moves the marker.
            if (selectedPosition == position)
                viewHolder.selectedPhoto.setVisibility(View.VISIBLE);
            else
                viewHolder.selectedPhoto.setVisibility(View.INVISIBLE);

            // The same no-cache loading as the header, so a replaced profile photo shows its new
            // content.
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
            File myImageFile = new File(directory, feedItem.photo_name);
            if(myImageFile.exists())
            {
                Picasso.get().load(Uri.fromFile(myImageFile))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .into(viewHolder.userPhoto);
            }
            else
                viewHolder.userPhoto.setImageResource(R.drawable.default_imageview);
            startViewAnimation(viewHolder.userPhoto);



            viewHolder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user of type "O" is shown on this screen, and the strip is redrawn to move
                    // the marker. Any other user opens Home with that user's uid, and this screen
                    // finishes.
                    if (feedItem.type.equals("O")) {
                        setUserDetails(position);
                        QuoteAdapter2.this.notifyDataSetChanged();
                    }
                    else
                    {
                        Intent in = new Intent(OtherHome.this, Home.class);
                        in.putExtra("uid", feedItem.uid );
                        startActivity(in);
                        finish();
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return feedItems.size();
        }
    }

    /**
     * Holds the photo and the selection marker of one cell in the users strip.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {

        private ImageView userPhoto, selectedPhoto;


        ViewHolder2(View itemView, final List<UserRef> feedItems) {
            super(itemView);
            // Find all Views in a single row
            userPhoto = itemView.findViewById(R.id.userPhoto);
            selectedPhoto = itemView.findViewById(R.id.selectedPhoto);

        }
    }


}
