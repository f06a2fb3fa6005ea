/*
 * Shows a numbered list of feature titles, each with its description, taken from two string-array
 * resources. Tapping the privacy view opens Privacy.
 */
package com.dorderix.onlyforyou;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class Features extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features);

        RecyclerView recyclerView = findViewById(R.id.featuresView);
        recyclerView.setLayoutManager(new LinearLayoutManager(Features.this));

        String[] features = getResources().getStringArray(R.array.features);
        String[] descriptions = getResources().getStringArray(R.array.descriptions);
        // The two arrays are paired by index, and the list length comes from features, so
        // descriptions needs at least as many entries.
        recyclerView.setAdapter(new BlockAdapter(features, descriptions));

        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Features.this, Privacy.class));
                // Features is not finished, so going back from Privacy returns to this list.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * Binds each position to one title, its matching description and a one-based number.
     */
    public class BlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        String[] features;
        String[] descriptions;

        BlockAdapter(String[] features, String[] descriptions) {
            this.features = features;
            this.descriptions = descriptions;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_features, parent, false);
            return new MyViewHolder(view, features);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.title.setText(features[position]);
            myViewHolder.description.setText(descriptions[position]);

            // Position 0 shows 1, so the number counts from one rather than showing the index.
            myViewHolder.counter.setText(String.valueOf(position + 1));
        }

        @Override
        public int getItemCount() {
            return features.length;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{

            TextView title, description,counter;
            public MyViewHolder(View view, final String[] strings) {
                super(view);

                title = view.findViewById(R.id.title);
                description = view.findViewById(R.id.description);
                 counter=view.findViewById(R.id.counter);
            }
        }
}
}
