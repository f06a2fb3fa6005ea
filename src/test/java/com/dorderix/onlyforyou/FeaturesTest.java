/*
 * Checks the Features screen against the features and descriptions string arrays: one row per
 * title, each showing its 1-based number, its title and the description at the same index. It then
 * presses privacy and checks that Privacy's WebView loads the bundled privacy.html asset and that
 * the asset is not empty.
 */
package com.dorderix.onlyforyou;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16: the numbered features list (Settings' help) and the privacy page. */
public class FeaturesTest extends AppTest {

    @Test
    public void listsEveryFeatureNumberedWithItsDescriptionAndPrivacyShowsTheAsset() throws Exception {
        Features features = Robolectric.buildActivity(Features.class).setup().get();
        String[] titles = context.getResources().getStringArray(R.array.features);
        String[] descriptions = context.getResources().getStringArray(R.array.descriptions);
        RecyclerView list = features.findViewById(R.id.featuresView);
        // The cast types the adapter so createViewHolder and bindViewHolder can be called
        // directly. Binding each row by hand reaches positions the list may never have laid out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Keeps the loop from passing on an empty array.
        assertTrue(titles.length > 0);
        assertEquals(titles.length, adapter.getItemCount());
        for (int i = 0; i < titles.length; i++) {
            RecyclerView.ViewHolder card = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(card, i);
            // The counter is i + 1, so row 0 reads "1".
            assertEquals(String.valueOf(i + 1), text(card, R.id.counter));
            assertEquals(titles[i], text(card, R.id.title));
            assertEquals(descriptions[i], text(card, R.id.description));
        }

        features.findViewById(R.id.privacy).performClick();
        Privacy privacy = follow(features, Privacy.class);
        WebView page = privacy.findViewById(R.id.webview2);
        assertEquals("file:///android_asset/privacy.html", shadowOf(page).getLastLoadedUrl());
        // AssetManager.open throws for a missing asset, and reading one byte that is not -1 shows
        // the file has content.
        try (InputStream asset = context.getAssets().open("privacy.html")) {
            assertTrue(asset.read() != -1);
        }
    }

    private static String text(RecyclerView.ViewHolder card, int id) {
        return ((TextView) card.itemView.findViewById(id)).getText().toString();
    }
}
