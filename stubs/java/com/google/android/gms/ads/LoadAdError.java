// Stand-in for Google Mobile Ads (not served here): the members this app calls; it serves no ad.
package com.google.android.gms.ads;

public class LoadAdError {
}
