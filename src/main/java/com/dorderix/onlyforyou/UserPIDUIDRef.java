/*
 * Links one uid to one pid, both set only by the constructor.
 */
package com.dorderix.onlyforyou;

public class UserPIDUIDRef {

    int uid,pid;

    public UserPIDUIDRef(int uid,int pid)
    {
        this.uid=uid;
        this.pid=pid;
    }


}
