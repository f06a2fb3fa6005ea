/*
 * Main screen for one user's profile and memories. It reads users, text posts, photo posts, photo
 * captions and user-to-post links as Gson JSON from the "PREFERENCE" shared preferences, shows the
 * selected user's details, and builds a paged feed with the newest posts first. Posts reach a user
 * only through UserPIDUIDRef rows that pair a uid with a pid, and pid is one counter shared by
 * text and photo posts. setUserDetails, refreshFeed and the three tab listeners each rebuild
 * memoryObjectsList and refill objectTemp in place for the feed adapter, and addMoreToList pages
 * further items in. Adds, edits and deletes write the lists they touch back to preferences and end
 * in refreshFeed; for photos that happens once the caption is submitted.
 */
package com.dorderix.onlyforyou;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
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
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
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
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Started with an optional int extra "uid", where 0 or a missing extra selects the first stored
 * user. Search and Settings finish this activity after starting their screen, while the add
 * buttons leave it on the back stack.
 */
public class Home extends AppCompatActivity {

    TextView username, userdob, profileText, profileValue, addMemory, addPhotos, memory, photos, addModify,
            all, allValue, memoryValue, photosValue, search;
    ImageView userImage, addUser, settings, addOther;
    RecyclerView usersList, userDetails, userBasicDetails, appsView;
    /**
     * Raw JSON read in onCreate. "0" is the default when a key was never written, and both "0" and
     * "[]" leave the matching list as the empty list created just before parsing.
     */
    String usersListString, memoryListString, photoListString, photoTitleString, uidpidString;
    /**
     * arrayId indexes usersArrayList for the shown user and uid is that user's id. pid is the last
     * post id handed out, and nextStartValue is the index in memoryObjectsList where the next feed
     * page starts.
     */
    int arrayId = 0, uid = 0, pid, nextStartValue = 0;
    EditText userInputDialogEditText;
    Uri imageUri;
    /**
     * "##"-joined names of the image files saved for the photo post being built. saveImages resets
     * it at the first image of each pick and appends to it after each successful write.
     */
    String filesNames;
    /**
     * Detail labels indexed by UserMultiRef.type, so QuoteAdapter turns a stored type number into
     * its title through this list. It holds 19 entries, the same total setUserDetails shows in "of
     * 19 details".
     */
    List<String> properties = new ArrayList<>();
    /**
     * In-memory copies of the stored lists. Each change to one is followed by writing the whole
     * list back as JSON under its own key, so memory and preferences stay equal.
     */
    List<UserRef> usersArrayList;
    List<UserTextMemoryRef> textMemoryList;
    List<UserPhotoMemoryRef> userPhotoMemoryRefList;
    List<UserPhotoTitleRef> userPhotoTitleRefList;
    List<UserPIDUIDRef> userPIDUIDRefList;
    QuoteAdapter adapter;
    /**
     * Every post of the current user for the active view, sorted by sortObject. The feed never
     * shows it directly; it shows a growing prefix of it through objectTemp.
     */
    List<Object> memoryObjectsList = new ArrayList<>();
    /**
     * Target bounds in pixels, width 400 and height 800, that saveImages passes to decodeBitmap
     * when it scales a picked photo.
     */
    int width = 400, height = 800;
    /**
     * Tells a rebuild to notify the existing feedAdapter instead of creating a new adapter.
     * Rebuilds set it true at their start and back to false at their end, so it is false between
     * rebuilds.
     */
    boolean refresh = false;
    FrameLayout adContainerView;
    AdView adView;
    QuoteAdapter3 feedAdapter;
    /**
     * The list feedAdapter holds. After a rebuild it has the first 20 items of memoryObjectsList,
     * and each addMoreToList adds up to 20 more.
     */
    List<Object> objectTemp = new ArrayList<>();
    /**
     * Index in usersArrayList whose avatar QuoteAdapter2 marks as selected.
     */
    int selectedPosition = 0;
    LinearLayout allLayout, memoryLayout, photosLayout;
    QuoteAdapter2 usersAdapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private ProgressDialog progressDialog;
    Typeface typeface;
    /**
     * statusValCount is the next statusValues slot to show. The slots hold the details summary,
     * the photo count line and the text count line, and startHandler cycles them through
     * profileValue.
     */
    int statusValCount = 0;
    Handler handler = new Handler();
    Runnable runnable;
    String[] statusValues = new String[3];
    TextView text_apps;

    /**
     * Filled from the server response in loadAppsFromServer and shared with the AppsAdapter built
     * there.
     */
    List<RefApps> appsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Asks the Play update service for update info. If an update is available and an immediate
        // update is allowed, the full-screen update flow starts with this activity as host and 111
        // as the request code.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(Home.this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                Home.this,
                                111
                        );
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        // Posted so that loadBanner runs after the container is laid out. At that point getWidth
        // gives the real width that getAdSize needs.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });

        Intent intent = getIntent();
        // 0 when no uid extra was passed. The value is matched against usersArrayList further
        // down.
        uid = intent.getIntExtra("uid", 0);

        appsView = findViewById(R.id.appsView);
        text_apps = findViewById(R.id.text_apps);

        settings = findViewById(R.id.settings);
        userImage = findViewById(R.id.userImage);
        addUser = findViewById(R.id.addUser);
        username = findViewById(R.id.username);
        userdob = findViewById(R.id.userdob);
        profileText = findViewById(R.id.profileText);
        profileValue = findViewById(R.id.profileValue);
        addMemory = findViewById(R.id.addMemory);
        addPhotos = findViewById(R.id.addPhotos);
        memory = findViewById(R.id.memory);
        photos = findViewById(R.id.photos);
        addModify = findViewById(R.id.addModify);
        memoryValue = findViewById(R.id.memoryValue);
        photosValue = findViewById(R.id.photosValue);
        usersList = findViewById(R.id.usersList);
        userDetails = findViewById(R.id.userDetails);
        userBasicDetails = findViewById(R.id.userBasicDetails);
        all = findViewById(R.id.all);
        allValue = findViewById(R.id.allValue);
        search = findViewById(R.id.search);
        addOther = findViewById(R.id.addOther);
        allLayout = findViewById(R.id.allLayout);
        memoryLayout = findViewById(R.id.memoryLayout);
        photosLayout = findViewById(R.id.photosLayout);

        // The lists start empty so that a fresh install still has lists to add to. Stored JSON
        // below replaces them when present.
        usersArrayList = new ArrayList<>();
        textMemoryList = new ArrayList<>();
        userPhotoMemoryRefList = new ArrayList<>();
        userPhotoTitleRefList = new ArrayList<>();
        userPIDUIDRefList = new ArrayList<>();

        // Lato Medium from assets. It is applied to these views and again to every dialog and card
        // built later.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");

        username.setTypeface(typeface);
        userdob.setTypeface(typeface);
        profileText.setTypeface(typeface);
        profileValue.setTypeface(typeface);
        addMemory.setTypeface(typeface);
        addPhotos.setTypeface(typeface);
        memory.setTypeface(typeface);
        photos.setTypeface(typeface);
        addModify.setTypeface(typeface);
        memoryValue.setTypeface(typeface);
        photosValue.setTypeface(typeface);
        all.setTypeface(typeface);
        allValue.setTypeface(typeface);
        search.setTypeface(typeface);

        // The users appear as a horizontal row of avatars.
        LinearLayoutManager usersLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        usersList.setLayoutManager(usersLayoutManager);
        usersList.setHasFixedSize(false);
        usersList.setNestedScrollingEnabled(false);

        LinearLayoutManager feedLayoutManager = new LinearLayoutManager(this);
        userDetails.setLayoutManager(feedLayoutManager);
        userDetails.setHasFixedSize(false);
        userDetails.setNestedScrollingEnabled(false);
        // The listener's onLoadMore hook calls addMoreToList, which appends the next page of up to
        // 20 items from memoryObjectsList.
        scrollListener = new EndlessRecyclerViewScrollListener(feedLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                addMoreToList();
            }
        };
        userDetails.addOnScrollListener(scrollListener);

        LinearLayoutManager detailsLayoutManager = new LinearLayoutManager(this);
        userBasicDetails.setLayoutManager(detailsLayoutManager);
        userBasicDetails.setHasFixedSize(false);
        userBasicDetails.setNestedScrollingEnabled(true);

        // All stored state lives in one preferences file. The keys read here are the same keys
        // that the add, edit and delete handlers write.
        usersListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("usersList", "0");
        memoryListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("memoryList", "0");
        photoListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoListString", "0");
        photoTitleString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoTitleString", "0");
        uidpidString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("uidpidString", "0");

        // Post id counter for both text and photo posts. Each new post increments it and stores it
        // before use, so ids keep growing across restarts.
        pid = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("pid", 0);

        Gson gson = new Gson();
        // Gson needs a TypeToken to build a typed List; a plain List class would give untyped
        // maps.
        Type usersListType = new TypeToken<List<UserRef>>() {}.getType();
        if (!usersListString.equals("0") && !usersListString.equals("[]")) {
            usersArrayList = gson.fromJson(usersListString, usersListType);
        }

        Type memoryListType = new TypeToken<List<UserTextMemoryRef>>() {}.getType();
        if (!memoryListString.equals("0") && !memoryListString.equals("[]")) {
            textMemoryList = gson.fromJson(memoryListString, memoryListType);
        }

        Type photosListType = new TypeToken<List<UserPhotoMemoryRef>>() {}.getType();
        if (!photoListString.equals("0") && !photoListString.equals("[]")) {
            userPhotoMemoryRefList = gson.fromJson(photoListString, photosListType);
        }

        Type photosTitleListType = new TypeToken<List<UserPhotoTitleRef>>() {}.getType();
        if (!photoTitleString.equals("0") && !photoTitleString.equals("[]")) {
            userPhotoTitleRefList = gson.fromJson(photoTitleString, photosTitleListType);
        }

        Type uidpidListType = new TypeToken<List<UserPIDUIDRef>>() {}.getType();
        if (!uidpidString.equals("0") && !uidpidString.equals("[]")) {
            userPIDUIDRefList = gson.fromJson(uidpidString, uidpidListType);
        }

        // A uid of 0 selects the first user. Otherwise arrayId becomes the index of the last user
        // with that uid; with no match it stays 0, the first user.
        if (uid == 0) {
            arrayId = 0;
        } else {
            for (int i = 0; i < usersArrayList.size(); i++) {
                if (usersArrayList.get(i).uid == uid) {
                    arrayId = i;
                }
            }
        }

        // QuoteAdapter2 holds usersArrayList itself, and a click on an avatar calls setUserDetails
        // with that avatar's position.
        usersAdapter = new QuoteAdapter2(usersArrayList);
        usersList.setAdapter(usersAdapter);

        // Order matters here: a label's position in this list is the UserMultiRef.type value that
        // QuoteAdapter looks up, from 0 for the father label to 18 for long term goals.
        properties.add("Father's name");
        properties.add("Mother's name");
        properties.add("Birth place");
        properties.add("Native place");
        properties.add("Siblings");
        properties.add("Friends names");
        properties.add("Hobbies");
        properties.add("Likes");
        properties.add("Dislikes");
        properties.add("Favorite colors");
        properties.add("Favorite food");
        properties.add("Favorite dress");
        properties.add("Favorite TV shows");
        properties.add("Favorite sports/games");
        properties.add("Favorite songs");
        properties.add("Favorite movies");
        properties.add("Favorite holiday destinations");
        properties.add("Short term goals");
        properties.add("Long term goals");

        // With users stored, the selected user is shown here if its type is "U". Any other type is
        // handed to OtherHome with the uid as received, and this activity finishes. With no users
        // nothing is shown, and the add buttons send to MainActivity instead.
        if (usersArrayList.size() > 0) {
            if (usersArrayList.get(arrayId).type.equals("U")) {
                setUserDetails(arrayId);
            } else {
                Intent otherIntent = new Intent(Home.this, OtherHome.class);
                otherIntent.putExtra("uid", uid);
                startActivity(otherIntent);
                finish();
            }
        }

        // Opens OtherAdd on top of this screen.
        addOther.setOnClickListener(view -> {
            startActivity(new Intent(Home.this, OtherAdd.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens the content picker for one image, and profilePhotoPicker saves the result
               // as the current user's profile photo.
               profilePhotoPicker.launch("image/*");
            }
        });

        // Search and Settings receive the current uid, and this activity finishes. onDestroy then
        // removes the status rotation posted by startHandler.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, Search.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home.this, Settings.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

        // A text post needs a user to attach to. With no users the click opens MainActivity
        // instead of the dialog.
        addMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usersArrayList.size() > 0) {
                    // The same dialog layout serves text posts, photo captions and both edit
                    // dialogs. Only the hint and the cancel button's visibility differ.
                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_up_add_memory, null);

                    // Build a new dialog.
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
                    alertDialogBuilder.setView(v);
                    userInputDialogEditText = v.findViewById(R.id.userInputDialog);
                    Button submit = v.findViewById(R.id.commentSubmit);
                    Button cancel = v.findViewById(R.id.commentCancel);
                    userInputDialogEditText.setTypeface(typeface);
                    // Back presses and outside touches do not close it, so only submit and cancel
                    // do.
                    alertDialogBuilder.setCancelable(false);

                    // create alert dialog
                    final AlertDialog alertDialogAndroid = alertDialogBuilder.create();

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The text needs at least two characters. A shorter entry makes submit
                            // do nothing, and the dialog stays open.
                            if (userInputDialogEditText.getText().toString().length() > 1) {
                                // The counter is bumped and stored before the post is built, so
                                // the post and its link row share this pid. Example: pid 6 becomes
                                // 7, the text post gets pid 7, and the link (uid, 7) ties it to
                                // the current user.
                                pid++;

                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("pid", pid).apply();
                                textMemoryList.add(new UserTextMemoryRef(userInputDialogEditText.getText().toString(), pid, new Date()));
                                Gson gson = new Gson();
                                String json = gson.toJson(textMemoryList);
                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", json).apply();

                                // Without this link row the post would be stored but never appear
                                // in any feed, since feeds find posts only through these rows.
                                userPIDUIDRefList.add(new UserPIDUIDRef(uid, pid));
                                json = gson.toJson(userPIDUIDRefList);
                                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", json).apply();

                                alertDialogAndroid.dismiss();

                                // The new post has the highest pid, so after sorting it is the
                                // first feed item.
                                refreshFeed();
                            }
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialogAndroid.cancel();
                        }
                    });

                    alertDialogAndroid.show();
                } else {
                    startActivity(new Intent(Home.this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

        addPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usersArrayList.size() > 0) {
                    // Photo posts need a user too. getGallery opens the picker, and startForResult
                    // handles the picked images.
                    getGallery();
                } else {
                    startActivity(new Intent(Home.this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

        addModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usersArrayList.size() > 0) {
                    // UpdateProperties receives the uid and the full name of the user shown.
                    Intent intent = new Intent(Home.this, UpdateProperties.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("name", usersArrayList.get(arrayId).first_name + " " + usersArrayList.get(arrayId).last_name);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Home.this, MainActivity.class));
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // refresh is set here, so the branch below notifies the existing feedAdapter rather
                // than building a new one. That adapter is created by setUserDetails; with no users
                // there is none yet, and the branch builds it.
                refresh = true;
                // "All" tab: rebuilds the list from both post kinds and updates the three counters
                // too, unlike the other two tabs.
                memoryObjectsList.clear();

                // Photo posts are added first, so memoryObjectsList.size() at this point is the
                // photo count. A post is added once for each link row that has this uid and its
                // pid.
                for (UserPhotoMemoryRef p : userPhotoMemoryRefList) {
                    for (UserPIDUIDRef u : userPIDUIDRefList) {
                        if (uid == u.uid) {
                            if (u.pid == p.pid) {
                                memoryObjectsList.add(p);
                            }
                        }
                    }
                }

                photosValue.setText(String.valueOf(memoryObjectsList.size()));
                startViewAnimation(photosValue);

                for (UserTextMemoryRef m : textMemoryList) {
                    for (UserPIDUIDRef u : userPIDUIDRefList) {
                        if (uid == u.uid) {
                            if (u.pid == m.pid) {
                                memoryObjectsList.add(m);
                            }
                        }
                    }
                }

                // The text count is the total minus the photo count read back from photosValue.
                // Example: 3 photo posts and 5 text posts give photosValue 3, memoryValue 8 - 3 =
                // 5 and allValue 8.
                memoryValue.setText(String.valueOf(memoryObjectsList.size() - Integer.parseInt(photosValue.getText().toString())));
                startViewAnimation(memoryValue);

                allValue.setText(String.valueOf(memoryObjectsList.size()));
                startViewAnimation(allValue);

                // objectTemp is the list feedAdapter holds. It is cleared and refilled in place so
                // the adapter keeps seeing the same list object.
                objectTemp.clear();

                sortObject(memoryObjectsList);

                // Copies at most the first 20 items, indexes 0 to 19, as the first page.
                // nextStartValue 20 is where addMoreToList resumes.
                for (int i = 0; i < memoryObjectsList.size(); i++) {
                    objectTemp.add(memoryObjectsList.get(i));
                    if (i == 19) {
                        break;
                    }
                }

                nextStartValue = 20;

                if (refresh && feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                } else {
                    feedAdapter = new QuoteAdapter3(objectTemp);
                    userDetails.setAdapter(feedAdapter);
                }

                // An empty result hides the feed list, and a tab with items shows it again.
                if (memoryObjectsList.size() == 0) {
                    userDetails.setVisibility(View.GONE);
                } else {
                    userDetails.setVisibility(View.VISIBLE);
                }

                refresh = false;
            }
        });

        // Text-only tab. It rebuilds the list from text posts alone and leaves the three counters
        // as they were.
        memoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh = true;
                memoryObjectsList.clear();

                for (UserTextMemoryRef m : textMemoryList) {
                    for (UserPIDUIDRef u : userPIDUIDRefList) {
                        if (uid == u.uid) {
                            if (u.pid == m.pid) {
                                memoryObjectsList.add(m);
                            }
                        }
                    }
                }

                objectTemp.clear();

                sortObject(memoryObjectsList);

                for (int i = 0; i < memoryObjectsList.size(); i++) {
                    objectTemp.add(memoryObjectsList.get(i));
                    if (i == 19) {
                        break;
                    }
                }

                nextStartValue = 20;


                // As in the all tab, refresh was set true above, so a new adapter is created only
                // when no feedAdapter exists yet.
                if (refresh && feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                } else {
                    feedAdapter = new QuoteAdapter3(objectTemp);
                    userDetails.setAdapter(feedAdapter);
                }

                if (memoryObjectsList.size() == 0) {
                    userDetails.setVisibility(View.GONE);
                } else {
                    userDetails.setVisibility(View.VISIBLE);
                }

                refresh = false;
            }
        });

        // Photo-only tab, with the same steps applied to photo posts.
        photosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh = true;
                memoryObjectsList.clear();

                for (UserPhotoMemoryRef p : userPhotoMemoryRefList) {
                    for (UserPIDUIDRef u : userPIDUIDRefList) {
                        if (uid == u.uid) {
                            if (u.pid == p.pid) {
                                memoryObjectsList.add(p);
                            }
                        }
                    }
                }

                objectTemp.clear();

                sortObject(memoryObjectsList);

                for (int i = 0; i < memoryObjectsList.size(); i++) {
                    objectTemp.add(memoryObjectsList.get(i));
                    if (i == 19) {
                        break;
                    }
                }

                nextStartValue = 20;

                if (refresh && feedAdapter != null) {
                    feedAdapter.notifyDataSetChanged();
                } else {
                    feedAdapter = new QuoteAdapter3(objectTemp);
                    userDetails.setAdapter(feedAdapter);
                }

                if (memoryObjectsList.size() == 0) {
                    userDetails.setVisibility(View.GONE);
                } else {
                    userDetails.setVisibility(View.VISIBLE);
                }

                refresh = false;
            }
        });

        // Starts MainActivity, the same screen the add buttons open when no user exists.
        addUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home.this, MainActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Created once and reused by the multi-image save path to show "Saving..." while the files
        // are written.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        
        loadApps();
    }

    /**
     * Sets the apps row to scroll horizontally before its data arrives.
     */
    private void loadApps() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(Home.this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        appsView.setLayoutManager(layoutManager);

        loadAppsFromServer();
    }

    private void loadAppsFromServer() {
        // Retrofit with Gson conversion. myAppsPics is called with "ofu", and enqueue runs the
        // request off the main thread.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://apps.example/my_apps_pics/").addConverterFactory(GsonConverterFactory.create()).build();
        InterfaceOnlineData interfaceOnlineData = retrofit.create(InterfaceOnlineData.class);
        Call<List<RefApps>> call = interfaceOnlineData.myAppsPics("ofu");

        call.enqueue(new Callback<List<RefApps>>() {
            @Override
            public void onResponse(Call<List<RefApps>> call, Response<List<RefApps>> response) {
                List<RefApps> list = response.body();
                // A null body, which Retrofit gives for a non-success HTTP status, hides the row
                // and its heading. So does a failed call.
                if (list != null) {
                    appsList.addAll(list);
                    AppsAdapter adapter = new AppsAdapter(appsList);
                    appsView.setAdapter(adapter);

                    appsView.setVisibility(View.VISIBLE);
                    text_apps.setVisibility(View.VISIBLE);
                } else {
                    Log.i(" ### ", "empty");
                    appsView.setVisibility(View.GONE);
                    text_apps.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<RefApps>> call, Throwable t) {
                Log.i(" ###e ", t.getMessage().toString());
                appsView.setVisibility(View.GONE);
                text_apps.setVisibility(View.GONE);
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // adView is null until the posted loadBanner has run. Lifecycle calls that arrive before
        // that skip it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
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
     * Builds a fresh AdView on each call and swaps it into the container, sized by getAdSize, then
     * starts the ad request.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Replace ad container with new ad view.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Calculate the adaptive ad size.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Width in dp for the adaptive banner. Example: a container 1080 pixels wide at density 2.75
     * gives 1080 / 2.75 = 392.7, and the int cast makes it 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the width to use for the ad.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // Fall back to the screen width while the container has no width yet.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Return the optimal size depends on your orientation (landscape or portrait).
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Plays the zoom_in animation on a view. It is used each time a value, avatar or card is
     * redrawn.
     */
    public void startViewAnimation(View v) {
        Animation viewAnimator = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        v.startAnimation(viewAnimator);
    }

    /**
     * Restarts the status rotation from slot 0. The runnable shows one line, moves the index on
     * with wrap-around, and posts itself again after 2000 ms, so with 3 slots each line returns
     * every 6 seconds. setUserDetails removes the previous runnable before calling this, so only
     * one loop runs.
     */
    public void startHandler() {
        statusValCount = 0;
        runnable = new Runnable() {
            @Override
            public void run() {
                profileValue.setText(statusValues[statusValCount]);
                statusValCount++;
                if (statusValCount == statusValues.length) {
                    statusValCount = 0;
                }
                handler.postDelayed(this, 2000);
            }
        };
        handler.post(runnable);
    }

    /**
     * Appends the next page from memoryObjectsList; feedAdapter must exist. Example with 45 items:
     * after a rebuild objectTemp holds 0 to 19, the next calls add 20 to 39 and then 40 to 44, and
     * nextStartValue goes to 40 and then 60. Later calls add nothing and report a range of 0
     * items.
     */
    public void addMoreToList() {
        int start = objectTemp.size();
        for (int i = nextStartValue; i < memoryObjectsList.size(); i++) {
            objectTemp.add(memoryObjectsList.get(i));
            if (i == nextStartValue + 19) {
                break;
            }
        }
        nextStartValue += 20;
        // The adapter shows the appended rows only once it is told of them.
        feedAdapter.notifyItemRangeInserted(start, objectTemp.size() - start);
    }

    /**
     * Sorts in place by pid, highest first, across both post kinds, so the newest post leads. Each
     * branch compares rhs with lhs to get descending order, and the four branches cover the four
     * pairings of photo and text posts. Example: pids 3 (photo), 9 (text) and 5 (text) sort to 9,
     * 5, 3.
     */
    public void sortObject(List<?> wordList) {

        Collections.sort(wordList, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof UserPhotoMemoryRef && rhs instanceof UserPhotoMemoryRef) {
                    return Integer.compare(((UserPhotoMemoryRef) rhs).pid, ((UserPhotoMemoryRef) lhs).pid);

                } else if (lhs instanceof UserTextMemoryRef && rhs instanceof UserTextMemoryRef) {

                    return Integer.compare(((UserTextMemoryRef) rhs).pid, ((UserTextMemoryRef) lhs).pid);

                } else if (lhs instanceof UserPhotoMemoryRef && rhs instanceof UserTextMemoryRef) {

                    return Integer.compare(((UserTextMemoryRef) rhs).pid, ((UserPhotoMemoryRef) lhs).pid);

                }
                return Integer.compare(((UserPhotoMemoryRef) rhs).pid, ((UserTextMemoryRef) lhs).pid);
            }
        });


    }

    /**
     * Rebuilds the current user's feed, counters and status lines after a post is added, edited or
     * deleted.
     * feedAdapter must already exist, since it is only notified here.
     */
    public void refreshFeed() {

        // Runs the same join and counting as setUserDetails and the all tab, and also updates the
        // two count slots of the status rotation.
        memoryObjectsList.clear();
        refresh = true;

        for (UserPhotoMemoryRef p : userPhotoMemoryRefList) {
            for (UserPIDUIDRef u : userPIDUIDRefList) {
                if (uid == u.uid) {
                    if (u.pid == p.pid) {
                        memoryObjectsList.add(p);
                    }
                }
            }
        }

        photosValue.setText(String.valueOf(memoryObjectsList.size()));
        startViewAnimation(photosValue);
        // Slot 1 is rewritten here and slot 2 below, so the next turn of the rotation shows the
        // new counts.
        statusValues[1] = photosValue.getText().toString() + " Photo posts.";

        for (UserTextMemoryRef m : textMemoryList) {
            for (UserPIDUIDRef u : userPIDUIDRefList) {
                if (uid == u.uid) {
                    if (u.pid == m.pid) {
                        memoryObjectsList.add(m);
                    }
                }
            }
        }

        memoryValue.setText(String.valueOf(memoryObjectsList.size() - Integer.parseInt(photosValue.getText().toString())));
        startViewAnimation(memoryValue);

        allValue.setText(String.valueOf(memoryObjectsList.size()));
        startViewAnimation(allValue);
        statusValues[2] = memoryValue.getText().toString() + " Text posts.";

        objectTemp.clear();

        sortObject(memoryObjectsList);

        for (int i = 0; i < memoryObjectsList.size(); i++) {
            objectTemp.add(memoryObjectsList.get(i));
            if (i == 19) {
                break;
            }
        }

        // An empty result leaves the list's visibility as it was. A result with items makes the
        // list visible again.
        if (memoryObjectsList.size() > 0) {
            userDetails.setVisibility(View.VISIBLE);
        }

        nextStartValue = 20;

        // objectTemp was refilled in place, so notifying feedAdapter is enough to redraw.
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the gallery result from getGallery. A multi-pick comes back as ClipData and a single
     * pick as the intent's data. Both paths store one photo post whose pid names every file of the
     * pick, link it to the current user, and then ask for a caption.
     */
    ActivityResultLauncher<Intent> startForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Nothing was picked.
                    if (result.getData() == null) {
                        return;
                    }
                    if (result.getData().getClipData() != null) {
                        progressDialog.setMessage("Saving...");
                        progressDialog.show();

                        //Execution for multiple images
                        Log.i(" ### ", "inside ");
                        // Number of images chosen in this pick.
                        int count = result.getData().getClipData().getItemCount();
                        Toast.makeText(Home.this, "Saving!", Toast.LENGTH_SHORT).show();

                        // One pid covers the whole batch. saveImages names each file from this pid
                        // and the image's index, so two images under pid 12 become 12_0p.jpg and
                        // 12_1p.jpg.
                        pid++;

                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("pid", pid).apply();

                        // Each image is saved under its index, and index 0 also clears filesNames.
                        // An image that fails to save is skipped, so the names gathered are only
                        // the files written for this pick.
                        for (int i = 0; i < count; i++) {
                            imageUri = result.getData().getClipData().getItemAt(i).getUri();
                            saveImages(imageUri, i);
                        }

                        // No image of the batch could be saved, so no post is made.
                        if (filesNames == null) {
                            progressDialog.dismiss();
                            Toast.makeText(Home.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // filesNames now holds every saved file name of this batch joined by "##".
                        userPhotoMemoryRefList.add(new UserPhotoMemoryRef(pid, new Date(), filesNames));
                        Gson gson = new Gson();
                        String json = gson.toJson(userPhotoMemoryRefList);
                        // The whole photo list is written back, and then the link row ties the
                        // post to the current user, as for text posts.
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", json).apply();

                        userPIDUIDRefList.add(new UserPIDUIDRef(uid, pid));
                        json = gson.toJson(userPIDUIDRefList);
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", json).apply();

                        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_up_add_memory, null);

                        // Build a new dialog.
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
                        alertDialogBuilder.setView(v);
                        userInputDialogEditText = v.findViewById(R.id.userInputDialog);
                        userInputDialogEditText.setHint("Say something about the uploaded photo(s)");
                        Button submit = v.findViewById(R.id.commentSubmit);
                        Button cancel = v.findViewById(R.id.commentCancel);

                        // Cancel is hidden and the dialog is not cancelable, so a caption of at
                        // least two characters is the only way out. The post itself is already
                        // stored at this point.
                        cancel.setVisibility(View.INVISIBLE);

                        userInputDialogEditText.setTypeface(typeface);
                        alertDialogBuilder.setCancelable(false);

                        // create alert dialog
                        final AlertDialog alertDialogAndroid = alertDialogBuilder.create();

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (userInputDialogEditText.getText().toString().length() > 1) {

                                    // The caption is a separate row keyed by the batch pid.
                                    // QuoteAdapter3 shows the first caption row it finds for a
                                    // post's pid.
                                    userPhotoTitleRefList.add(new UserPhotoTitleRef(pid, userInputDialogEditText.getText().toString()));
                                    Gson gson = new Gson();
                                    String json = gson.toJson(userPhotoTitleRefList);
                                    getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", json).apply();

                                    alertDialogAndroid.dismiss();

                                    refreshFeed();
                                }
                            }
                        });

                        // The progress dialog closes as the caption dialog opens; the saves above
                        // ran synchronously on this thread.
                        progressDialog.dismiss();

                        alertDialogAndroid.show();


                    } else if (result.getData().getData() != null) {
                        //Execution for single image
                        imageUri = result.getData().getData();

                        pid++;

                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("pid", pid).apply();

                        saveImages(imageUri, 0);

                        if (filesNames == null) {
                            Toast.makeText(Home.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        userPhotoMemoryRefList.add(new UserPhotoMemoryRef(pid, new Date(), filesNames));
                        Gson gson = new Gson();
                        String json = gson.toJson(userPhotoMemoryRefList);
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", json).apply();

                        userPIDUIDRefList.add(new UserPIDUIDRef(uid, pid));
                        json = gson.toJson(userPIDUIDRefList);
                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", json).apply();

                        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_up_add_memory, null);

                        // Build a new dialog.
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
                        alertDialogBuilder.setView(v);
                        userInputDialogEditText = v.findViewById(R.id.userInputDialog);
                        userInputDialogEditText.setHint("Say something about the uploaded photo");
                        Button submit = v.findViewById(R.id.commentSubmit);
                        Button cancel = v.findViewById(R.id.commentCancel);

                        cancel.setVisibility(View.INVISIBLE);

                        userInputDialogEditText.setTypeface(typeface);
                        alertDialogBuilder.setCancelable(false);

                        // create alert dialog
                        final AlertDialog alertDialogAndroid = alertDialogBuilder.create();

                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (userInputDialogEditText.getText().toString().length() > 1) {

                                    userPhotoTitleRefList.add(new UserPhotoTitleRef(pid, userInputDialogEditText.getText().toString()));
                                    Gson gson = new Gson();
                                    String json = gson.toJson(userPhotoTitleRefList);
                                    getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", json).apply();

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
     * Decodes the picked image subsampled towards 150 by 150 pixels and writes it as "user" + uid
     * + "p.jpg" in the OFU directory, replacing any earlier file of that name. It then shows the
     * image at once. Any failure is caught and logged, and the shown photo stays as it was.
     */
    ActivityResultLauncher<String> profilePhotoPicker = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    final String directoryName = "OFU";
                    try {
                        if (uri.getPath() != null) {
                            String ImageFilePath = FileUtils2.getPath(Home.this, uri);
                            // A path that FileUtils2 cannot resolve throws here and lands in the
                            // catch.
                            Objects.requireNonNull(ImageFilePath);
                            File file = new File(ImageFilePath);
                            Bitmap bitmap = decodeBitmap(file, 150, 150);
                            // A file that is no image decodes to null, and the old photo stays.
                            Objects.requireNonNull(bitmap);
                            ContextWrapper cw = new ContextWrapper(Home.this);
                            // getDir creates the app-private directory when it is missing, so the
                            // mkdirs branch is only a fallback.
                            File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            // profile photo of the current user
                            String fileName = "user" + uid + "p.jpg";
                            File mypath = new File(directory, fileName);
                            // try-with-resources closes the stream even if compress throws.
                            // Quality 100 keeps the JPEG at the highest setting.
                            try (FileOutputStream fos = new FileOutputStream(mypath)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            }

                            userImage.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

    /**
     * Opens the system picker for images with multiple selection allowed. The result arrives in
     * startForResult.
     */
    public void getGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startForResult.launch(intent);
    }

    /**
     * Decodes one picked image scaled towards width by height, writes it as JPEG named pid_count
     * plus "p.jpg" in OFU, and appends that name to filesNames. It reads the current pid, so the
     * caller bumps pid first. Errors are caught and logged, which leaves filesNames unchanged for
     * that image.
     */
    public void saveImages(Uri imageUri, int count) {
        final String directoryName = "OFU";
        String fileName;
        // A batch starts with no names, so an image that is not saved leaves none of an earlier
        // post's names behind.
        if (count == 0) {
            filesNames = null;
        }
        try {
            if (imageUri.getPath() != null) {
                String ImageFilePath = FileUtils2.getPath(this, imageUri);
                Objects.requireNonNull(ImageFilePath);
                File file = new File(ImageFilePath);
                Bitmap bitmap = decodeBitmap(file, width, height);
                // A file that is no image decodes to null and is not saved.
                Objects.requireNonNull(bitmap);
                ContextWrapper cw = new ContextWrapper(this);
                File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // Names stay unique because each post has its own pid and each image in the post
                // its own index.
                fileName = pid + "_" + count + "p.jpg";
                File mypath = new File(directory, fileName);
                try (FileOutputStream fos = new FileOutputStream(mypath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }

                // The first saved image starts a new list and later ones append with "##". The
                // batch above ends as "7_0p.jpg##7_1p.jpg##7_2p.jpg". This is the form
                // NestedAdapter splits back apart.
                if (filesNames == null) {
                    filesNames = pid + "_" + count + "p.jpg";
                } else {
                    filesNames += "##" + pid + "_" + count + "p.jpg";
                }

                // The bitmap is on disk and not kept, so its memory is released right away.
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns the largest power of two that keeps both halved sides at or above the requested
     * size. Example: a 4000 by 3000 photo with reqWidth 400 and reqHeight 800 has halves 2000 and
     * 1500. Sample 2 passes (1500 >= 800 and 2000 >= 400), then 750 < 800 stops the loop, so the
     * result is 2 and the decode is 2000 by 1500.
     */
    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the request keeps sample size 1.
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
     * Decodes in two passes. The first, with inJustDecodeBounds, fills only the size into options,
     * and the second decodes the pixels with the computed sample size. The request is first capped
     * at the image's own size, so a small image decodes at full size. BitmapFactory returns null
     * for a file it cannot decode.
     */
    private Bitmap decodeBitmap(File mFile, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options,
                options.outWidth < reqWidth ? options.outWidth : reqWidth,
                options.outHeight < reqHeight ? options.outHeight : reqHeight
        );

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
    }

    /**
     * Shows the user at position: photo, name, basic fields, detail rows, counters and feed, and
     * then restarts the status rotation. It sets arrayId, selectedPosition and uid, which the feed
     * join, the card avatars and new posts all read, so it runs whenever another own user is
     * selected.
     */
    public void setUserDetails(int position) {
        // Stops the running status rotation so that startHandler at the end leaves only one loop.
        handler.removeCallbacks(runnable);

        selectedPosition = position;
        Log.i("### sp ", selectedPosition + "");
        arrayId = position;

        ContextWrapper cw = new ContextWrapper(this);
        final String directoryName = "OFU";
        File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);
        // Picasso skips its memory cache, so a photo file replaced under the same name is read
        // fresh.
        File myImageFile = new File(directory, usersArrayList.get(position).photo_name);
        if (myImageFile.exists()) {
            Picasso.get()
                    .load(Uri.fromFile(myImageFile))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(userImage);
        } else {
            userImage.setImageResource(R.drawable.default_imageview);
        }

        startViewAnimation(userImage);

        String temp = usersArrayList.get(position).first_name + " " + usersArrayList.get(position).last_name;
        username.setText(temp);
        startViewAnimation(username);
        // Builds HTML with bold labels for Html.fromHtml. An empty father or mother field shows a
        // placeholder, and the two places are joined with a comma when both exist.
        temp = "<b>Date of birth : </b>" + usersArrayList.get(position).dob_day + " - " + usersArrayList.get(position).dob_month + " - " + usersArrayList.get(position).dob_year;
        if (usersArrayList.get(position).father.length() > 0) {
            temp = temp + "<br><b>Father : </b>" + usersArrayList.get(position).father;
        } else {
            temp = temp + "<br><b>Father : </b> You didn't add yet";
        }
        if (usersArrayList.get(position).mother.length() > 0) {
            temp = temp + "<br><b>Mother : </b>" + usersArrayList.get(position).mother;
        } else {
            temp = temp + "<br><b>Mother : </b> You didn't add yet";
        }
        if (usersArrayList.get(position).birth_place.length() > 0 && usersArrayList.get(position).native_place.length() > 0) {
            temp = temp + "<br><b>Birth & Native Places : </b>" + usersArrayList.get(position).birth_place + ",  " + usersArrayList.get(position).native_place;
        } else if (usersArrayList.get(position).birth_place.length() > 0) {
            temp = temp + "<br><b>Birth & Native Places : </b>" + usersArrayList.get(position).birth_place;
        } else if (usersArrayList.get(position).native_place.length() > 0) {
            temp = temp + "<br><b>Birth & Native Places : </b>" + usersArrayList.get(position).native_place;
        } else {
            temp = temp + "<br><b>Birth & Native Places : </b> You didn't add yet";
        }
        userdob.setText(Html.fromHtml(temp));
        startViewAnimation(userdob);

        // Detail rows are read from preferences on each call rather than kept in a field, so rows
        // saved by other screens show on the next selection.
        String userMultiListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("userMultiString", "0");
        List<UserMultiRef> userMultiRefList = new ArrayList<>();
        Gson gson = new Gson();
        Type userMultiListType = new TypeToken<List<UserMultiRef>>() {
        }.getType();
        if (!userMultiListString.equals("0") && !userMultiListString.equals("[]")) {
            userMultiRefList = gson.fromJson(userMultiListString, userMultiListType);
        }

        List<Integer> metaValues = new ArrayList<>();
        for (UserMultiRef u : userMultiRefList) {
            if (u.uid == usersArrayList.get(position).uid) {
                metaValues.add(u.type);
            }
        }

        // Counts the distinct detail types of this user, plus one for each filled basic field.
        // Example: types 4, 6 and 6 with only the father filled give 2 + 1 = 3, shown as "Added 3
        // of 19 details."
        Set<Integer> hashSet = new HashSet<>(metaValues);

        metaValues.clear();
        metaValues.addAll(hashSet);

        int count = metaValues.size();
        if (usersArrayList.get(position).father.length() > 0) {
            count++;
        }
        if (usersArrayList.get(position).mother.length() > 0) {
            count++;
        }
        if (usersArrayList.get(position).birth_place.length() > 0) {
            count++;
        }
        if (usersArrayList.get(position).native_place.length() > 0) {
            count++;
        }
        temp = "Added " + count + " of 19 details.";
        profileValue.setText(temp);
        startViewAnimation(profileValue);
        statusValues[0] = temp;

        List<UserMultiRef> list = new ArrayList<>();

        // From here on, uid is the shown user's id, which new posts and the feed join use.
        uid = usersArrayList.get(position).uid;

        for (UserMultiRef u : userMultiRefList) {
            if (u.uid == uid) {
                list.add(u);
            }
        }

        // QuoteAdapter gets this user's rows in stored order. When there are none, the section is
        // hidden.
        if (list.size() > 0) {
            adapter = new QuoteAdapter(list);
            userBasicDetails.setAdapter(adapter);
            userBasicDetails.setVisibility(View.VISIBLE);
        } else {
            userBasicDetails.setVisibility(View.GONE);
        }

        memoryObjectsList.clear();

        for (UserPhotoMemoryRef p : userPhotoMemoryRefList) {
            for (UserPIDUIDRef u : userPIDUIDRefList) {
                if (uid == u.uid) {
                    if (u.pid == p.pid) {
                        memoryObjectsList.add(p);
                    }
                }
            }
        }

        photosValue.setText(String.valueOf(memoryObjectsList.size()));
        startViewAnimation(photosValue);
        statusValues[1] = photosValue.getText().toString() + " Photo posts.";

        for (UserTextMemoryRef m : textMemoryList) {
            for (UserPIDUIDRef u : userPIDUIDRefList) {
                if (uid == u.uid) {
                    if (u.pid == m.pid) {
                        memoryObjectsList.add(m);
                    }
                }
            }
        }

        memoryValue.setText(String.valueOf(memoryObjectsList.size() - Integer.parseInt(photosValue.getText().toString())));
        startViewAnimation(memoryValue);

        allValue.setText(String.valueOf(memoryObjectsList.size()));
        startViewAnimation(allValue);
        statusValues[2] = memoryValue.getText().toString() + " Text posts.";

        objectTemp.clear();

        sortObject(memoryObjectsList);

        for (int i = 0; i < memoryObjectsList.size(); i++) {
            objectTemp.add(memoryObjectsList.get(i));
            if (i == 19) {
                break;
            }
        }

        nextStartValue = 20;

        // refresh is false between rebuilds. A call from onCreate or an avatar click therefore
        // creates a new QuoteAdapter3 over objectTemp.
        if (refresh) {
            feedAdapter.notifyDataSetChanged();
        } else {
            feedAdapter = new QuoteAdapter3(objectTemp);
            userDetails.setAdapter(feedAdapter);
        }

        if (memoryObjectsList.size() == 0) {
            userDetails.setVisibility(View.GONE);
        } else {
            userDetails.setVisibility(View.VISIBLE);
        }

        refresh = false;
        startHandler();
    }

    /**
     * Lists the shown user's detail rows. The title comes from properties by the row's type, and
     * the value's "##"-separated parts go on separate lines.
     */
    public class QuoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<UserMultiRef> feedItems;

        QuoteAdapter(List<UserMultiRef> feedItems) {

            this.feedItems = feedItems;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_basic, parent, false);
            return new ViewHolder(v, feedItems);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UserMultiRef feedItem = feedItems.get(position);

            //title
            viewHolder.title.setText(properties.get(feedItem.type));
            startViewAnimation(viewHolder.title);

            final String separator = "##";
            // Example: the value "Cricket##Chess" splits into two parts and renders as
            // "Cricket<br>Chess", two lines. A value with no separator is shown as it is.
            String[] arr = feedItem.value.split(separator);
            StringBuilder sb = new StringBuilder();

            int i = 0;
            for (String s : arr) {
                if (i == 0) {
                    sb = new StringBuilder(s);
                    i++;
                } else {
                    sb.append("<br>").append(s);
                }
            }

            //content;
            viewHolder.content.setText(Html.fromHtml(String.valueOf(sb)));
            startViewAnimation(viewHolder.content);
        }

        @Override
        public int getItemCount() {
            return feedItems.size();
        }
    }

    /**
     * Card for one detail row. Its avatar is the shown user's photo, set once when the holder is
     * created, using arrayId at that time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView userPhoto;
        private TextView title, content;

        ViewHolder(View v, List<UserMultiRef> feedItems) {
            super(v);
            title = v.findViewById(R.id.title);
            title.setTypeface(typeface);
            userPhoto = v.findViewById(R.id.userPhoto);
            content = v.findViewById(R.id.content);
            content.setTypeface(typeface);

            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            final String directoryName = "OFU";
            File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);
            File myImageFile = new File(directory, usersArrayList.get(arrayId).photo_name);
            if (myImageFile.exists()) {
                Picasso.get()
                        .load(Uri.fromFile(myImageFile))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(userPhoto);
            } else {
                userPhoto.setImageResource(R.drawable.default_imageview);
            }
            startViewAnimation(userPhoto);
        }
    }

    /**
     * Feed adapter over objectTemp with two card kinds chosen by the item's class. Photo posts get
     * card_user_feed_photo with a nested image grid; any other item gets the text card.
     */
    public class QuoteAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int ITEM_TYPE_TEXT = 0;
        private final int ITEM_TYPE_PHOTO = 1;
        private List<Object> feedItems;

        QuoteAdapter3(List<Object> feedItems) {
            this.feedItems = feedItems;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if (viewType == ITEM_TYPE_TEXT) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_feed, parent, false);
                return new ViewHolder3(v, feedItems);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_feed_photo, parent, false);
                return new ViewHolder33(v, feedItems);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder3) {
                ViewHolder3 viewHolder = (ViewHolder3) holder;
                // The cast holds because getItemViewType gave the text type for this position,
                // which only non-photo items get.
                UserTextMemoryRef feedItem = (UserTextMemoryRef) feedItems.get(position);
                showUserPhoto(viewHolder.userPhoto);

                //date;

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
                String date = "";
                if (feedItem.contentDate != null) {
                    date = sdf.format(feedItem.contentDate);
                }

                viewHolder.content.setText(date);
                startViewAnimation(viewHolder.content);

                //title
                viewHolder.title.setText(feedItem.content);
                startViewAnimation(viewHolder.title);
            } else {
                ViewHolder33 viewHolder = (ViewHolder33) holder;
                UserPhotoMemoryRef feedItem = (UserPhotoMemoryRef) feedItems.get(position);
                showUserPhoto(viewHolder.userPhoto);

                //title
                String tempTitle = "";

                // Captions live in their own list. The first caption with this pid is shown, or an
                // empty title when the post has none.
                for (UserPhotoTitleRef u : userPhotoTitleRefList) {
                    if (u.pid == feedItem.pid) {
                        tempTitle = u.title;
                        break;
                    }
                }

                viewHolder.title.setText(tempTitle);

                //date;

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
                String date = "";
                if (feedItem.contentDate != null) {
                    date = sdf.format(feedItem.contentDate);
                }

                viewHolder.titleDate.setText(date);
                startViewAnimation(viewHolder.titleDate);

                final String separator = "##";
                // Each bind builds a new nested adapter over the file names split from the stored
                // "##" list, and that adapter fills the image grid.
                String[] arr = feedItem.photoName.split(separator);
                viewHolder.nestedAdapter = new NestedAdapter(arr, Home.this);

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
            final String directoryName = "OFU";
            File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);
            File myImageFile = new File(directory, usersArrayList.get(arrayId).photo_name);
            if (myImageFile.exists()) {
                Picasso.get()
                        .load(Uri.fromFile(myImageFile))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(userPhoto);
            } else {
                userPhoto.setImageResource(R.drawable.default_imageview);
            }
            startViewAnimation(userPhoto);
        }

        /**
         * Photo posts are type 1 and everything else is type 0. onCreateViewHolder and
         * onBindViewHolder both depend on this split.
         */
        @Override
        public int getItemViewType(int position) {

            if (feedItems.get(position) instanceof UserPhotoMemoryRef) {
                return ITEM_TYPE_PHOTO;
            } else {
                return ITEM_TYPE_TEXT;
            }
        }

        /**
         * Removes the item from the backing list, which is objectTemp, and plays the removal
         * animation. The caller rebuilds the data afterwards.
         */
        public void deleteItem(int position) {
            feedItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Text post card. Its menu edits, shares or deletes the post at the holder's current adapter
     * position.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        private ImageView userPhoto, bottomMenu;
        private TextView title, content;
        CardView cardView;

        ViewHolder3(View v, List<Object> feedItems) {
            super(v);
            title = v.findViewById(R.id.title);
            title.setTypeface(typeface);
            userPhoto = v.findViewById(R.id.userPhoto);
            content = v.findViewById(R.id.content);
            content.setTypeface(typeface);
            bottomMenu = v.findViewById(R.id.bottomMenu);
            cardView = v.findViewById(R.id.cardView);

            bottomMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bottom sheet logic start from here.
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Home.this, R.style.BottomSheetDialogTheme);
                    View bottomSheetView = LayoutInflater.from(Home.this).inflate(R.layout.bottom_sheet_layout, null);

                    TextView edit = bottomSheetView.findViewById(R.id.edit);
                    TextView share = bottomSheetView.findViewById(R.id.share);
                    TextView delete = bottomSheetView.findViewById(R.id.delete);

                    edit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View editView) {
                            bottomSheetDialog.dismiss();

                            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_up_add_memory, null);

                            // Build a new dialog.
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
                            alertDialogBuilder.setView(v);
                            userInputDialogEditText = v.findViewById(R.id.userInputDialog);

                            // getAdapterPosition is read at click time, because the item shown by
                            // this holder may have changed since binding.
                            UserTextMemoryRef feedItem = (UserTextMemoryRef) feedItems.get(getAdapterPosition());

                            userInputDialogEditText.setText(feedItem.content);

                            Button submit = v.findViewById(R.id.commentSubmit);
                            Button cancel = v.findViewById(R.id.commentCancel);

                            cancel.setVisibility(View.INVISIBLE);

                            userInputDialogEditText.setTypeface(typeface);
                            alertDialogBuilder.setCancelable(false);

                            // create alert dialog
                            final AlertDialog alertDialogAndroid = alertDialogBuilder.create();

                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // An edit also needs at least two characters. The dialog has
                                    // no visible cancel, so the text must be kept or changed.
                                    if (userInputDialogEditText.getText().toString().length() > 1) {

                                        // The edit replaces the object: the old one is removed by
                                        // reference and a new one is added with the same pid and a
                                        // new date. The feed sorts by pid, so the post keeps its
                                        // place.
                                        textMemoryList.remove(feedItem);

                                        textMemoryList.add(new UserTextMemoryRef(userInputDialogEditText.getText().toString(), feedItem.pid, new Date()));
                                        Gson gson = new Gson();
                                        String json = gson.toJson(textMemoryList);
                                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", json).apply();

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
                            // Shares an image of the whole card as drawn.
                            convertCardToImage(cardView);
                            bottomSheetDialog.dismiss();
                        }

                    });

                    delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The pid is read before the item leaves the adapter. Every text post
                            // and link row with that pid is then dropped, and both keys are
                            // written again.
                            UserTextMemoryRef feedItem = (UserTextMemoryRef) feedItems.get(getAdapterPosition());
                            int pid = feedItem.pid;
                            // Removing from the adapter first plays the removal animation.
                            // refreshFeed below then rebuilds objectTemp from the filtered lists.
                            feedAdapter.deleteItem(getAdapterPosition());

                            List<UserTextMemoryRef> keptMemories = new ArrayList<>();

                            for(UserTextMemoryRef temp: textMemoryList){
                                if(temp.pid != pid){
                                    keptMemories.add(temp);
                                }
                            }

                            textMemoryList.clear();
                            textMemoryList.addAll(keptMemories);
                            keptMemories.clear();

                            List<UserPIDUIDRef> keptLinks = new ArrayList<>();

                            for(UserPIDUIDRef temp: userPIDUIDRefList){
                                if(temp.pid != pid){
                                    keptLinks.add(temp);
                                }
                            }

                            userPIDUIDRefList.clear();
                            userPIDUIDRefList.addAll(keptLinks);
                            keptLinks.clear();

                            Gson gson = new Gson();
                            String json = gson.toJson(textMemoryList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", json).apply();

                            json = gson.toJson(userPIDUIDRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", json).apply();

                            // refreshFeed starts the feed over at its first 20 items, so pages
                            // loaded further down are dropped.
                            refreshFeed();
                            bottomSheetDialog.dismiss();
                        }

                    });

                    bottomSheetDialog.setContentView(bottomSheetView);
                    bottomSheetDialog.show();
                }
            });
        }
    }

    /**
     * Photo post card. content is a nested RecyclerView of the post's images, and the menu edits
     * the caption, shares the card or deletes the post.
     */
    public class ViewHolder33 extends RecyclerView.ViewHolder {
        private ImageView userPhoto, bottomMenu;
        private TextView title, titleDate;
        RecyclerView content;
        CardView cardView;
        NestedAdapter nestedAdapter;
        UserPhotoTitleRef titleObject;

        ViewHolder33(View v, List<Object> feedItems) {
            super(v);
            title = v.findViewById(R.id.title);
            titleDate = v.findViewById(R.id.titleDate);
            title.setTypeface(typeface);
            titleDate.setTypeface(typeface);
            userPhoto = v.findViewById(R.id.userPhoto);
            content = v.findViewById(R.id.content);
            cardView = v.findViewById(R.id.cardView);
            bottomMenu = v.findViewById(R.id.bottomMenu);
            content.setHasFixedSize(true);
            content.setNestedScrollingEnabled(false);

            bottomMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bottom sheet logic start from here.
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Home.this, R.style.BottomSheetDialogTheme);
                    View bottomSheetView = LayoutInflater.from(Home.this).inflate(R.layout.bottom_sheet_layout, null);

                    TextView edit = bottomSheetView.findViewById(R.id.edit);
                    TextView share = bottomSheetView.findViewById(R.id.share);
                    TextView delete = bottomSheetView.findViewById(R.id.delete);


                    edit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View editView) {
                            bottomSheetDialog.dismiss();

                            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_up_add_memory, null);

                            // Build a new dialog.
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
                            alertDialogBuilder.setView(v);
                            userInputDialogEditText = v.findViewById(R.id.userInputDialog);
                            userInputDialogEditText.setHint("Say something about the uploaded photo(s)");

                            UserPhotoMemoryRef feedItem = (UserPhotoMemoryRef) feedItems.get(getAdapterPosition());
                            String tempTitle = "";
                            for (UserPhotoTitleRef u : userPhotoTitleRefList) {
                                if (u.pid == feedItem.pid) {
                                    tempTitle = u.title;
                                    // titleObject keeps the caption row found here so that submit
                                    // can swap it for the new text.
                                    titleObject = u;
                                    break;
                                }
                            }

                            userInputDialogEditText.setText(tempTitle);

                            Button submit = v.findViewById(R.id.commentSubmit);
                            Button cancel = v.findViewById(R.id.commentCancel);

                            cancel.setVisibility(View.INVISIBLE);

                            userInputDialogEditText.setTypeface(typeface);
                            alertDialogBuilder.setCancelable(false);

                            // create alert dialog
                            final AlertDialog alertDialogAndroid = alertDialogBuilder.create();

                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (userInputDialogEditText.getText().toString().length() > 1) {

                                        // The old caption is removed by reference and a new one is
                                        // added with the same pid. The photo post row and its link
                                        // row are not touched.
                                        userPhotoTitleRefList.remove(titleObject);

                                        userPhotoTitleRefList.add(new UserPhotoTitleRef(feedItem.pid, userInputDialogEditText.getText().toString()));
                                        Gson gson = new Gson();
                                        String json = gson.toJson(userPhotoTitleRefList);
                                        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", json).apply();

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

                    });

                    delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UserPhotoMemoryRef feedItem = (UserPhotoMemoryRef) feedItems.get(getAdapterPosition());
                            int pid = feedItem.pid;
                            // Deletes the post, its captions and its link rows for this pid, then
                            // writes all three keys again before the rebuild.
                            feedAdapter.deleteItem(getAdapterPosition());

                            List<UserPhotoMemoryRef> keptMemories = new ArrayList<>();

                            for(UserPhotoMemoryRef temp: userPhotoMemoryRefList){
                                if(temp.pid != pid){
                                    keptMemories.add(temp);
                                }
                            }

                            userPhotoMemoryRefList.clear();
                            userPhotoMemoryRefList.addAll(keptMemories);
                            keptMemories.clear();

                            List<UserPhotoTitleRef> keptTitles = new ArrayList<>();

                            for(UserPhotoTitleRef temp: userPhotoTitleRefList){
                                if(temp.pid != pid){
                                    keptTitles.add(temp);
                                }
                            }

                            userPhotoTitleRefList.clear();
                            userPhotoTitleRefList.addAll(keptTitles);
                            keptTitles.clear();

                            List<UserPIDUIDRef> keptLinks = new ArrayList<>();

                            for(UserPIDUIDRef temp: userPIDUIDRefList){
                                if(temp.pid != pid){
                                    keptLinks.add(temp);
                                }
                            }

                            userPIDUIDRefList.clear();
                            userPIDUIDRefList.addAll(keptLinks);
                            keptLinks.clear();

                            Gson gson = new Gson();
                            String json = gson.toJson(userPhotoMemoryRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", json).apply();

                            json = gson.toJson(userPhotoTitleRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", json).apply();

                            json = gson.toJson(userPIDUIDRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", json).apply();

                            refreshFeed();
                            bottomSheetDialog.dismiss();
                        }

                    });

                    bottomSheetDialog.setContentView(bottomSheetView);
                    bottomSheetDialog.show();
                }
            });
        }
    }

    /**
     * Image grid of one photo post, one cell per file name. Files missing from OFU show the
     * default image.
     */
    public class NestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        String[] fileNames;
        Context context;

        NestedAdapter(String[] fileNames, Context context) {

            this.fileNames = fileNames;
            this.context = context;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grid_photo, parent, false);
            return new NestedViewHolder(v, fileNames);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            NestedViewHolder viewHolder = (NestedViewHolder) holder;

            ContextWrapper cw = new ContextWrapper(context);
            final String directoryName = "OFU";
            File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);
            File myImageFile = new File(directory,  fileNames[position]);
            if (myImageFile.exists()) {
                Picasso.get()
                        .load(Uri.fromFile(myImageFile))
                        .into(viewHolder.userPhoto);
            } else {
                Picasso.get()
                        .load(R.drawable.default_imageview)
                        .into(viewHolder.userPhoto);
            }
        }

        @Override
        public int getItemCount() {
            return fileNames.length;
        }

    }

    /**
     * Clicking a cell opens that file full size in a cancelable dialog, from which it can be
     * shared.
     */
    public class NestedViewHolder extends RecyclerView.ViewHolder {
        private ImageView userPhoto;

        public NestedViewHolder(View v, String[] fileNames) {
            super(v);
            userPhoto = v.findViewById(R.id.userPhoto);

            userPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.selectedphoto, null);

                    // Build a new dialog.
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Home.this);
                    alertDialogBuilder.setView(v);
                    ImageView imageView = v.findViewById(R.id.imageView);
                    TextView sharePhoto = v.findViewById(R.id.sharePhoto);

                    sharePhoto.setVisibility(View.INVISIBLE);

                    ContextWrapper cw = new ContextWrapper(Home.this);
                    final String directoryName = "OFU";
                    File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);
                    // The file name is read at click time from the holder's current position.
                    File myImageFile = new File(directory, fileNames[getAdapterPosition()]);
                    if (myImageFile.exists()) {
                        Picasso.get()
                                .load(Uri.fromFile(myImageFile))
                                .into(imageView);
                    } else {
                        Picasso.get()
                                .load(R.drawable.default_imageview)
                                .into(imageView);
                    }

                    sharePhoto.setVisibility(View.VISIBLE);

                    alertDialogBuilder.setCancelable(true);
                    // create alert dialog
                    final AlertDialog alertDialogAndroid = alertDialogBuilder.create();

                    alertDialogAndroid.show();

                    sharePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // sharing photo
                            Drawable d = imageView.getDrawable();
                            // The bitmap to share is taken from what Picasso drew into the
                            // dialog's image view.
                            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

                            shareImage(bitmap);

                        }
                    });

                }
            });

        }

        /**
         * Same steps as the activity's shareImage, with a chooser title for a photo.
         */
        public void shareImage(Bitmap bitmap) {
            Intent share = new Intent(Intent.ACTION_SEND);

            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_TEXT, "Created using Only For You app.");

            // store the image in the media store and share its uri
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Only For You");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            OutputStream outputStream;
            try {
                outputStream = getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                System.err.println(e.toString());
                Toast.makeText(Home.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
                return;
            }

            share.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(share, "Only For You - Sharing a photo"));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Avatar row of all users. The avatar at selectedPosition shows the selection mark.
     */
    public class QuoteAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<UserRef> feedItems;

        QuoteAdapter2(List<UserRef> feedItems) {
            this.feedItems = feedItems;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_photo, parent, false);
            return new ViewHolder2(v, feedItems);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder2 viewHolder = (ViewHolder2) holder;
            UserRef feedInstance = feedItems.get(position);

            // Each bind sets the mark explicitly, since holders are reused for other positions.
            if (selectedPosition == position) {
                viewHolder.selectedPhoto.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedPhoto.setVisibility(View.INVISIBLE);
            }

            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            final String directoryName = "OFU";
            File directory = cw.getDir(directoryName, Context.MODE_PRIVATE);
            File myImageFile = new File(directory, feedInstance.photo_name);
            if (myImageFile.exists()) {
                Picasso.get()
                        .load(Uri.fromFile(myImageFile))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(viewHolder.userPhoto);
            } else {
                viewHolder.userPhoto.setImageResource(R.drawable.default_imageview);
            }
            startViewAnimation(viewHolder.userPhoto);

            viewHolder.userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An own user ("U") is shown here, and the whole row redraws to move the mark.
                    // Any other user opens OtherHome with that user's uid, and this activity
                    // finishes.
                    if (feedInstance.type.equals("U")) {
                        setUserDetails(position);
                        notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(Home.this, OtherHome.class);
                        intent.putExtra("uid", feedInstance.uid);
                        startActivity(intent);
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

    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private ImageView userPhoto, selectedPhoto;

        ViewHolder2(View v, List<UserRef> feedItems) {
            super(v);
            userPhoto = v.findViewById(R.id.userPhoto);
            selectedPhoto = v.findViewById(R.id.selectedPhoto);
        }
    }

    /**
     * Back stops the status rotation and starts LogoPage with CLEAR_TOP and an EXIT extra. super
     * then handles the key as usual, and other keys go straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacks(runnable);

            Intent intent = new Intent(Home.this, LogoPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draws the card at its measured size into a bitmap, writes a copy to the cache directory, and
     * shares the bitmap. An unmeasured card has size 0, which createBitmap rejects, and that ends
     * in the error toast.
     */
    public void convertCardToImage(CardView cv){
        try {
            Bitmap bitmap = Bitmap.createBitmap(cv.getMeasuredWidth(), cv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            cv.draw(c);

            //saving the card to temp directory
            // storing image temporary
            final File cacheDir = getCacheDir();
            // The fixed file name means each share overwrites the previous card image.
            File cacheFile = new File(cacheDir, "share_card_ofu.jpg");
            cacheFile.deleteOnExit();
            FileOutputStream fos = new FileOutputStream(cacheFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            shareImage(bitmap);
        } catch (Exception e){
            Toast.makeText(Home.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Inserts a new image entry with a fixed title into the shared media store, writes the bitmap
     * into it as JPEG at quality 100, and passes its uri to a chooser as EXTRA_STREAM along with a
     * short text. Each share adds a new entry. On a write error it shows a toast and sends
     * nothing.
     */
    public void shareImage(Bitmap b){
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_TEXT, "Created using Only For You app.");

// store the image in the media store and share its uri
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Only For You");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream outputStream;
        try {
            outputStream = getContentResolver().openOutputStream(uri);
            b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            System.err.println(e.toString());
            Toast.makeText(Home.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
            return;
        }

        share.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(share, "Only For You - Sharing a card"));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
