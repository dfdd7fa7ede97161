package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.viewholders.VideoHolder;

import java.util.List;

/**
 * Display trailers list
 */
public class TrailerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Cinema> items;
    private Context context;
    private String code;
    private String title;

    /**
     * code and title are the same for every row and go to the video page alongside each row's
     * item.code.
     */
    public TrailerListAdapter(List<Cinema> items, String code, String title, Context context) {
        this.items = items;
        this.code = code;
        this.title = title;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Cinema item = items.get(position);

        // 0 selects the dark colors below; every other value selects the light ones.
        final int themeMode = ApplicationContext.themeMode;

        VideoHolder h = (VideoHolder) holder;

        // A null or blank name falls back to the first linked movie's title; with neither, setText
        // clears the title for this row.
        if (item.name != null && !item.name.trim().isEmpty()) {
            h.title.setText(item.name);
        }else if(item.movies!=null && !item.movies.isEmpty()){
            h.title.setText(item.movies.get(0).title);
            // The typeface is applied only on the fallback path, not when name is used.
            AppUtils.applyTypeface(h.title);
        } else
            h.title.setText("");
        h.subtitle.setVisibility(View.GONE);

        // The thumbnail name comes from item.imageCode, and its hash covers only the name, e.g.
        // "x.jpg".
        String fileName = item.imageCode + ".jpg";
        final String fileNameWithHash = fileName + "?h=" + AppUtils.hmacSha512Hex(fileName);

        com.squareup.picasso.Picasso.with(context)
                .load("http://images.example/pmdb/rrs/videoThumbs/" + fileNameWithHash)
                .noFade()
                .into(h.image);
        /* Launch video page*/
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* Clear the cached list*/
                SessionCache.ownMovies = null;

                VideoFragment fragment;
                // Every row passes the same code and title; only item.code differs per row.
                fragment = VideoFragment.newInstance(code, item.code, title);

                // The context must be the activity type cast here, or the click throws
                // ClassCastException.
                FragmentHelper.replaceFragment(((android.support.v4.app.FragmentActivity) context), fragment, R.id.container, "FRAGMENT_VIDEO");
            }
        });

        /* Theme colors for subtitle and image backgrounds*/
        if (themeMode == 0) {
            /* Dark mode*/
            h.title.setTextColor(ContextCompat.getColor(context, R.color.white));
            h.subtitle.setTextColor(ContextCompat.getColor(context, R.color.white_transparent));
            h.image.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_dark));
        } else {
            /* Light mode*/
            h.title.setTextColor(ContextCompat.getColor(context, R.color.dark1));
            h.subtitle.setTextColor(ContextCompat.getColor(context, R.color.dark3_transparent));
            h.image.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_light));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_last_trailer_item, parent, false);
        return new VideoHolder(v);
    }

}
