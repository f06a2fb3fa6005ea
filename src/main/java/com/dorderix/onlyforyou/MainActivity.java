package com.dorderix.onlyforyou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;

/**
 * The new-user screen: ChangeNameDob's form, creating a person of type "U" (names, date of birth,
 * gender and, when one is picked, a photo) under the next uid, then opening Home for it.
 */
public class MainActivity extends ChangeNameDob {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // As in OtherAdd, the new uid is one past the stored count. ChangeNameDob's photo picker
        // saves the picked photo as "user" + uid + "p.jpg".
        uid = preferences.getInt("no_of_users", 0) + 1;
        appImage.setImageResource(R.drawable.default_imageview);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = radioGroup.getCheckedRadioButtonId();
                if (firstNameValue.getText().toString().length() <= 1 || lastNameValue.getText().toString().length() <= 1 || id == View.NO_ID) {
                    Toast.makeText(MainActivity.this, "Fill name and gender.", Toast.LENGTH_SHORT).show();
                    return;
                }
                RadioButton radioButton = findViewById(id);
                usersArrayList.add(new UserRef(firstNameValue.getText().toString(), lastNameValue.getText().toString(), "user" + uid + "p.jpg",
                        radioButton.getText().toString(), "", "", "", "", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), uid, "U"));
                preferences.edit().putInt("no_of_users", uid).putString("usersList", new Gson().toJson(usersArrayList)).apply();

                Intent intent = new Intent(MainActivity.this, Home.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });
    }
}
