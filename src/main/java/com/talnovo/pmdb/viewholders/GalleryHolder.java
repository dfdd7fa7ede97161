/*
 * Holds the views of the gallery row: a heading with its value text hidden, image and video count
 * areas, a divider and a horizontal inner list. The constructor finds each view once, sets the
 * heading text and attaches a reversed horizontal layout manager.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.Section;

import java.util.ArrayList;
import java.util.List;

public class GalleryHolder extends RecyclerView.ViewHolder {

    public final TextView label, value, videoCount, imageCount;
    public final ImageView moreIcon;
    public final ViewGroup imageLayout, videoLayout;
    public final View divider;
    public final RecyclerView recycler;
    public final LinearLayoutManager layoutManager;
    /**
     * Not final, and it starts as an empty list. Whoever binds the row fills or replaces it; the
     * holder itself never reads it.
     */
    public List<Section> items;

    public GalleryHolder(View view) {
        super(view);
        label = (TextView) view.findViewById(R.id.item_label);
        value = (TextView) view.findViewById(R.id.item_value);
        moreIcon = (ImageView) view.findViewById(R.id.item_more);
        videoCount = (TextView) view.findViewById(R.id.video_count);
        imageCount = (TextView) view.findViewById(R.id.image_count);
        imageLayout = (ViewGroup) view.findViewById(R.id.image_label_layout);
        videoLayout = (ViewGroup) view.findViewById(R.id.video_label_layout);
        divider = view.findViewById(R.id.divider);

        label.setText("گالری");
        value.setVisibility(View.GONE);

        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // Same reversed horizontal order as the other list rows, so item 0 is drawn at the edge
        // opposite the layout's start.
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, true);
        recycler.setLayoutManager(layoutManager);
        items = new ArrayList<>();
    }
}
