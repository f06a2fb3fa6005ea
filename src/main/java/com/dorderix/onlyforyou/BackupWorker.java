/*
 * A WorkManager worker that copies the app's saved data into an OnlyForYou folder on external
 * storage. doWork calls backUpData, which first calls loadLists to read six JSON strings from the
 * PREFERENCE shared preferences into the list fields. It then writes each list back out as its own
 * JSON file through saveFile, and copies every memory photo and user photo from the app's private
 * OFU directory into the same folder. Only the six JSON writes decide the result; photo copy
 * errors are printed and skipped.
 */
package com.dorderix.onlyforyou;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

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

public class BackupWorker extends Worker {
    /**
     * Raw JSON read by loadLists; "0" means the key was not stored.
     */
    String usersListString;
    String memoryListString ;
    String photoListString;
    String photoTitleString;
    String uidpidString;
    String userMultiString;

    /**
     * These start empty so that a list whose string is missing or "[]" is still backed up, as an
     * empty JSON array.
     */
    List<UserRef> usersArrayList = new ArrayList<UserRef>();
    List<UserTextMemoryRef> textMemoryList = new ArrayList<UserTextMemoryRef>();
    List<UserPhotoMemoryRef> userPhotoMemoryRefList = new ArrayList<UserPhotoMemoryRef>();
    List<UserPhotoTitleRef> userPhotoTitleRefList = new ArrayList<UserPhotoTitleRef>();
    List<UserPIDUIDRef> userPIDUIDRefList = new ArrayList<UserPIDUIDRef>();
    List<UserMultiRef> userMultiRefList = new ArrayList<UserMultiRef>();

    public BackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.i(" #### "," inside worker ");
        // A backup file that could not be written is tried again later.
        return backUpData() ? ListenableWorker.Result.success() : ListenableWorker.Result.retry();
    }

    /**
     * Returns false when one of the six list files could not be written.
     */
    public boolean backUpData(){

        // Must run first, because every list below comes from the fields it fills.
        loadLists();

        Gson backupGson = new Gson();
        // Combined with &= so one failed file makes the result false without stopping the other
        // writes.
        boolean saved = true;

        String usersListToJson = backupGson.toJson(usersArrayList);

        // Gson writes an empty list as "[]", so this test passes and each of the six files is
        // written on every run.
        if(usersListToJson!=null && !usersListToJson.equalsIgnoreCase("")){
            saved &= saveFile("users.json", usersListToJson);
        }

        String memListToJson = backupGson.toJson(textMemoryList);
        if(memListToJson!=null && !memListToJson.equalsIgnoreCase("")){
            saved &= saveFile("texts.json", memListToJson);
        }
        String photoListToJson = backupGson.toJson(userPhotoMemoryRefList);
        if(photoListToJson!=null && !photoListToJson.equalsIgnoreCase("")){
            saved &= saveFile("photos.json", photoListToJson);
        }
        String titleListToJson = backupGson.toJson(userPhotoTitleRefList);
        if(titleListToJson!=null && !titleListToJson.equalsIgnoreCase("")){
            saved &= saveFile("titles.json", titleListToJson);
        }
        String uidpidToJson = backupGson.toJson(userPIDUIDRefList);
        if(uidpidToJson!=null && !uidpidToJson.equalsIgnoreCase("")){
            saved &= saveFile("uidpid.json", uidpidToJson);
        }
        String multiString = backupGson.toJson(userMultiRefList);
        if(multiString!=null && !multiString.equalsIgnoreCase("")){
            saved &= saveFile("multi.json", multiString);
        }

        // Backup our photos from the memories.
        ContextWrapper backUpContextWrapper = new ContextWrapper(getApplicationContext());
        // Runs only over memories loaded from preferences; with none stored, no memory photos are
        // copied.
        for (UserPhotoMemoryRef upmr : userPhotoMemoryRefList) {
            // photoName may hold several names joined by "##"; for example "a.jpg##b.jpg" gives
            // two files to copy.
            String[] fileNames = upmr.photoName.split("##");
            for(String fName : fileNames){
                // The private OFU directory holds the originals; getDir creates it if it does not
                // exist yet.
                File internaldirectory = backUpContextWrapper.getDir("OFU", Context.MODE_PRIVATE);
                File internalFilePath = new File(internaldirectory, fName);

                // Goes into the OnlyForYou folder that the saveFile calls above create when
                // needed.
                final File backupFile = new File(Environment.getExternalStorageDirectory(), "/OnlyForYou/" + fName );
                if( ! backupFile.exists() ){
                    try {
                        backupFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileChannel src = null;
                FileChannel dest = null;
                try {
                    // Opening the output stream empties an existing backup, and transferFrom then
                    // copies the whole source from position 0; a missing source throws here and
                    // skips just this file.
                    src = new FileInputStream(internalFilePath).getChannel();
                    dest = new FileOutputStream(backupFile).getChannel();
                    dest.transferFrom(src, 0, src.size());
                }catch (IOException ioExcep){
                    ioExcep.printStackTrace();
                }finally {
                    try {
                        // The channels are closed apart from the copy, so a failed copy still
                        // releases whichever of them was opened.
                        if (src != null)
                            src.close();
                        if (dest != null)
                            dest.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Backup our users photos.
        for (UserRef user : usersArrayList) {
            // One photo per user, copied the same way as the memory photos.
            String fName = user.photo_name;
            File internaldirectory = backUpContextWrapper.getDir("OFU", Context.MODE_PRIVATE);
            File internalFilePath = new File(internaldirectory, fName);

            final File backupFile = new File(Environment.getExternalStorageDirectory(), "/OnlyForYou/" + fName );
            if( ! backupFile.exists() ){
                try {
                    backupFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileChannel src = null;
            FileChannel dest = null;
            try {
                src = new FileInputStream(internalFilePath).getChannel();
                dest = new FileOutputStream(backupFile).getChannel();
                dest.transferFrom(src, 0, src.size());
            }catch (Exception ioExcep){
                // Any Exception, not only IOException, lands here, so a failure skips only this
                // user's photo.
                ioExcep.printStackTrace();
            }finally {
                try {
                    if (src != null)
                        src.close();
                    if (dest != null)
                        dest.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    public boolean saveFile(String nameString, String data){
        // Creates the folder, parent folders included, the first time; the log line shows whether
        // mkdirs succeeded.
        File base = new File(Environment.getExternalStorageDirectory(), "OnlyForYou");
        if (! base.exists()) {
            Log.i("###", base.mkdirs() + " " + base.getAbsolutePath());
        }

        File uidFile = new File(base, nameString);
        try {
            if(!uidFile.exists()){
                uidFile.createNewFile();
                Log.i("####",data+" "+base.getAbsolutePath());
            } else {
                uidFile.deleteOnExit();
            }
            // FileWriter without append replaces any older content with data, and
            // try-with-resources closes it even if write fails.
            try (FileWriter writer = new FileWriter(base + "/" + nameString)) {
                writer.write(data);
                writer.flush();
            }
        }catch (Exception excep){
            // Any failure, from creating the file to writing it, makes this return false, which
            // doWork turns into a retry.
            excep.printStackTrace();
            return false;
        }
        return true;
    }

    public void loadLists(){
        // Each key falls back to "0" when absent, which the checks below treat like an empty list.
        usersListString = getApplicationContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("usersList", "0");
        memoryListString = getApplicationContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("memoryList", "0");
        photoListString = getApplicationContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("photoListString", "0");
        photoTitleString = getApplicationContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("photoTitleString", "0");
        uidpidString = getApplicationContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("uidpidString", "0");
        userMultiString = getApplicationContext().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("userMultiString", "0");

        Gson gson = new Gson();

        Type textMemoryType = new TypeToken<List<UserTextMemoryRef>>(){}.getType();
        // Only a stored, non-empty array replaces the field's initial empty list.
        if(!memoryListString.equals("0") && !memoryListString.equals("[]"))
            textMemoryList = gson.fromJson(memoryListString, textMemoryType);

        Type userPhotoType = new TypeToken<List<UserPhotoMemoryRef>>(){}.getType();
        if(!photoListString.equals("0") && !photoListString.equals("[]"))
            userPhotoMemoryRefList = gson.fromJson(photoListString, userPhotoType);

        Type userPhotoTitleType = new TypeToken<List<UserPhotoTitleRef>>(){}.getType();
        if(!photoTitleString.equals("0") && !photoTitleString.equals("[]"))
            userPhotoTitleRefList = gson.fromJson(photoTitleString, userPhotoTitleType);

        Type pidTypeToken = new TypeToken<List<UserPIDUIDRef>>(){}.getType();
        if(!uidpidString.equals("0") && !uidpidString.equals("[]"))
            userPIDUIDRefList = gson.fromJson(uidpidString, pidTypeToken);

        Type usersMultiType = new TypeToken<List<UserMultiRef>>(){}.getType();
        if(!userMultiString.equals("0") && !userMultiString.equals("[]"))
            userMultiRefList = gson.fromJson(userMultiString, usersMultiType);

        Type usersListType = new TypeToken<List<UserRef>>(){}.getType();
        // Each read sets only its own field, so the order of these six reads does not matter to
        // backUpData.
        if(!usersListString.equals("0") && !usersListString.equals("[]"))
            usersArrayList = gson.fromJson(usersListString, usersListType);
    }
}
