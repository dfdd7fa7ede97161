/*
 * Binds Cinema entries to video rows below a spacer, showing each video's name and thumbnail with
 * the subtitle hidden. On a tap it first clears SessionCache.videoPageList, then opens
 * VideoFragment. The fragment gets the adapter's movie or person code and the tapped video's code.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.EmptyViewHolder;
import com.talnovo.pmdb.viewholders.VideoHolder;

import java.util.List;

/**
 * Lists videos under a fixed-height spacer header at position 0. Tapping a video opens the
 * movie's or person's video page at that video.
 */
public class VideoListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Cinema> items;
    private Context context;
    private String title;
    /**
     * Passed to VideoFragment as given, whether isMovie is true or false.
     */
    private String movieCode;
    private boolean isMovie;

    /**
     * Header 0 and video row 1, shared by getItemViewType and onCreateViewHolder.
     */
    private final int headerViewType = 0;
    private final int itemViewType = 1;


    public VideoListAdapter2(List<Cinema> items, String movieCode, String title, boolean isMovie,
                             Context context) {

        this.items = items;
        this.movieCode = movieCode;
        this.title = title;
        this.isMovie = isMovie;
        this.context = context;

    }

    @Override
    public int getItemCount() {

        // One extra position for the spacer, so an empty list still has one row.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {

        // The spacer has nothing to bind.
        if (position == 0)
            return;


        // Offset by the spacer: position 1 shows items.get(0).
        final Cinema cinema = items.get(position - 1);

        ThemeColorizer.applyThemeColors(context, (ViewGroup) _holder.itemView);

        VideoHolder holder = (VideoHolder) _holder;

        holder.title.setText(cinema.name);

        // This list never shows a subtitle, so it is hidden on every bind.
        holder.subtitle.setVisibility(View.GONE);


        String fileName = cinema.imageCode + ".jpg";
        fileName += "?h=" + AppUtils.hmacSha512Hex(fileName);
        com.squareup.picasso.Picasso.with(context).load("http://media.example/pmdb/rrs/videoThumbs/" + fileName).noFade().into(holder.image);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared cache entry is cleared before the fragment is built, so VideoFragment
                // does not find a page list left there by an earlier screen.
                SessionCache.videoPageList = null;

                // The page title is a fixed prefix followed by this adapter's title. The flags are
                // passed as true, isMovie and false, in that order.
                VideoFragment videoFragment = VideoFragment.newInstance(movieCode, cinema.code,
                        "ویدیوهای " + title, true, isMovie, false);
                FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) context, videoFragment,
                        R.id.container, "FRAGMENT_VIDEO");

            }
        });

    }

    @Override
    public int getItemViewType(int position) {

        return position == 0 ? headerViewType : itemViewType;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        if (viewType == headerViewType) {

            LinearLayout spacer = new LinearLayout(context);
            // Unlike GalleryAdapter, this spacer always uses gallery_segment_height and has no
            // zero-height option.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.gallery_segment_height));
            spacer.setLayoutParams(layoutParams);
            spacer.setBackgroundResource(R.color.transparent);
            viewHolder = new EmptyViewHolder(spacer);
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video_item, parent, false);
            viewHolder = new VideoHolder(v);
        }

        return viewHolder;

    }

}
