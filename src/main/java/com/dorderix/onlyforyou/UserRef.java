package com.dorderix.onlyforyou;

/**
 * One person of the diary: type "U" (a person with names, date of birth and gender) or "O"
 * (another person or a group: name and photo only). Stored by Gson under the field names.
 */
public class UserRef {

    String first_name, last_name, photo_name, gender, father, mother, birth_place, native_place, type;
    int dob_year, dob_month, dob_day, uid;

    public UserRef(String first_name, String last_name, String photo_name, String gender, String father, String mother,
                   String birth_place, String native_place, int dob_year, int dob_month, int dob_day, int uid, String type) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.photo_name = photo_name;
        this.gender = gender;
        this.father = father;
        this.mother = mother;
        this.birth_place = birth_place;
        this.native_place = native_place;
        this.dob_year = dob_year;
        this.dob_month = dob_month;
        this.dob_day = dob_day;
        this.uid = uid;
        this.type = type;
    }
}
