/*
 * Lets the user view and edit one chosen property of a single person, picked from a spinner, and
 * stores it as JSON in the "PREFERENCE" shared preferences. Spinner positions 0 to 3 are single
 * fields on the matching UserRef in "usersList". Higher positions are multi-value lists kept as
 * UserMultiRef entries in "userMultiString", with their values joined by "##". Each selection
 * clears the extra input boxes and runs setValues to rebuild allET. The save button then reads
 * allET back into whichever of the two lists fits the current position and writes that list.
 */
package com.dorderix.onlyforyou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UpdateProperties extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * The field from the layout. setValues always adds it to allET before any extra box, so save
     * can read it as allET.get(0).
     */
    EditText updateEditText;
    TextView updateText,addModifyText;
    Button save;
    /**
     * The spinner position. It is stored as UserMultiRef.type and picks the UserRef field, so
     * changing the order of properties changes the meaning of saved data.
     */
    int selectedProperty = 0;
    Spinner spinner;
    int uid;
    String name;
    String usersListString,userMultiString;
    List<String> properties;
    Typeface typeface;
    LinearLayout relative;
    /**
     * The input boxes for the current property, in screen order. Save joins or reads them, and
     * each new selection empties the list.
     */
    List<EditText> allET = new ArrayList<>();
    List<UserRef> usersArrayList = new ArrayList<>();
    List<UserMultiRef> userMultiRefList;
    TextView addmore;
    // onCreate() method for creating a Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_modify);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Medium.ttf");
        addModifyText = findViewById(R.id.addModifyText);
        updateText = findViewById(R.id.updateText);
        addmore = findViewById(R.id.addmore);
        updateEditText = findViewById(R.id.updateEditText);
        save = findViewById(R.id.save);
        addmore.setTypeface(typeface);
        updateText.setTypeface(typeface);
        save.setTypeface(typeface);
        addModifyText.setTypeface(typeface);
        properties = new ArrayList<>();
        spinner  = findViewById(R.id.spinner);

        Intent intent = getIntent();
        // A missing "uid" extra gives 0, so only people stored with uid 0 would match.
        uid = intent.getIntExtra("uid",0);
        name  = intent.getStringExtra("name");
        updateText.setText(name);

        SharedPreferences prefs = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // "0" is the fallback when the key is absent. Both "0" and "[]" leave the empty list in
        // place rather than parsing.
        userMultiString =prefs.getString("userMultiString", "0");
        userMultiRefList = new ArrayList<>();
        Gson gson = new Gson();
        Type userMultiType = new TypeToken<List<UserMultiRef>>(){}.getType();
        if(!userMultiString.equals("0") && !userMultiString.equals("[]")) {
            userMultiRefList = gson.fromJson(userMultiString, userMultiType);
        }

        // Indexes 0 to 3 match the father, mother, birth_place and native_place branches in save
        // and setValues. Siblings at index 4 is the first multi-value type.
        properties.add("Father's name");
        properties.add("Mother's name");
        properties.add("Birth place");
        properties.add("Native place");

        properties.add("Siblings");
        properties.add("Friends names");

        properties.add("Hobbies");
        properties.add("Likes");
        properties.add("Dislikes");
        properties.add("Favorite colors");
        properties.add("Favorite food");
        properties.add("Favorite dress");
        properties.add("Favorite TV shows");
        properties.add("Favorite sports/games");
        properties.add("Favorite songs");
        properties.add("Favorite movies");

        properties.add("Favorite holiday destinations");
        properties.add("Short term goals");
        properties.add("Long term goals");

        spinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, properties);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinner.setAdapter(adapter);

        addmore.setVisibility(View.INVISIBLE);

        // With selectedProperty at 0 this takes the single-value branch, which never uses relative.
        // Relative is assigned only below.
        setValues(selectedProperty);

        relative = findViewById(R.id.relative);

        // The people list is loaded only after the setValues call above, so that call finds no
        // person to fill from.
        usersListString =prefs.getString("usersList", "0");

        Type usersListType = new TypeToken<List<UserRef>>(){}.getType();
        if(!usersListString.equals("0") && !usersListString.equals("[]")) {
            usersArrayList = gson.fromJson(usersListString, usersListType);
        }

        addmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds one empty box below the existing ones. It joins allET, so the next
                // save includes its text.
                EditText et = new EditText(UpdateProperties.this);
                et.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0,0,0,40);
                et.setLayoutParams(lp);
                et.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.edittext_stroke_bg));
                et.setHint(properties.get(selectedProperty));

                allET.add(et);
                relative.addView(et);


            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions 0 to 3 are single values held on UserRef and need no joining.
                if(selectedProperty<=3)
                {
                    // Every UserRef with this uid is updated. If none matches, the unchanged list
                    // is still written and "Saved!." still shows.
                    for(UserRef ur : usersArrayList)
                    {
                        if(ur.uid==uid)
                        {
                            if(selectedProperty ==0)
                            {
                                // In this branch allET holds only updateEditText, added by
                                // setValues.
                                ur.father = allET.get(0).getText().toString();
                            }
                            else if(selectedProperty ==1)
                            {
                                ur.mother = allET.get(0).getText().toString();
                            }
                            else if(selectedProperty ==2)
                            {
                                ur.birth_place = allET.get(0).getText().toString();
                            }
                            else
                            {
                                ur.native_place = allET.get(0).getText().toString();
                            }
                        }

                    }

                    String json = gson.toJson(usersArrayList);
                    prefs.edit().putString("usersList",json).apply();
                    Toast.makeText(UpdateProperties.this, "Saved!.", Toast.LENGTH_SHORT).show();


                }
                else
                {
                    // Drops any earlier entry for this uid and property, so the rebuilt entry
                    // added below is the only one for that pair.
                    List<UserMultiRef> keptEntries = new ArrayList<>();
                    for(UserMultiRef ur:userMultiRefList)
                    {
                        if(ur.type==selectedProperty && ur.uid == uid)
                        {

                        }
                        else
                        {
                            keptEntries.add(ur);
                        }
                    }

                    userMultiRefList.clear();
                    userMultiRefList.addAll(keptEntries);
                    keptEntries.clear();

                    StringBuilder sb = new StringBuilder();
                    // Empty boxes are skipped. For example, "tea", "" and "coffee" become
                    // "tea##coffee".
                    for(EditText et : allET)
                    {
                        if(et.getText().toString().length()>0)
                        {
                            if(sb.length()==0)
                            {
                                sb = new StringBuilder(et.getText().toString());
                            }
                            else
                            {
                                sb.append("##");sb.append(et.getText().toString());
                            }
                        }
                    }
                    // The list is written only when some box had text. If every box is empty,
                    // nothing is saved and no toast appears.
                    if(sb.toString().length()>0)
                    {
                        userMultiRefList.add(new UserMultiRef(uid,selectedProperty,sb.toString()));
                        String json = gson.toJson(userMultiRefList);
                        prefs.edit().putString("userMultiString",json).apply();
                        Toast.makeText(UpdateProperties.this, "Saved!.", Toast.LENGTH_SHORT).show();

                    }

                }


            }
        });

    }

    /**
     * Fills the screen for the property at position and appends its boxes to allET. Callers clear
     * allET and the extra views first, because this method only adds.
     */
    public void setValues(int position)
    {
        updateEditText.setHint(properties.get(position));
        if(position>3)
        {
            addmore.setVisibility(View.VISIBLE);
            boolean check = false;
            // Only the first matching entry is read, because of the break below.
            for(UserMultiRef ur:userMultiRefList)
            {
                if(ur.type==position && ur.uid==uid)
                {
                    check = true;
                    int flag = 0;
                    // "tea##coffee" splits into "tea" for the layout field and "coffee" for one
                    // new box. The split drops trailing empty pieces.
                    for(String s : ur.value.split("##"))
                    {
                        if(flag==0)
                        {
                            flag++;
                            if(s.length()>0)
                            {
                                updateEditText.setText(s);
                            }

                            // The layout field takes the first piece and stays first in allET,
                            // matching the order that save joins in.
                            allET.add(updateEditText);
                        }
                        else
                        {
                            // Each later piece gets a new box styled like the ones the add-more
                            // button makes, so removal and saving treat both kinds alike.
                            EditText et = new EditText(this);
                            et.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0,0,0,40);
                            et.setBackground(ContextCompat.getDrawable(this, R.drawable.edittext_stroke_bg));
                            et.setLayoutParams(lp);
                            allET.add(et);

                            relative.addView(et);
                            if(s.length()>0)
                            {
                                et.setText(s);
                            }
                            else
                            {
                                et.setHint(properties.get(position));
                            }


                        }
                    }

                    break;
                }
            }

            // No stored entry, so only the layout field is offered, already emptied by
            // onItemSelected.
            if(!check)
            {
                updateEditText.setHint(properties.get(position));
                allET.add(updateEditText);
            }
        }
        else
        {
            addmore.setVisibility(View.INVISIBLE);
            // If several people share the uid, the last match sets the text.
            for(UserRef ur : usersArrayList)
            {
                if(ur.uid==uid)
                {
                    if(position==0)
                    {
                        updateEditText.setText(ur.father);
                    }
                    else if(position==1)
                    {
                        updateEditText.setText(ur.mother);
                    }
                    else if(position==2)
                    {
                        updateEditText.setText(ur.birth_place);
                    }
                    else
                    {
                        updateEditText.setText(ur.native_place);
                    }
                }

            }

            // Added once, after the loop, so a single-value property has exactly one box whether
            // or not a person matched.
            allET.add(updateEditText);
            updateEditText.setHint(properties.get(position));

        }
    }

    // Performing action onItemSelected and onNothing selected
    @Override
    public void onItemSelected(AdapterView<?> parent, android.view.View view,
                               int position, long id ) {


        // drop the extra edit texts; setValues() refills the list
        for(EditText et : allET)
        {
            // Views made in code keep View.NO_ID, so every box except the layout field differs
            // here and is removed.
            if(et.getId()!=updateEditText.getId())
            {
                relative.removeView(et);
            }
        }
        allET.clear();

        // Prevents the previous property's text from staying when the new one has no stored value.
        updateEditText.setText("");

            // selectedProperty must be set before setValues so that save and addmore use the new
            // position.
            selectedProperty = position;

        // simple_spinner_item inflates a TextView, so the cast holds for this adapter. The view
        // is null when the selection comes without one, such as after a restore on rotation.
        TextView tv = (TextView) view;
        if (tv != null) {
            tv.setTypeface(typeface);
        }

        setValues(position);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens Home with a fade, then the key still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, Home.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
