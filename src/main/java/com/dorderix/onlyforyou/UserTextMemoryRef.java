/*
 * Holds a text entry and its date under a pid. The constructor sets all three fields.
 */
package com.dorderix.onlyforyou;

public class UserTextMemoryRef {


    String content;
    int pid;
    java.util.Date contentDate;

    public UserTextMemoryRef(String content,int pid,java.util.Date contentDate){
        this.content=content;
        this.pid=pid;
        this.contentDate=contentDate;
    }

}
