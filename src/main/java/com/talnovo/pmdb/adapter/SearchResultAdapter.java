/*
 * RecyclerView adapter for mixed search results, one row per item with no header. BannerBase items
 * become full news cards, Person items become person rows that open ProfileFragment, and every
 * other item is cast to Movie and shown with ratings, a watchlist ribbon and a click into
 * MovieProfileFragment. getItemViewType maps these to 0, 1 and 2, and onCreateViewHolder inflates
 * the matching holder, which the casts in onBindViewHolder rely on. Each thumbnail URL is
 * "<imageCode>.jpg" plus "?h=" and an AppUtils.hmacSha512Hex string of that file name; only the
 * path segment differs by kind.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.model.BannerBase;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.CastItemViewHolder;
import com.talnovo.pmdb.viewholders.RatingViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter positions map directly to list indexes, with no offset.
     */
    private List<BaseItem> items;
    private Context context;

    public SearchResultAdapter(List<BaseItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BaseItem item = items.get(position);

        if (item instanceof BannerBase){
            final BannerBase bannerItem = (BannerBase) item;
            // Theme colors are applied only to news rows here. Person and movie rows keep the
            // colors they were inflated with.
            ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);
            FullNewsViewHolder newsViewHolder = (FullNewsViewHolder) holder;


            newsViewHolder.title.setText(bannerItem.title);
            newsViewHolder.subtitle.setText(bannerItem.description);
            newsViewHolder.content.setText(bannerItem.content);
            // For insertTime "10:00" and source "News", the line reads "10:00 | News".
            String timeSource = bannerItem.insertTime +" | "+bannerItem.source;
            newsViewHolder.dateSource.setText(timeSource);

            String fileName = bannerItem.image+".jpg";
            String hash = AppUtils.hmacSha512Hex(fileName);
            String fileNameWithHash = fileName+"?h="+hash;
            // News thumbnails load from the thumbs3 path.
            String imageUrl = "http://media.example/pmdb/rrs/thumbs3/"+fileNameWithHash;

            Picasso.with(context).load(imageUrl)
                    .noFade()
                    .into(newsViewHolder.thumbnail);




        }else if (item instanceof Person){
            final CastItemViewHolder castViewHolder = (CastItemViewHolder) holder;
            final Person person = (Person) item;
            // Search results show the person's jobs as the subtitle.
            castViewHolder.title.setText(person.title);
            castViewHolder.subtitle.setText(person.jobs);
            // Same signing as the news rows, under profileThumb. A null imageCode is
            // concatenated as "null.jpg".
            String fileName = person.imageCode + ".jpg";
            String hash = AppUtils.hmacSha512Hex(fileName);
            String fileNameWithHash = fileName+"?h="+hash;
            String imageUrl = "http://media.example/pmdb/rrs/profileThumb/"+fileNameWithHash;

            Picasso.with(context).load(imageUrl)
                    .noFade()
                    .into(castViewHolder.image);

            // The listener is set again on every bind, so a recycled row opens the person it shows
            // now. The context must be castable to FragmentActivity, or the click throws.
            castViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileFragment profileFragment = ProfileFragment.newInstance(person.key, person.title);
                    FragmentHelper.replaceFragment((FragmentActivity)context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                }
            });


        }else {
            // Every item that is neither BannerBase nor Person must be a Movie, or this cast
            // throws ClassCastException.
            RatingViewHolder ratingViewHolder = (RatingViewHolder) holder;
            final Movie movie = (Movie) item;
            // the release year after the title is drawn in a dimmer color
            ForegroundColorSpan span = new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context,
                    ApplicationContext.themeMode == 0 ? R.color.white_transparent : R.color.dark3_transparent));

            // movie.title must be non-null. The span starts at the title's length, so for title
            // "Up" it covers index 2 to the end: " (" + year + ")", leading space included.
            Spannable title = new SpannableString(movie.title + " (" + movie.year + ")");
            title.setSpan(span, movie.title.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // genres must be non-null. An empty one drops the " - " part, and if
            // duration is also empty the subtitle view is hidden.
            String subtitleText = movie.duration + (!movie.genres.isEmpty() ? " - " + movie.genres : "");
            Spannable subtitle = new SpannableString(subtitleText);

            ratingViewHolder.title.setText(title);
            if (subtitle.length() != 0) {
                ratingViewHolder.subtitle.setVisibility(View.VISIBLE);
                ratingViewHolder.subtitle.setText(subtitle);
            } else
                ratingViewHolder.subtitle.setVisibility(View.GONE);

            // The content rating badge appears only for a non-null, non-empty value.
            if (movie.contentRating != null && !movie.contentRating.isEmpty()){
                ratingViewHolder.rateIcon.setVisibility(View.VISIBLE);
                ratingViewHolder.rateIcon.setText(movie.contentRating);
            }else
                ratingViewHolder.rateIcon.setVisibility(View.GONE);

            // A rating of exactly 0 counts as absent and hides the view. pmdbRating is always
            // printed, e.g. 7.25 gives "7.3".
            if (movie.imdbRating != 0){
                ratingViewHolder.imdbRating.setVisibility(View.VISIBLE);
                // "%.1f" follows the default locale, which ApplicationContext sets to English, so
                // the decimal separator is ".".
                ratingViewHolder.imdbRating.setText(String.format("%.1f", movie.imdbRating));
            }else
                ratingViewHolder.imdbRating.setVisibility(View.GONE);
            ratingViewHolder.pmdbRating.setText(String.format("%.1f", movie.pmdbRating));

            // userRating is a nullable object. Null hides the view, and otherwise its string form
            // is shown.
            if (movie.userRating != null){
                ratingViewHolder.userRating.setVisibility(View.VISIBLE);
                ratingViewHolder.userRating.setText(String.valueOf(movie.userRating));
            }else
                ratingViewHolder.userRating.setVisibility(View.GONE);

            if (movie.extraInfo != null && !movie.extraInfo.isEmpty()){
                ratingViewHolder.subtitle2.setVisibility(View.VISIBLE);
                ratingViewHolder.subtitle2.setText(movie.extraInfo);
            }else
                ratingViewHolder.subtitle2.setVisibility(View.GONE);

            // The ribbon image reflects isSaved() at bind time.
            if (movie.isSaved())
                ratingViewHolder.ribbon.setImageResource(R.drawable.watchribbon_present);
            else
                ratingViewHolder.ribbon.setImageResource(R.drawable.watchribbon_absent);


            ratingViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MovieProfileFragment movieProfileFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                    FragmentHelper.replaceFragment((FragmentActivity)context, movieProfileFragment, R.id.container, "FRAGMENT_MOVIE");
                }
            });
            ratingViewHolder.ribbon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MovieActions actions = new MovieActions();
                    // The toggle targets the Constants.WATCHLIST list and receives this adapter
                    // along with the current username.
                    actions.toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST, context, SearchResultAdapter.this, false);
                }
            });

            String fileName = movie.imageCode + ".jpg";
            String hash = AppUtils.hmacSha512Hex(fileName);
            String fileNameWithHash = fileName+"?h="+hash;
            // Movie posters use the profileThumbMovie path. They load after the listeners are set,
            // so an image failure does not affect clicks.
            String imageUrl = "http://media.example/pmdb/rrs/profileThumbMovie/"+fileNameWithHash;

            Picasso.with(context).load(imageUrl)
                    .noFade()
                    .into(ratingViewHolder.image);


        }

    }

    @Override
    public int getItemViewType(int position) {
        // The mapping is 0 for BannerBase, 1 for Person, and 2 for everything else, matching the
        // branch order in onBindViewHolder.
        return items.get(position) instanceof BannerBase ?
            0 : items.get(position) instanceof Person ?
                1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;
        // Any type other than 0 or 1 gets the movie layout, which pairs with the Movie cast in
        // onBindViewHolder.
        if (viewType == 0) {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_news_full_item, parent, false);
            viewHolder = new FullNewsViewHolder(v);

        }else if (viewType == 1){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_person_item, parent, false);
            viewHolder = new CastItemViewHolder(v);

        }else {

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_movie_item, parent, false);
            viewHolder = new RatingViewHolder(v);

        }

        return viewHolder;
    }


    /**
     * An inner, non-static holder for the full news layout, so each instance keeps a reference to
     * the enclosing adapter. Its five views are looked up once in the constructor, so binding
     * never calls findViewById.
     */
    public class FullNewsViewHolder extends RecyclerView.ViewHolder {

        public final TextView title, subtitle, content, dateSource;
        public final ImageView thumbnail;


        public FullNewsViewHolder(View v) {
            super(v);

            thumbnail = (ImageView) v.findViewById(R.id.item_image);
            title = (TextView) v.findViewById(R.id.item_title);
            subtitle = (TextView) v.findViewById(R.id.item_subtitle);
            content = (TextView) v.findViewById(R.id.item_content);
            dateSource = (TextView) v.findViewById(R.id.item_date_source);

        }
    }
}
