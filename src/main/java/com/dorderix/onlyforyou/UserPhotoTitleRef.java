/*
 * Holds a title for one pid, both set only by the constructor.
 */
package com.dorderix.onlyforyou;

public class UserPhotoTitleRef {

    int pid;
    String title;

    public UserPhotoTitleRef(int pid,String title) {
        this.pid = pid;
        this.title = title;
    }
}
