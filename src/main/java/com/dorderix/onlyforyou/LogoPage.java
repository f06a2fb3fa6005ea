/*
 * Splash screen that changes its text twice, one second apart, and then routes onward a second
 * later. The route depends on a "type" extra and the stored user count. "past" opens PastMemory,
 * any other type opens Home with the passed uid, and with no type Home opens for uid 0 when a user
 * is stored, otherwise Restore. Each creation also initialises the ads SDK and checks that a daily
 * BackupWorker is scheduled.
 */
package com.dorderix.onlyforyou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class LogoPage extends AppCompatActivity {

    int userCount=0;
    TextView profileValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With the EXIT extra, the activity finishes and sends its task to the background before
        // any layout is inflated.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            moveTaskToBack(true);
            return;
        }

        setContentView(R.layout.logopage);

        profileValue = findViewById(R.id.profileValue);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
        profileValue.setTypeface(typeface);

        // The completion callback is empty, so nothing waits on ads initialisation.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        scheduleNotification();

        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Read once here, so routing three seconds later uses this value even if the preference
        // changes meanwhile.
        userCount = pref.getInt("no_of_users",0);

        // Three nested postDelayed calls chain the steps: the first text at 1 s, the second at 2 s
        // and navigation at 3 s after creation.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                profileValue.setText("Just For You");

                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        profileValue.setText("Only For You");

                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                Intent i = getIntent();
                                String type = i.getStringExtra("type");
                                // type takes priority over userCount, and any value other than
                                // "past" is treated as a request for Home.
                                if(type!=null){
                                    if(type.equals("past")){
                                        Intent pastIntent = new Intent(LogoPage.this, PastMemory.class);
                                        startActivity(pastIntent);
                                    } else {
                                        Intent intent = new Intent(LogoPage.this, Home.class);
                                        intent.putExtra("uid", i.getIntExtra("uid",0));
                                        startActivity(intent);
                                    }
                                } else {
                                    if(userCount>0)
                                    {
                                        Intent intent = new Intent(LogoPage.this, Home.class);
                                        intent.putExtra("uid", 0);
                                        startActivity(intent);
                                    }else
                                    {
                                        Intent restoreIntent = new Intent(LogoPage.this, Restore.class);
                                        startActivity(restoreIntent);
                                    }
                                }

                                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                            }
                        };handler.postDelayed(runnable,1000);

                    }
                };handler.postDelayed(runnable,1000);
            }
        };handler.postDelayed(runnable,1000);


    }

    public void scheduleNotification() {
        String TAG = "Backup";
        WorkManager instance = WorkManager.getInstance(this);
        // Work tagged "Backup" is cancelled, but the new request is tagged "Notify", and only that
        // tag decides below whether to enqueue.
        instance.cancelAllWorkByTag(TAG);
        PeriodicWorkRequest periodicWork =
                new PeriodicWorkRequest.Builder(BackupWorker.class, 1, TimeUnit.DAYS)
                        .addTag("Notify")
                        .build();

        ListenableFuture<List<WorkInfo>> statuses = instance.getWorkInfosByTag("Notify");
        try {
            // get() blocks until WorkManager answers the tag query. Scheduling is skipped when any
            // work with the Notify tag is known, so repeated launches do not stack periodic
            // requests.
            List<WorkInfo> workInfoList = statuses.get();
            if(workInfoList!=null && workInfoList.size()!=0){
                Log.i(" ### ","already at work");
            }else {
                // Queues BackupWorker to run about once a day.
                instance.enqueue(periodicWork);
            }

        } catch (ExecutionException | InterruptedException e) {
            // If the query fails or is interrupted, the error is logged and nothing is enqueued.
            e.printStackTrace();
        }

        Log.i("inside schedule noti"," notificaiton");

    }
}
