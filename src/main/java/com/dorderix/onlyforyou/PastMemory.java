/*
 * Builds an "on this day" feed: onCreate reads five JSON lists from the "PREFERENCE" preferences,
 * keeps the text and photo memories whose day and month match today, and shows them ten at a time,
 * with ten more added each time the scroll listener calls addMoreToList. memoryObjectsList holds
 * every match, objectTemp holds the shown slice and is the same list QuoteAdapter3 reads, and
 * nextStartValue marks where the next slice starts. Photo cards nest a NestedAdapter over the
 * item's stored file names. Both card types find a poster image through the link and user lists.
 * Sharing writes a JPEG into a new MediaStore entry and opens a send chooser.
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
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PastMemory extends AppCompatActivity {

    /**
     * Loaded once in onCreate before any holder exists, then applied to the card titles and to the
     * text-card content.
     */
    Typeface typeface;

    /**
     * Filled from JSON in onCreate; each list stays null when its preference key is absent or
     * holds "[]".
     */
    List<UserPhotoMemoryRef> userPhotoMemoryRefList;
    List<UserPhotoTitleRef> userPhotoTitleRefList;
    List<UserRef> usersArrayList;
    List<UserTextMemoryRef> textMemoryList;
    List<UserPIDUIDRef>userPIDUIDRefList;
    String usersListString,memoryListString,photoListString,photoTitleString,uidpidString;
    RecyclerView userDetails;

    /**
     * Every text memory dated today's day and month, followed by every such photo memory, so text
     * items always come before photo items.
     */
    List<Object> memoryObjectsList = new ArrayList<>();

    /**
     * Used together so that only day and month are compared and the year is ignored.
     */
    SimpleDateFormat dayFormat,monthFormat;

    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * The slice the user sees; QuoteAdapter3 keeps a reference to this same list, so items
     * appended here appear once the adapter is notified.
     */
    List<Object> objectTemp = new ArrayList<>();
    QuoteAdapter3 feedAdapter;
    /**
     * Index into memoryObjectsList of the first item of the next page.
     */
    int nextStartValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_past);

        userDetails = findViewById(R.id.userDetails);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
        // "0" is the default that marks a key that was never written.
        usersListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("usersList", "0");
        memoryListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("memoryList", "0");
        photoListString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoListString", "0");
        photoTitleString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("photoTitleString", "0");
        uidpidString = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("uidpidString", "0");

        Gson gson = new Gson();
        Type usersListType = new TypeToken<List<UserRef>>() {
        }.getType();
        // Both "0" (absent) and "[]" (empty) leave the field null; the text, photo and title lists
        // are null-checked before they are iterated.
        if (!usersListString.equals("0")&&!usersListString.equals("[]"))
            usersArrayList = gson.fromJson(usersListString, usersListType);

        Type textMemoryType = new TypeToken<List<UserTextMemoryRef>>() {
        }.getType();
        if (!memoryListString.equals("0")&&!memoryListString.equals("[]"))
            textMemoryList = gson.fromJson(memoryListString, textMemoryType);

        Type photoMemoryType = new TypeToken<List<UserPhotoMemoryRef>>() {
        }.getType();
        if (!photoListString.equals("0")&&!photoListString.equals("[]"))
            userPhotoMemoryRefList = gson.fromJson(photoListString, photoMemoryType);

        Type photoTitleType = new TypeToken<List<UserPhotoTitleRef>>() {
        }.getType();
        if (!photoTitleString.equals("0")&&!photoTitleString.equals("[]"))
            userPhotoTitleRefList = gson.fromJson(photoTitleString, photoTitleType);

        Type userPIDUIDRefType = new TypeToken<List<UserPIDUIDRef>>() {
        }.getType();
        if (!uidpidString.equals("0")&&!uidpidString.equals("[]"))
            userPIDUIDRefList = gson.fromJson(uidpidString, userPIDUIDRefType);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        userDetails.setLayoutManager(layoutManager);
        userDetails.setHasFixedSize(false);
        userDetails.setNestedScrollingEnabled(false);

        // The listener calls onLoadMore when the list is scrolled near its end; page and
        // totalItemsCount are ignored because paging is tracked by nextStartValue.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                addMoreToList();
            }
        };
        userDetails.addOnScrollListener(scrollListener);

        monthFormat= new SimpleDateFormat("MMM"); //3 letter month
        dayFormat= new SimpleDateFormat("dd"); //2 letter date format

        if (textMemoryList != null) {
            for (UserTextMemoryRef memory : textMemoryList) {
                // A memory matches when its formatted month and day equal today's, e.g. a memory
                // dated 05 Mar of an earlier year matches on any 05 Mar.
                if (monthFormat.format(memory.contentDate).equals(monthFormat.format(new Date()))&&dayFormat.format(memory.contentDate).equals(dayFormat.format(new Date()))){
                    memoryObjectsList.add(memory);
                }
            }
        }

        if (userPhotoMemoryRefList != null) {
            for (UserPhotoMemoryRef memory : userPhotoMemoryRefList) {
                if (monthFormat.format(memory.contentDate).equals(monthFormat.format(new Date()))&&dayFormat.format(memory.contentDate).equals(dayFormat.format(new Date()))){
                    memoryObjectsList.add(memory);
                }
            }
        }


        objectTemp.clear();

        // Copies at most the first ten matches: the loop stops after index 9, so 25 matches give
        // indices 0 to 9 and 4 matches give all 4.
        for (int startingPoint =0; startingPoint<memoryObjectsList.size();startingPoint++){
            objectTemp.add(memoryObjectsList.get(startingPoint));
            if(startingPoint==9){
                break;
            }
        }

        // Set to 10 even when fewer items were copied; addMoreToList then finds no items past the
        // end and adds nothing.
        nextStartValue = 10;
        feedAdapter = new QuoteAdapter3(objectTemp);
        userDetails.setAdapter(feedAdapter);

    }

    public void addMoreToList(){

        // Size before the append, so the inserted range can be reported to the adapter.
        int start = objectTemp.size();
        // Copies up to ten items from nextStartValue on, e.g. with 25 matches the first call adds
        // indices 10 to 19 and the second adds 20 to 24.
        for (int startingPoint =nextStartValue; startingPoint<memoryObjectsList.size();startingPoint++){
            objectTemp.add(memoryObjectsList.get(startingPoint));
            if(startingPoint==(nextStartValue+9)){
                break;
            }
        }
        // Advances by ten even when fewer were copied; once past the end, later calls add nothing
        // and report an empty range.
        nextStartValue=nextStartValue+10;
        // The adapter shows the appended rows only once it is told of them.
        feedAdapter.notifyItemRangeInserted(start, objectTemp.size() - start);

    }

    /**
     * Feed adapter over mixed UserTextMemoryRef and UserPhotoMemoryRef items, choosing the card
     * layout from each item's class.
     */
    public class QuoteAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int ITEM_TYPE_TEXT = 0;
        private final int ITEM_TYPE_PHOTO = 1;
        /**
         * The same list object as objectTemp, so appending to objectTemp changes what this adapter
         * shows.
         */
        private List<Object> feedItems;

        QuoteAdapter3(List<Object> feedItems) {
            this.feedItems = feedItems;
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

            // viewType comes from getItemViewType; any item that is not a photo memory gets the
            // text card.
            if (viewType == ITEM_TYPE_TEXT) {
                // Inflate the view
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_feed, parent, false);
                return new ViewHolder3(view, feedItems);
            } else {
                // Inflate the view
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_user_feed_photo, parent, false);
                return new ViewHolder33(view, feedItems);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The holder class follows the view type, so a non-text holder always holds a photo
            // item at this position.
            if (!(holder instanceof ViewHolder3)) {
                final ViewHolder33 parentRow = (ViewHolder33) holder;
                UserPhotoMemoryRef feed = (UserPhotoMemoryRef) feedItems.get(position);
                parentRow.showPosterPhoto(feed);
                String photoInfoTitle = "";

                // Finds the first title whose pid equals the photo's pid; with no match or a null
                // list the title stays empty.
                if (userPhotoTitleRefList != null) {
                    for (UserPhotoTitleRef title : userPhotoTitleRefList) {
                        if (title.pid==feed.pid){
                            photoInfoTitle = title.title;
                            break;
                        }
                    }
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");
                String displayDate = "";
                if(feed.contentDate!=null){
                    displayDate = dateFormat.format(feed.contentDate);
                }
                // Bold title and the date on a new line, e.g. "<b>Trip</b><br>05-Mar-19".
                String titleToShow = "<b>"+photoInfoTitle+"</b>"+"<br>"+displayDate ;
                parentRow.title.setText(Html.fromHtml(titleToShow));
                // photoName packs several file names joined by "##", so "a.jpg##b.jpg" gives a
                // nested list of two photos; each bind builds a new nested adapter.
                parentRow.nestedAdapter = new NestedAdapter(feed.photoName.split("##"),PastMemory.this);
                parentRow.content.setAdapter(parentRow.nestedAdapter);

            }else{
                final ViewHolder3 parentRow = (ViewHolder3) holder;
                UserTextMemoryRef feed = (UserTextMemoryRef) feedItems.get(position);
                parentRow.showPosterPhoto(feed);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yy");

                String displayDate = "";
                if(feed.contentDate!=null){
                    displayDate = dateFormat.format(feed.contentDate);
                }
                parentRow.title.setText(displayDate);
                parentRow.content.setText(feed.content);

            }
        }

        @Override
        public int getItemCount() {
            return feedItems.size();
        }

        @Override
        public int getItemViewType(final int position) {

            // Only UserPhotoMemoryRef items get the photo card; every other object is treated as
            // text.
            if (feedItems.get(position) instanceof UserPhotoMemoryRef) {
                return ITEM_TYPE_PHOTO;
            } else{
                return ITEM_TYPE_TEXT;
            }
        }
    }

    /**
     * Holder for the photo card; its bottom menu opens a sheet whose only visible action shares
     * the card as an image.
     */
    public class ViewHolder33 extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView userPhoto;
        RecyclerView content;
        CardView cardView;
        private ImageView bottomMenu;
        NestedAdapter nestedAdapter;

        ViewHolder33(View itemView,List<Object> feedItems) {
            super(itemView);

            title =  itemView.findViewById(R.id.title);
            title.setTypeface(typeface);
            userPhoto =  itemView.findViewById(R.id.userPhoto);
            content = itemView.findViewById(R.id.content);
            cardView = itemView.findViewById(R.id.cardView);
            bottomMenu = itemView.findViewById(R.id.bottomMenu);


            // The nested photo list is given a fixed size and no nested scrolling of its own.
            content.setHasFixedSize(true);
            content.setNestedScrollingEnabled(false);

            bottomMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(PastMemory.this, R.style.BottomSheetDialogTheme);
                    View bottomSheetView = LayoutInflater.from(PastMemory.this).inflate(R.layout.bottom_sheet_layout, null);
                    TextView share = bottomSheetView.findViewById(R.id.share);
                    TextView delete = bottomSheetView.findViewById(R.id.delete);
                    TextView edit = bottomSheetView.findViewById(R.id.edit);

                    delete.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);

                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // cardView belongs to this holder, so the image made is of the card
                            // currently bound to it.
                            convertCardToImage(cardView);
                            bottomSheetDialog.dismiss();
                        }
                    });

                    bottomSheetDialog.setContentView(bottomSheetView);
                    bottomSheetDialog.show();
                }
            });
        }

        // Called from onBindViewHolder: the item's position is known only once the holder is bound.
        void showPosterPhoto(UserPhotoMemoryRef objectItem) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
            boolean objectFound=false;

            // Fallback file name used when no link and user match; if no file has that name, the
            // launcher icon is shown.
            String photoName = "123";

            // Two-step lookup: pid to uid through the link list, then uid to the user's
            // photo_name; the search stops at the first user found.
            for (UserPIDUIDRef link : userPIDUIDRefList) {
                if (objectItem.pid==link.pid){
                    for (UserRef user : usersArrayList) {
                        if (user.uid==link.uid){
                            photoName = user.photo_name;
                            objectFound = true;
                            break;
                        }
                    }
                }
                if(objectFound){
                    break;
                }
            }

            File userImageFile = new File(directory, photoName);

            if (userImageFile.exists()) {
                Picasso.get().load(Uri.fromFile(userImageFile)).into(userPhoto);
            } else {
                userPhoto.setImageResource(R.mipmap.ic_launcher);
            }
        }
    }
    /**
     * Draws the card at its measured size into an ARGB bitmap, saves a JPEG copy in the cache
     * directory and passes the bitmap to shareImage. A card that has not been measured has zero
     * width or height, so createBitmap throws and only the error toast is shown.
     */
    public void convertCardToImage(CardView cardView) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(cardView.getMeasuredWidth(), cardView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            cardView.draw(canvas);

            File cacheDir = getCacheDir();
            File file = new File(cacheDir, "share_card_ofu.jpg");
            file.deleteOnExit(); // clear cache
            OutputStream output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            output.close();
            shareImage(bitmap);
        } catch (Exception e) {

            Toast.makeText(this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Inserts a new MediaStore image entry on every share and writes the bitmap into it as a
     * quality 100 JPEG. The resulting content URI is sent as EXTRA_STREAM together with a text
     * caption. If the write fails, the error is printed and toasted, and nothing is sent.
     */
    public void shareImage(Bitmap bitmap) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_TEXT, "Created using Only For You app.");

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Only For You");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream outstream = getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            outstream.close();
        } catch (Exception e) {
            System.err.println(e.toString());
            Toast.makeText(this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
            return;
        }

        share.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(share, "Only For You - Sharing a card"));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Holder for the text card, with the shared typeface on both the title and the content.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView userPhoto;
        private TextView content;

        ViewHolder3(View itemView,List<Object> feedItems) {
            super(itemView);

            title =  itemView.findViewById(R.id.title);
            title.setTypeface(typeface);
            userPhoto =  itemView.findViewById(R.id.userPhoto);

            content = itemView.findViewById(R.id.content);
            content.setTypeface(typeface);

        }

        // Called from onBindViewHolder: the item's position is known only once the holder is bound.
        void showPosterPhoto(UserTextMemoryRef objectItem) {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
            boolean objectFound=false;


            String photoName = "123";

            // Same pid-to-uid-to-photo_name lookup as the photo card, so the first matching user's
            // image is used.
            for (UserPIDUIDRef link : userPIDUIDRefList) {
                if (objectItem.pid==link.pid){
                    for (UserRef user : usersArrayList) {
                        if (user.uid==link.uid){
                            photoName = user.photo_name;
                            objectFound = true;
                            break;
                        }
                    }
                }
                if(objectFound){
                    break;
                }
            }

            File userImageFile = new File(directory, photoName);

            if (userImageFile.exists()) {
                Picasso.get().load(Uri.fromFile(userImageFile)).into(userPhoto);
            } else {
                userPhoto.setImageResource(R.mipmap.ic_launcher);
            }
        }
    }
    /**
     * Cell of the nested photo list; tapping it opens a dialog with the full photo and a share
     * button.
     */
    public class NestedViewHolder extends RecyclerView.ViewHolder  {

        ImageView userPhoto;


        public NestedViewHolder(View itemView,final String[] photos) {
            super(itemView);
            userPhoto =  itemView.findViewById(R.id.userPhoto);
            userPhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    View subView = inflater.inflate(R.layout.selectedphoto, null);
                    AlertDialog.Builder builder  = new AlertDialog.Builder(PastMemory.this);
                    builder.setView(subView);
                    final ImageView selectedImage =  subView.findViewById(R.id.imageView);
                    Button sharePhoto = subView.findViewById(R.id.sharePhoto);

                    ContextWrapper cw = new ContextWrapper(PastMemory.this);
                    File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
                    // photos is the nested adapter's array, so the holder's current adapter
                    // position picks this cell's file name.
                    final File file = new File(directory, photos[getAdapterPosition()]);
                    if (file.exists()) {
                        Picasso.get().load(Uri.fromFile(file)).into(selectedImage);
                    }else{
                        // A missing file shows the round launcher icon in the dialog, and the
                        // share button then shows the error toast.
                        Picasso.get().load(R.mipmap.ic_launcher_round).into(selectedImage);
                    }
                    builder.setCancelable(true);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    sharePhoto.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            // Other apps cannot read the app-private file, and a file URI throws
                            // on Android 7 and later, so the photo goes out through a new
                            // MediaStore entry, as the other shares do.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, "Only For You");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            // The stored photo is decoded and written again as a quality 100 JPEG;
                            // try-with-resources closes the stream before the intent is sent.
                            try (OutputStream outstream = getContentResolver().openOutputStream(uri)) {
                                BitmapFactory.decodeFile(file.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                            } catch (Exception e) {
                                System.err.println(e.toString());
                                Toast.makeText(PastMemory.this, "Error. Try Later.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(intent, "Photo from Only For You app"));
                        }
                    });

                }
            });


        }

    }

    /**
     * One cell per file name from the split photoName string, each loaded from the app-private
     * "OFU" directory.
     */
    public class NestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

        String[] mDataset;
        Context context;
        NestedAdapter(String[] myDataset,Context context) {
            mDataset = myDataset;
            this.context = context;
        }
        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Inflate the view
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grid_photo,parent, false);
            return new NestedViewHolder(view,mDataset);
        }
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("OFU", Context.MODE_PRIVATE);
            // A name with no matching file shows the round launcher icon instead of a photo.
            final File file = new File(directory, mDataset[position]);
            if (file.exists()) {
                Picasso.get().load(Uri.fromFile(file)).into(((NestedViewHolder)holder).userPhoto);
            }else{
                Picasso.get().load(R.mipmap.ic_launcher_round).into(((NestedViewHolder)holder).userPhoto);
            }
        }
        @Override
        public int getItemCount() {
            return mDataset.length;
        }
    }
}
