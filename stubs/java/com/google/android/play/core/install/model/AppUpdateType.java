// Stand-in for Play Core in-app updates (this old library is not served here): the members this
// app calls; the store it stands for has no update to offer.
package com.google.android.play.core.install.model;

public class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}
