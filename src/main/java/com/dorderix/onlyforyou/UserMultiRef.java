package com.dorderix.onlyforyou;

/**
 * One detail of a user: type is the property's index (4 and up), value its entries joined by "##".
 */
public class UserMultiRef {

    int uid, type;
    String value;

    public UserMultiRef(int uid, int type, String value) {
        this.uid = uid;
        this.type = type;
        this.value = value;
    }
}
