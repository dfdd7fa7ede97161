/*
 * Shows image tiles for a movie or a person, optionally preceded by one trailer tile. When
 * trailers is non-null and non-empty, position 0 becomes the trailer tile built from the first
 * trailer, and every image moves one position later. getItemCount and the image index in
 * onBindViewHolder apply the same offset of one, so the two must change together. Each tile is as
 * tall as the fixed gallery height and as wide as its aspect ratio times that height. Tapping the
 * trailer tile opens a video fragment, and tapping an image opens ImageViewerActivity.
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

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.ImageViewerActivity;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.model.Section;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.ThemeColorizer;

import java.util.List;

public class GalleryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each Section supplies a thumbnail key and a width-to-height ratio.
     */
    private List<Section> images;
    private Context context;
    private String code;
    private String title;
    private boolean isMovie;
    /**
     * Only the first element is ever shown; the rest matter only through the empty check.
     */
    private List<Cinema> trailers;

    public GalleryAdapter2(List<Section> images, List<Cinema> trailers, String code, String title, boolean isMovie, Context context) {
        this.images = images;
        this.code = code;
        this.title = title;
        this.isMovie = isMovie;
        this.trailers = trailers;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Example: 5 images plus 3 trailers give 6 rows, one for the trailer tile and five for
        // images.
        return images.size() + ((trailers!=null && !trailers.isEmpty())?1:0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        GalleryViewHolder gallery = (GalleryViewHolder) holder;
        ImageView image = gallery.image;
        final ImageView playIcon = gallery.playIcon;
        float height, weight;
        int tileWidth, tileHeight;

        // This must use the same trailer test as getItemCount and the index below, or positions
        // and list indices drift apart.
        if (position == 0 && trailers!=null && !trailers.isEmpty()) {
            /* Trailers item*/
            playIcon.setVisibility(View.VISIBLE);
            final Cinema trailer = trailers.get(0);
            weight = trailer.coverRatio;
            height = context.getResources().getDimensionPixelSize(R.dimen.movie_gallery_height);
            // Width is weight times the fixed gallery height, e.g. coverRatio 1.5 with a 200px height
            // gives 300px.
            tileWidth = Math.round(weight * height);
            tileHeight = Math.round(height);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tileWidth, tileHeight);
            params.gravity = Gravity.CENTER;
            // Only a right margin is set, spacing tiles apart.
            params.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp4), 0);
            image.setLayoutParams(params);

            String fileName = trailer.code+ ".jpg";
            final String fileNameWithHash = fileName + "?h=" + AppUtils.hmacSha512Hex(fileName);
            com.squareup.picasso.Picasso.with(context)
                    .load("http://images.example/pmdb/rrs/videoThumbs/" + fileNameWithHash)
                    .noFade()
                    .into(image);
            // The tag records which code the tile shows.
            image.setTag(trailer.code);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                                /* Clear the cached list*/
                    SessionCache.ownMovies = null;
                    
                    // The page title is a fixed prefix string followed by title, and the three
                    // boolean flags are passed as fixed values.
                    VideoFragment fragment = VideoFragment.newInstance(code, trailer.code, "\u0648\u06cc\u062f\u06cc\u0648\u0647\u0627\u06cc " + title,true,isMovie,false);
                    FragmentHelper.replaceFragment(((android.support.v4.app.FragmentActivity) context), fragment, R.id.container, "FRAGMENT_VIDEO");
                }
            });

        } else {
            /* Gallery item*/
            playIcon.setVisibility(View.GONE);
            // With trailers present, position 3 maps to images index 2; without them, position 3
            // maps to index 3.
            Section section = images.get(position - ( (trailers!=null && !trailers.isEmpty())?1:0));
            weight = section.ratio;
            height = context.getResources().getDimensionPixelSize(R.dimen.movie_gallery_height);
            // Same sizing rule as the trailer tile, with ratio 1.0 giving a square tile.
            tileWidth = Math.round(weight * height);
            tileHeight = Math.round(height);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tileWidth,tileHeight);
            params.gravity = Gravity.CENTER;
            params.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp4), 0);
            image.setLayoutParams(params);

            String fileName = section.key + ".jpg";


            // The hash covers only "<key>.jpg", not the query part.
            final String fileNameWithHash = fileName + "?h=" + AppUtils.hmacSha512Hex(fileName);

            com.squareup.picasso.Picasso.with(context)
                    .load("http://images.example/pmdb/rrs/thumbs2/" + fileNameWithHash)
                    .noFade()
                    .into(image);

            image.setTag(section.key);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives the owner code, owner title, the tapped image key and
                    // whether the owner is a movie.
                    Intent intent = new Intent(context, ImageViewerActivity.class);
                    intent.putExtra("MOVIE_OR_PERSON_CODE", code);
                    intent.putExtra("MOVIE_OR_PERSON_NAME", title);
                    intent.putExtra("IMAGE_CODE", section.key);
                    intent.putExtra("IS_MOVIE", isMovie);
                    context.startActivity(intent);
                }
            });
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both tile kinds share one layout; the play icon's visibility alone marks the trailer
        // tile.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie_gallery_image, parent, false);
        return new GalleryViewHolder(v);
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView playIcon;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            playIcon = (ImageView) itemView.findViewById(R.id.item_play_icon);
        }


    }
}
