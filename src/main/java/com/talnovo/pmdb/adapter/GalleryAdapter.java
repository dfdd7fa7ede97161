/*
 * Lays out image thumbnails in rows of one to three, scaling each row so its images fill the
 * screen width at one shared height. Position 0 is an empty spacer whose height depends on
 * segmentHeightEnabled, and each later position binds rows.get(position - 1). Every shown image
 * carries its section key as its view tag and has the adapter itself as its click listener.
 * onClick reads that tag and starts ImageViewerActivity with the movie or person code and name,
 * that image code and the isMovie flag.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.ImageViewerActivity;
import com.talnovo.pmdb.model.Section;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.viewholders.EmptyViewHolder;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Each inner list is one row, and only its first three sections are drawn. No row may be
     * empty, because the first section is read unconditionally.
     */
    private List<List<Section>> rows;
    private Context context;

    private String movieOrPersonCode;
    private String movieOrPersonName;

    private boolean isMovie;
    /**
     * When false, the header spacer is built with zero height. The constructor always overwrites
     * this default.
     */
    private boolean segmentHeightEnabled = true;

    /**
     * Header 0 and row 1, shared by getItemViewType and onCreateViewHolder.
     */
    private final int headerViewType = 0;
    private final int itemViewType = 1;

    public GalleryAdapter(List<List<Section>> rows, String movieOrPersonCode, String movieOrPersonName,
                          boolean isMovie, boolean segmentHeightEnabled,
                          Context context) {

        this.rows = rows;
        this.movieOrPersonCode = movieOrPersonCode;
        this.movieOrPersonName = movieOrPersonName;
        this.isMovie = isMovie;
        this.context = context;
        this.segmentHeightEnabled = segmentHeightEnabled;

    }

    @Override
    public int getItemCount() {

        // All image rows plus the spacer at position 0.
        return rows.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {

        // The spacer has nothing to bind.
        if (position == 0)
            return;

        List<Section> row = rows.get(position - 1);

        GalleryRowHolder holder = (GalleryRowHolder) _holder;

        float rowWidth = ApplicationContext.screenWidth;
        // Each ratio acts as width over height: once scaled, an image's width is its ratio times
        // the row height.
        float width1 = row.get(0).ratio;
        float width2 = 0;
        float width3 = 0;

        if (row.size() > 1)
            width2 = row.get(1).ratio;
        if (row.size() > 2)
            width3 = row.get(2).ratio;

        float totalWidth = width1 + width2 + width3;

        // scale factor that makes the row fill the screen width; also used as the row height
        float ratio = rowWidth / totalWidth;

        // Example: with screen width 1080 and ratios 1.5 and 0.75, totalWidth is 2.25 and the
        // scale is 480. The images are then 720 and 360 wide and the row is 480 high.
        float width1New = ratio * width1;
        float width2New = ratio * width2;
        float width3New = ratio * width3;

        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(ratio));
        holder.rowLayout.setLayoutParams(rowLayoutParams);

        // All three params are built even for shorter rows. An unused one has width 0 and is never
        // applied, because its image is hidden.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(Math.round(width1New), Math.round(ratio));
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(Math.round(width2New), Math.round(ratio));
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(Math.round(width3New), Math.round(ratio));

        params1.gravity = Gravity.LEFT;
        params2.gravity = Gravity.LEFT;
        params3.gravity = Gravity.LEFT;

        // The images share one FrameLayout, so each is placed by a left margin equal to the
        // rounded widths before it: 720 for the second image in the example above.
        params2.leftMargin = Math.round(width1New);
        params3.leftMargin = Math.round(width1New) + Math.round(width2New);

        ImageView image1 = holder.firstImage;
        ImageView image2 = holder.secondImage;
        ImageView image3 = holder.thirdImage;

        image1.setLayoutParams(params1);
        String fileName = row.get(0).key + ".jpg";
        fileName += "?h=" + AppUtils.hmacSha512Hex(fileName);
        com.squareup.picasso.Picasso.with(context).load("http://media.example/pmdb/rrs/thumbs2/" + fileName).noFade().into(image1);

        image1.setOnClickListener(this);
        // This key is what onClick later sends as IMAGE_CODE.
        image1.setTag(row.get(0).key);

        if (row.size() > 1) {
            // Visibility is set in both branches because row holders are recycled: a slot hidden
            // for a one-image row must be shown again for a longer row.
            image2.setVisibility(View.VISIBLE);
            image2.setLayoutParams(params2);
            fileName = row.get(1).key + ".jpg";
            fileName += "?h=" + AppUtils.hmacSha512Hex(fileName);
            com.squareup.picasso.Picasso.with(context).load("http://media.example/pmdb/rrs/thumbs2/" + fileName).noFade().into(image2);
            image2.setOnClickListener(this);
            image2.setTag(row.get(1).key);
        }
        else {
            image2.setVisibility(View.GONE);
        }

        if (row.size() > 2) {
            image3.setVisibility(View.VISIBLE);
            image3.setLayoutParams(params3);
            fileName = row.get(2).key + ".jpg";
            fileName += "?h=" + AppUtils.hmacSha512Hex(fileName);
            com.squareup.picasso.Picasso.with(context).load("http://media.example/pmdb/rrs/thumbs2/" + fileName).noFade().into(image3);
            image3.setOnClickListener(this);
            image3.setTag(row.get(2).key);
        }
        else {
            image3.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemViewType(int position) {

        return position == 0 ? headerViewType : itemViewType;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        if (viewType == headerViewType) {

            // A transparent LinearLayout in an EmptyViewHolder that only pushes the first row
            // down.
            LinearLayout spacer = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    segmentHeightEnabled ? context.getResources().getDimensionPixelSize(R.dimen.gallery_segment_height) : 0);
            spacer.setLayoutParams(layoutParams);
            spacer.setBackgroundResource(R.color.transparent);
            viewHolder = new EmptyViewHolder(spacer);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_list, parent, false);
            viewHolder = new GalleryRowHolder(v);
        }

        return viewHolder;

    }

    @Override
    public void onClick(View v) {

        // String.valueOf turns a missing tag into the text "null" instead of throwing.
        String imageCode = String.valueOf(v.getTag());
        Intent i = new Intent(context, ImageViewerActivity.class);
        i.putExtra("MOVIE_OR_PERSON_CODE", movieOrPersonCode);
        i.putExtra("MOVIE_OR_PERSON_NAME", movieOrPersonName);
        i.putExtra("IMAGE_CODE", imageCode);
        i.putExtra("IS_MOVIE", isMovie);
        context.startActivity(i);

    }

    /**
     * The row layout must contain a FrameLayout frameLayout and ImageViews image1 to image3.
     */
    public class GalleryRowHolder extends RecyclerView.ViewHolder {

        public final FrameLayout rowLayout;
        public final ImageView firstImage;
        public final ImageView secondImage;
        public final ImageView thirdImage;

        public GalleryRowHolder(View view) {

            super(view);
            rowLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
            firstImage = (ImageView) view.findViewById(R.id.image1);
            secondImage = (ImageView) view.findViewById(R.id.image2);
            thirdImage = (ImageView) view.findViewById(R.id.image3);

        }
    }

}
