/*
 * Shows a list of Cinema items as video thumbnails, using a landscape or portrait row layout
 * chosen once at construction. Each row shows a title, hides its subtitle and loads a thumbnail
 * whose URL carries a hash of the file name. Tapping a row posts a CountEvent with the row's
 * position and marks that item as the only selected one in the shared list. Every row is then
 * redrawn, so the selected item is shown with a highlighted background.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.CountEvent;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.VideoHolder;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Cinema> videos;
    /**
     * Set once in the constructor; only onCreateViewHolder reads it.
     */
    private boolean landscape;
    private Context context;

    public VideoListAdapter(List<Cinema> videos, boolean landscape, Context context) {
        this.videos = videos;
        this.landscape = landscape;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Cinema video = videos.get(position);

        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        final VideoHolder videoHolder = (VideoHolder) holder;

        // A blank name falls back to the first movie's title. If neither is available, the title
        // is cleared here.
        if (video.name != null && !video.name.trim().isEmpty()) {
            videoHolder.title.setText(video.name);
        } else if (video.movies != null && !video.movies.isEmpty()) {
            videoHolder.title.setText(video.movies.get(0).title);
        } else
            videoHolder.title.setText("");

        // The subtitle is hidden on every row.
        videoHolder.subtitle.setVisibility(View.GONE);

        String fileName = video.imageCode + ".jpg";
        // The hash covers only "<imageCode>.jpg"; the query string is added after computing it.
        fileName = fileName + "?h=" + AppUtils.hmacSha512Hex(fileName);
        com.squareup.picasso.Picasso.with(context).load("http://app.example/pmdb/rrs/videoThumbs/" + fileName).noFade().into(videoHolder.image);

        // Captured at bind time, not at tap time, so the event carries the position the holder
        // reported when it was last bound.
        final int adapterPosition = videoHolder.getAdapterPosition();
        videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                de.greenrobot.event.EventBus.getDefault().post(new CountEvent(adapterPosition));
                // only the clicked video stays highlighted
                for (Cinema vid : videos) {
                    vid.selected = false;
                }
                video.selected = true;
                // A full refresh is needed because the row that lost its highlight can be anywhere
                // in the list.
                notifyDataSetChanged();
            }
        });

        // The selected flag lives on the model, so the highlight survives recycling and is applied
        // again on each bind.
        if (video.selected) {
            videoHolder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_transparent2));
        } else {
            videoHolder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (landscape) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_video_item_land, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_video_item, parent, false);
        }
        return new VideoHolder(view);
    }
}
