// Stand-in for Play Core in-app updates (this old library is not served here): the members this
// app calls; the store it stands for has no update to offer.
package com.google.android.play.core.install.model;

public class UpdateAvailability {
    public static final int UNKNOWN = 0;
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
}
