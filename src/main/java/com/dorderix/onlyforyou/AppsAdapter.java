/*
 * Shows a list of RefApps entries as cards in a RecyclerView, one card per entry, each with the
 * app's full name and an image. onCreateViewHolder inflates the card_apps layout and MyViewHolder
 * finds its two views. onBindViewHolder fills them from the entry at the holder's position and
 * makes a tap on the image open that entry's store link.
 */
package com.dorderix.onlyforyou;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference from the constructor, so the item count and every bind read whatever this
     * list holds when RecyclerView asks.
     */
    private List<RefApps> feedItems;

    AppsAdapter(List<RefApps> feedItems){
        this.feedItems = feedItems;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_apps, parent, false);

        return new MyViewHolder(view, feedItems);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myHolder = (MyViewHolder) holder;

            myHolder.appName.setText(feedItems.get(holder.getAbsoluteAdapterPosition()).app_full_name);

            // Picasso shows the launcher icon in this ImageView until the image at app_image has
            // loaded.
            Picasso.get()
                    .load(feedItems.get(holder.getAbsoluteAdapterPosition()).app_image)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(myHolder.appImage);

            myHolder.appImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with the parsed link lets the system pick an app that can open
                    // it, such as a browser or a store.
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feedItems.get(position).app_store_link)));
                }
            });


        }
    }



    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView appImage;
        TextView appName;


        public MyViewHolder(View convertView, List<RefApps> feedItemList) {
            super(convertView);
            appImage = convertView.findViewById(R.id.appImage);
            appName = convertView.findViewById(R.id.appName);
        }
    }
}
