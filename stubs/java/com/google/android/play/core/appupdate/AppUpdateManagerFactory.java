// Stand-in for Play Core in-app updates (this old library is not served here): the members this
// app calls; the store it stands for has no update to offer.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
