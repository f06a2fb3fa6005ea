/*
 * Holds a photo name and its date under a pid. The constructor takes the pid, then the date, then
 * the name.
 */
package com.dorderix.onlyforyou;

public class UserPhotoMemoryRef {

    int pid;
    String photoName;
    java.util.Date contentDate;

    public UserPhotoMemoryRef(int pid,java.util.Date contentDate,String photoName){
        this.pid=pid;
        this.contentDate=contentDate;
        this.photoName=photoName;

    }



}
