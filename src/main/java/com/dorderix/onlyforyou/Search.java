/*
 * Shows a searchable feed of a user's stored text and photo memories, rebuilt from JSON lists kept
 * in the app's private preferences. onCreate parses five lists (users, text memories, photo
 * memories, photo titles and user-to-memory links), merges the two memory lists into one list
 * sorted by descending pid, and hands it to the QuoteAdapter3 adapter. Each change to the
 * SearchView query runs the adapter's filter, which matches the query against dates, text, photo
 * titles and linked user names, then swaps the result in as the shown list. Each row can be shared
 * as a JPEG through the media store or deleted; deleting prunes the in-memory lists and writes
 * them back under the same preference keys. Photo memories show their pictures in a nested grid,
 * and each cell opens a larger preview that can be shared on its own.
 */
package com.dorderix.onlyforyou;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity whose inner adapters and view holders are all non-static, so they read this instance's
 * lists, typeface, feedAdapter and share helpers directly rather than through their constructor
 * arguments.
 */
public class Search extends AppCompatActivity {

    /**
     * Assigned at the end of onCreate. The holders' delete handlers read its filterList to find
     * the tapped memory, and the query listener calls its filter.
     */
    QuoteAdapter3 feedAdapter;
    TextView searchText;
    /**
     * Lato typeface loaded from assets in onCreate and applied by both row holders to their text
     * views.
     */
    Typeface typeface;
    /**
     * User id taken from the launching intent, 0 when the extra is absent. It is only used to send
     * the same user back to Home when the back key is pressed.
     */
    int uid;
    private RecyclerView rViewSearch;
    //shared preferences
    String usersListString, memoryListString,photoListString,photoTitleString,uidpidString;
    /**
     * Parsed preference lists. The delete handlers change these in place, so the filter's title
     * and name lookups stop finding deleted memories, and these are the lists serialized back to
     * preferences.
     */
    List<UserRef> usersArrayList;
    List<UserTextMemoryRef> textMemoryList;
    List<UserPhotoMemoryRef> userPhotoMemoryRefList;
    /**
     * Pairs a photo pid with its title; the filter searches these titles and the photo rows show
     * the first matching one.
     */
    List<UserPhotoTitleRef> userPhotoTitleRefList;
    /**
     * Links a memory pid to the uid of its user; used both to find a row's user photo and to match
     * memories by user name in the filter.
     */
    List<UserPIDUIDRef> userPIDUIDRefList;
    /**
     * Mixed list of UserPhotoMemoryRef and UserTextMemoryRef objects. The adapter keeps this same
     * object as its full list, so removals made through the adapter are seen here too.
     */
    List<Object> memoryObjectsList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //retrieve intent extras
        Intent intent = getIntent();
        // Missing extra gives uid 0, which is then passed on unchanged to Home.
        uid = intent.getIntExtra("uid", 0);
        //set typeface
        typeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Medium.ttf");
        rViewSearch = findViewById(R.id.rViewSearch);
        searchText = findViewById(R.id.searchText);
        searchText.setTypeface(typeface);
        //search
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = findViewById(R.id.searchString);

        // Binds the view to the searchable configuration registered for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to the SearchView's default handling; the
                // results are already on screen from onQueryTextChange.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering happens as the user types; feedAdapter is set at the end of onCreate,
                // before any typing.
                feedAdapter.getFilter().filter(s);
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the collapsed view opens its text field, not only a tap on
                // the icon.
                searchView.setIconified(false);
            }
        });
        //adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rViewSearch.setLayoutManager(layoutManager);
        rViewSearch.setHasFixedSize(false);
        rViewSearch.setNestedScrollingEnabled(false);
        //shared preferences
        usersListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("usersList", "0");
        memoryListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("memoryList", "0");
        photoListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoListString", "0");
        photoTitleString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoTitleString", "0");
        uidpidString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("uidpidString", "0");
        //start with empty lists
        usersArrayList = new ArrayList<>();
        textMemoryList = new ArrayList<>();
        userPhotoMemoryRefList = new ArrayList<>();
        userPhotoTitleRefList = new ArrayList<>();
        userPIDUIDRefList = new ArrayList<>();
        Gson gson = new Gson();
        // TypeToken keeps the generic element type so Gson builds UserRef objects, not maps. The
        // same variable is reassigned to the next element type before each parse.
        Type type = new TypeToken<List<UserRef>>() {}.getType();
        //parse the stored users if the json is not empty
        if (!usersListString.equals("0") && ! usersListString.equals("[]")){
            usersArrayList = gson.fromJson(usersListString,type);
        }
        type = new TypeToken<List<UserTextMemoryRef>>() {}.getType();
        //parse the stored text memories if the json is not empty
        if (!memoryListString.equals("0") && ! memoryListString.equals("[]")){
            textMemoryList = gson.fromJson(memoryListString,type);
        }
        type = new TypeToken<List<UserPhotoMemoryRef>>() {}.getType();
        //parse the stored photo memories if the json is not empty
        if (!photoListString.equals("0") && ! photoListString.equals("[]")){
            userPhotoMemoryRefList = gson.fromJson(photoListString,type);
        }
        type = new TypeToken<List<UserPhotoTitleRef>>() {}.getType();
        //parse the stored photo titles if the json is not empty
        if (!photoTitleString.equals("0") && ! photoTitleString.equals("[]")){
            userPhotoTitleRefList = gson.fromJson(photoTitleString,type);
        }
        type = new TypeToken<List<UserPIDUIDRef>>() {}.getType();
        //parse the stored uid pid links if the json is not empty
        if (!uidpidString.equals("0") && ! uidpidString.equals("[]")){
            userPIDUIDRefList = gson.fromJson(uidpidString,type);
        }
        //add the list of memories
        memoryObjectsList.addAll(userPhotoMemoryRefList);
        memoryObjectsList.addAll(textMemoryList);
        sortObject(memoryObjectsList);
        //display
        feedAdapter = new QuoteAdapter3(memoryObjectsList);
        rViewSearch.setAdapter(feedAdapter);
    }

    //sort the objects based on pid
    public void sortObject(List<?> input) {
        // Sorts in place with the highest pid first, mixing both memory types. For example, a text
        // memory with pid 4, a photo memory with pid 9 and a text memory with pid 6 end up in the
        // order 9, 6, 4.
        Collections.sort(input, new Comparator<Object>() {
            @Override
            public int compare(Object obj1, Object obj2) {
                // Each branch passes obj2 before obj1 to get descending order and casts each side
                // to its own class to read pid. The final branch handles a text memory compared
                // with a photo memory; an element of any other type would fail its cast.
                if (obj1 instanceof UserPhotoMemoryRef && obj2 instanceof UserPhotoMemoryRef){
                    return Integer.compare(((UserPhotoMemoryRef) obj2).pid, ((UserPhotoMemoryRef) obj1).pid);
                }else if (obj1 instanceof UserTextMemoryRef && obj2 instanceof UserTextMemoryRef) {
                    return Integer.compare(((UserTextMemoryRef) obj2).pid, ((UserTextMemoryRef) obj1).pid);
                }else if (obj1 instanceof UserPhotoMemoryRef && obj2 instanceof UserTextMemoryRef){
                    return Integer.compare(((UserTextMemoryRef) obj2).pid, ((UserPhotoMemoryRef) obj1).pid);
                }else {
                    return Integer.compare(((UserPhotoMemoryRef) obj2).pid, ((UserTextMemoryRef) obj1).pid);
                }
            }
        });
    }

    //adapter
    public class QuoteAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        /**
         * View type codes returned by getItemViewType and tested in onCreateViewHolder to pick a
         * layout and holder.
         */
        private final int ITEM_TYPE_TEXT = 0;
        private final int ITEM_TYPE_PHOTO = 1;
        /**
         * Private app directory "OFU" that holds the user photos named by UserRef.photo_name. It
         * is resolved once, when the adapter is created in onCreate.
         */
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File myDir = contextWrapper.getDir("OFU", Context.MODE_PRIVATE);
        /**
         * Full list of all memories, the same object as memoryObjectsList.
         */
        private List<Object> feedItems;
        /**
         * Rows currently shown. getItemCount, getItemViewType and onBindViewHolder all read this
         * list, so it must match what the RecyclerView was last told about.
         */
        private List<Object> filterList;


        QuoteAdapter3(List<Object> feedItems){
            this.feedItems = feedItems;
            // Both fields point at the same list while no query is active; after a search
            // filterList is the filtered copy, and deleteItem removes from both.
            filterList = feedItems;
        }

        // filter the list
        @Override
        public Filter getFilter() {
            // A new Filter is built on every call, and the query listener calls this once for each
            // text change.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the Filter's worker thread; the query is lower-cased once, and
                    // names, content and titles are lower-cased before comparing. The result is
                    // handed to publishResults, since the adapter reads filterList on the main
                    // thread.
                    String query = constraint.toString().toLowerCase();
                    // Collects matches from three separate rules, so one memory can be added
                    // several times before the duplicates are removed.
                    ArrayList<Object> filterFeedResult = new ArrayList<>();
                    List<Object> result;
                    if (query.isEmpty()) {
                        // An empty query restores the full list itself, so the shown and full
                        // lists become the same object again.
                        result = feedItems;
                    } else {
                        //search the memories
                        for (Object obj : feedItems) {
                            if (obj instanceof UserTextMemoryRef) {
                                UserTextMemoryRef text = (UserTextMemoryRef) obj;
                                // The date is matched against its toString form, and text memories
                                // also match on their content. A memory may have no date.
                                if ((text.contentDate != null && text.contentDate.toString().contains(query)) || text.content.toLowerCase().contains(query)){
                                    filterFeedResult.add(text);
                                }
                            }else{
                                // Every entry that is not a text memory is treated as a photo
                                // memory, since the full list holds only those two types.
                                UserPhotoMemoryRef photo = (UserPhotoMemoryRef) obj;
                                if (photo.contentDate != null && photo.contentDate.toString().contains(query)){
                                    filterFeedResult.add(photo);
                                }
                            }
                        }
                        //search the photo titles
                        for (UserPhotoTitleRef title: userPhotoTitleRefList){
                            // For each title containing the query, adds every photo memory that
                            // has the same pid. For example, the query "beach" matches the title
                            // "Beach day" with pid 12, and the photo memory with pid 12 is added.
                            if (title.title.toLowerCase().contains(query)){
                                for (UserPhotoMemoryRef photo: userPhotoMemoryRefList){
                                    if (photo.pid == title.pid){
                                        filterFeedResult.add(photo);
                                    }
                                }
                            }
                        }
                        //search the users
                        for (UserRef user: usersArrayList){
                            for (UserPIDUIDRef link: userPIDUIDRefList){
                                for (UserTextMemoryRef text: textMemoryList){
                                    if (user.first_name.toLowerCase().contains(query) || user.last_name.toLowerCase().contains(query)){
                                        if (link.uid == user.uid && link.pid == text.pid){
                                            filterFeedResult.add(text);
                                        }
                                    }
                                }
                                for (UserPhotoMemoryRef photo: userPhotoMemoryRefList){
                                    if (user.first_name.toLowerCase().contains(query) || user.last_name.toLowerCase().contains(query)){
                                        if (link.uid == user.uid && link.pid == photo.pid){
                                            filterFeedResult.add(photo);
                                        }
                                    }
                                }
                            }
                        }
                        //remove duplicates
                        Set<Object> set = new HashSet<>(filterFeedResult);
                        filterFeedResult.clear();
                        filterFeedResult.addAll(set);
                        // The set has no order, so the pid order is made again.
                        sortObject(filterFeedResult);
                        result = filterFeedResult;
                    }
                    FilterResults filterResults = new FilterResults();
                    // Either the full list, for an empty query, or the new sorted result list.
                    filterResults.values = result;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    // Runs on the main thread, assigns the chosen list and redraws every row. The
                    // cast holds because both the full list and the filter's result list are
                    // ArrayList instances.
                    filterList = (ArrayList<Object>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view type comes from getItemViewType, which reads filterList at that position.
            if (i == ITEM_TYPE_TEXT){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_user_feed, viewGroup, false);
                // The holder's delete action reads the row at getAdapterPosition from the list
                // shown when it is tapped, not from this one.
                return new ViewHolder3(view, filterList);
            }else{
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_user_feed_photo, viewGroup, false);
                // Photo rows use the photo card layout with its nested picture grid.
                return new ViewHolder33(view, filterList);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof ViewHolder3) {
                //text memories
                ViewHolder3 viewHolder3 = (ViewHolder3) viewHolder;
                // This cast matches getItemViewType, which gives the text type to every entry that
                // is not a photo memory.
                UserTextMemoryRef userTextMemoryRef = (UserTextMemoryRef) filterList.get(i);
                // Pattern gives the day, the abbreviated month name in the device's default
                // locale, and a two-digit year.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yy");
                String date = "";
                //format the date
                if (userTextMemoryRef.contentDate != null){
                    date = simpleDateFormat.format(userTextMemoryRef.contentDate);
                }
                viewHolder3.content.setText(date);//empty if no date is stored
                // In this layout, the memory text goes in the title view and the date goes in the
                // content view.
                viewHolder3.title.setText(userTextMemoryRef.content);
                //get user picture
                File checkUserPhoto = new File("");
                for (UserRef userRef: usersArrayList){
                    for (UserPIDUIDRef userPIDUIDRef: userPIDUIDRefList){
                        // When more than one link matches, the last one found decides the photo.
                        if (userTextMemoryRef.pid == userPIDUIDRef.pid && userPIDUIDRef.uid == userRef.uid){
                            checkUserPhoto = new File(myDir, userRef.photo_name);
                        }
                    }
                }
                //check if the file is present or not
                if (checkUserPhoto.exists()) {
                    // The memory cache is neither read nor filled, so the picture is decoded from
                    // the file on every bind.
                    Picasso.get().load(Uri.fromFile(checkUserPhoto))
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(viewHolder3.userPhoto);
                }else{
                    // Setting the default here also replaces any picture left in a recycled row.
                    viewHolder3.userPhoto.setImageResource(R.drawable.default_imageview);
                }
            }else{
                //photo memories
                final ViewHolder33 viewHolder33 = (ViewHolder33) viewHolder;
                UserPhotoMemoryRef userPhotoMemoryRef = (UserPhotoMemoryRef) filterList.get(i);
                //get photo title based on pid
                String title = "";
                // Takes the first title with the same pid; the title stays empty when none
                // matches.
                for (UserPhotoTitleRef userPhotoTitleRef: userPhotoTitleRefList){
                    if (userPhotoTitleRef.pid == userPhotoMemoryRef.pid){
                        title = userPhotoTitleRef.title;
                        break;
                    }
                }
                //set the title
                viewHolder33.title.setText(title);
                //get date
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yy");
                String date = "";
                //format the date
                if (userPhotoMemoryRef.contentDate != null){
                    date = simpleDateFormat.format(userPhotoMemoryRef.contentDate);
                }
                viewHolder33.titleDate.setText(date);//empty if no date is stored
                //get photos
                String[] photosSplit = userPhotoMemoryRef.photoName.split("##");
                // A fresh nested adapter is created on each bind, so a recycled row shows this
                // memory's pictures and not the previous one's.
                viewHolder33.nestedAdapter = new NestedAdapter(photosSplit, Search.this);
                viewHolder33.content.setAdapter(viewHolder33.nestedAdapter);
                //get user picture
                File checkUserPhoto = new File("");
                for (UserRef userRef: usersArrayList){
                    for (UserPIDUIDRef userPIDUIDRef: userPIDUIDRefList){
                        if (userPhotoMemoryRef.pid == userPIDUIDRef.pid && userPIDUIDRef.uid == userRef.uid){
                            checkUserPhoto = new File(myDir, userRef.photo_name);
                        }
                    }
                }
                //check if the file is present or not
                if (checkUserPhoto.exists()) {
                    Picasso.get().load(Uri.fromFile(checkUserPhoto))
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(viewHolder33.userPhoto);
                }else{
                    viewHolder33.userPhoto.setImageResource(R.drawable.default_imageview);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shown rows, which is the filtered list while a query is active.
            return filterList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every entry that is not a photo memory is shown as a text row.
            if (filterList.get(position) instanceof UserPhotoMemoryRef){
                return ITEM_TYPE_PHOTO;
            }else{
                return ITEM_TYPE_TEXT;
            }
        }

        //delete item
        public void deleteItem(int position){
            // Removes from whichever list is shown now, so the position must be one in the
            // filtered list when a query is active. The memory leaves the full list too, so it
            // does not come back when the query is cleared.
            feedItems.remove(filterList.remove(position));
            // When no query is active, both fields are the same list, so the item is already gone
            // and the outer remove finds nothing more to drop. The notification uses the same
            // shown-list position that was removed.
            notifyItemRemoved(position);
        }
    }

    //text memories viewholder
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        private TextView title, content;
        private ImageView userPhoto, bottomMenu;
        CardView cardView;

        ViewHolder3(View itemView, final List<Object> feedItems) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            // Both text views use the activity's Lato typeface.
            title.setTypeface(typeface);
            userPhoto = itemView.findViewById(R.id.userPhoto);
            content = itemView.findViewById(R.id.content);
            content.setTypeface(typeface);
            bottomMenu = itemView.findViewById(R.id.bottomMenu);
            cardView = itemView.findViewById(R.id.cardView);

            // Each tap builds a new bottom sheet. The edit option is hidden here, so only share
            // and delete are offered.
            bottomMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Search.this, R.style.BottomSheetDialogTheme);
                    View bottomSheetView = LayoutInflater.from(Search.this).inflate(R.layout.bottom_sheet_layout, null);
                    TextView share = bottomSheetView.findViewById(R.id.share);
                    TextView delete = bottomSheetView.findViewById(R.id.delete);
                    TextView edit = bottomSheetView.findViewById(R.id.edit);
                    edit.setVisibility(View.GONE);
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shares the whole card as it is drawn on screen, then closes the
                            // sheet.
                            convertCardToImage(cardView);
                            bottomSheetDialog.dismiss();
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the pid before deleting, because after the removal the same
                            // position refers to the next row.
                            UserTextMemoryRef textMemory = (UserTextMemoryRef) feedAdapter.filterList.get(getAdapterPosition());
                            int pid = textMemory.pid;
                            feedAdapter.deleteItem(getAdapterPosition());
                            List<UserTextMemoryRef> keptMemories = new ArrayList<>();
                            // Keeps every text memory with a different pid, then refills the same
                            // list object so the field still refers to it.
                            for (UserTextMemoryRef textMemoryRef: textMemoryList){
                                if (textMemoryRef.pid != pid){
                                    keptMemories.add(textMemoryRef);
                                }
                            }textMemoryList.clear();
                            textMemoryList.addAll(keptMemories);
                            keptMemories.clear();
                            List<UserPIDUIDRef> keptLinks = new ArrayList<>();
                            // Links for the deleted pid are dropped as well, so the name search
                            // and the user photo lookup no longer reach this memory.
                            for (UserPIDUIDRef link: userPIDUIDRefList){
                                if (link.pid != pid){
                                    keptLinks.add(link);
                                }
                            }userPIDUIDRefList.clear();
                            userPIDUIDRefList.addAll(keptLinks);
                            keptLinks.clear();
                            Gson gson = new Gson();
                            // Writes the lists back under the keys onCreate reads, so the deletion
                            // lasts to the next launch; apply saves without waiting for the write.
                            String jsonList = gson.toJson(textMemoryList);
                            //save memories to shared preferences
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("memoryList", jsonList).apply();
                            String jsonUIDPID = gson.toJson(userPIDUIDRefList);
                            //save uid pid to shared preferences
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", jsonUIDPID).apply();
                            bottomSheetDialog.dismiss();
                        }
                    });

                    bottomSheetDialog.setContentView(bottomSheetView);
                    bottomSheetDialog.show();
                }
            });
        }
    }

    //photos viewholder
    public class ViewHolder33 extends RecyclerView.ViewHolder {
        private TextView title, titleDate;
        private ImageView userPhoto, bottomMenu;
        RecyclerView content;
        CardView cardView;

        NestedAdapter nestedAdapter;

        ViewHolder33(View itemView, final List<Object> feedItems) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            titleDate = itemView.findViewById(R.id.titleDate);
            title.setTypeface(typeface);
            // Title and date share the activity's typeface.
            titleDate.setTypeface(typeface);
            userPhoto = itemView.findViewById(R.id.userPhoto);
            content = itemView.findViewById(R.id.content);
            cardView = itemView.findViewById(R.id.cardView);
            bottomMenu = itemView.findViewById(R.id.bottomMenu);
            // The nested grid lives inside a scrolling row, so its own nested scrolling is turned
            // off.
            content.setHasFixedSize(true);
            content.setNestedScrollingEnabled(false);

            bottomMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Search.this, R.style.BottomSheetDialogTheme);
                    // Each tap builds a new sheet with edit hidden, as in the text row.
                    final View bottomSheetView = LayoutInflater.from(Search.this).inflate(R.layout.bottom_sheet_layout, null);
                    TextView share = bottomSheetView.findViewById(R.id.share);
                    TextView delete = bottomSheetView.findViewById(R.id.delete);
                    TextView edit = bottomSheetView.findViewById(R.id.edit);
                    edit.setVisibility(View.GONE);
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
                            // Reads the pid before deleting, because after the removal this
                            // position names a different row.
                            UserPhotoMemoryRef photoMemory = (UserPhotoMemoryRef) feedAdapter.filterList.get(getAdapterPosition());
                            int pid = photoMemory.pid;
                            feedAdapter.deleteItem(getAdapterPosition());
                            List<UserPhotoMemoryRef> keptMemories = new ArrayList<>();
                            // The memory, its title and its user links are removed by pid from the
                            // three lists that refer to it, and each list is refilled in place.
                            for (UserPhotoMemoryRef photoMemoryRef: userPhotoMemoryRefList){
                                if (photoMemoryRef.pid != pid){
                                    keptMemories.add(photoMemoryRef);
                                }
                            }userPhotoMemoryRefList.clear();
                            userPhotoMemoryRefList.addAll(keptMemories);
                            keptMemories.clear();
                            //photo title
                            List<UserPhotoTitleRef> keptTitles = new ArrayList<>();
                            for (UserPhotoTitleRef photoTitleRef: userPhotoTitleRefList){
                                if (photoTitleRef.pid != pid){
                                    keptTitles.add(photoTitleRef);
                                }
                            }userPhotoTitleRefList.clear();
                            userPhotoTitleRefList.addAll(keptTitles);
                            keptTitles.clear();
                            //remove uid pid
                            List<UserPIDUIDRef> keptLinks = new ArrayList<>();
                            for (UserPIDUIDRef link: userPIDUIDRefList){
                                if (link.pid != pid){
                                    keptLinks.add(link);
                                }
                            }userPIDUIDRefList.clear();
                            userPIDUIDRefList.addAll(keptLinks);
                            keptLinks.clear();
                            Gson gson = new Gson();
                            // Each of the three lists is serialized and saved under its own key;
                            // the users list is left unchanged.
                            String jsonList = gson.toJson(userPhotoMemoryRefList);
                            //add photos to shared preferences
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoListString", jsonList).apply();
                            //add photo title to shared preferences
                            String jsonTitle = gson.toJson(userPhotoTitleRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("photoTitleString", jsonTitle).apply();
                            //add uid pid to shared preferences
                            String jsonUIDPID = gson.toJson(userPIDUIDRefList);
                            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putString("uidpidString", jsonUIDPID).apply();
                            bottomSheetDialog.dismiss();
                        }
                    });

                    bottomSheetDialog.setContentView(bottomSheetView);
                    bottomSheetDialog.show();
                }
            });
        }
    }

    //adapter for the photos of a memory
    public class NestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Photo file names of one memory, one per grid cell.
         */
        String[] fileNames;
        Context context;

        NestedAdapter(String[] data, Context context) {
            this.fileNames = data;
            this.context = context;
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
            // Every cell uses the same grid photo layout; the holder also receives the name array
            // for its preview dialog.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_grid_photo, viewGroup, false);
            return new NestedViewHolder(view, fileNames);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            final NestedViewHolder holder = (NestedViewHolder) viewHolder;

            // The OFU directory is looked up again on each bind from the context passed to the
            // constructor.
            ContextWrapper contextWrapper = new ContextWrapper(context);
            File myDir = contextWrapper.getDir("OFU", Context.MODE_PRIVATE);
            // Loads the named file when it exists, otherwise the default drawable, so a missing
            // picture still fills its cell.
            File checkFilePath = new File(myDir, fileNames[i]);
            if (checkFilePath.exists()) {
                Picasso.get()
                        .load(Uri.fromFile(checkFilePath))
                        .into(holder.userPhoto);
            }else{
                Picasso.get()
                        .load(R.drawable.default_imageview)
                        .into(holder.userPhoto);
            }
        }

        @Override
        public int getItemCount() {
            // One cell for each name produced by the split.
            return fileNames.length;
        }
    }

    public class NestedViewHolder extends RecyclerView.ViewHolder {
        ImageView userPhoto;

        public NestedViewHolder(View itemView, final String[] fileNames) {
            super(itemView);
            userPhoto = itemView.findViewById(R.id.userPhoto);
            userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a dialog that shows the tapped picture at a larger size.
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.selectedphoto, null);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Search.this);
                    alertDialog.setView(view);
                    final ImageView imageView = view.findViewById(R.id.imageView);
                    final TextView sharePhoto = view.findViewById(R.id.sharePhoto);
                    // The share button is hidden while the preview is being set up and shown again
                    // before the dialog opens.
                    sharePhoto.setVisibility(View.INVISIBLE);
                    ContextWrapper contextWrapper = new ContextWrapper(Search.this);
                    File myDir = contextWrapper.getDir("OFU", Context.MODE_PRIVATE);
                    // getAdapterPosition gives this cell's index into the nested adapter's name
                    // array.
                    File checkFilePath = new File(myDir, fileNames[getAdapterPosition()]);
                    //check if file exists
                    if (checkFilePath.exists()) {
                        Picasso.get()
                                .load(Uri.fromFile(checkFilePath))
                                .into(imageView);
                    }else{
                        Picasso.get()
                                .load(R.drawable.default_imageview)
                                .into(imageView);
                    }
                    sharePhoto.setVisibility(View.VISIBLE);
                    alertDialog.setCancelable(true);
                    alertDialog.create().show();
                    // The share listener is attached after the dialog is shown; it reads the
                    // bitmap currently in the preview image view.
                    sharePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Takes the bitmap from the preview's drawable and passes it to this
                            // holder's shareImage.
                            Bitmap icon = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                            shareImage(icon);
                        }
                    });
                }
            });
        }

        //share photo
        public void shareImage(Bitmap bitmap) {
            //share photo
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            // The text extra goes along with the image to whichever app the user picks.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Created using Only For You app.");
            ContentValues values = new ContentValues();
            // The new media entry gets a fixed title and the JPEG MIME type.
            values.put(MediaStore.Images.Media.TITLE, "Only For You");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Each share adds a new image entry to shared storage; an exception from opening or
            // writing it is printed and toasted, and no chooser opens.
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream outputStream = getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                System.err.println(e.toString());
                showToast("Error. Try Later.");
                return;
            }
            // The image URI is attached only after the write succeeds, because the catch returns
            // before the chooser.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Only For You - Sharing a photo"));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    //show a short toast
    private void showToast(String message) {
        // Short toast shown by the share paths when creating, writing or sharing the image fails.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    //convert a cardview to a bitmap
    public void convertCardToImage(CardView cardView) {
        try {
            // Draws the card at its measured size into an ARGB_8888 bitmap. A card that has not
            // been measured has width or height 0, which makes createBitmap throw; the catch then
            // shows the toast.
            Bitmap bitmap = Bitmap.createBitmap(cardView.getMeasuredWidth(), cardView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            cardView.draw(canvas);
            File cachePath = getCacheDir();
            // Uses a fixed name, so each share overwrites the previous copy in the cache
            // directory.
            File output = new File(cachePath, "share_card_ofu.jpg");
            //delete the file on exit from app
            output.deleteOnExit();
            OutputStream outputStream = new FileOutputStream(output);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // The bitmap itself is shared through the media store by shareImage, not through the
            // cache file.
            shareImage(bitmap);
        }catch (Exception e){
            showToast("Error. Try Later.");
        }
    }

    //share image
    public void shareImage(Bitmap bitmap) {
        //share photo
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The text extra goes with the image to the app chosen from the chooser.
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Created using Only For You app.");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Only For You");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Each call inserts a new image entry into shared storage; the returned URI is where the
        // JPEG bytes are written.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outputStream = getContentResolver().openOutputStream(uri);
            // Quality 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            System.err.println(e.toString());
            showToast("Error. Try Later.");
            return;
        }
        // Reached only when the write succeeded, because the catch returns first.
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Only For You - Sharing a card"));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens Home with the same uid, then the key is passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Search.this, Home.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
