/*
 * Binds a mixed list of home-page items into one vertical RecyclerView and turns taps on them into
 * fragment swaps, activity starts and outside intents. getItemViewType maps each item's class to
 * an integer code, and onCreateViewHolder builds the holder for that code. onBindViewHolder then
 * tests the item's class again and casts the holder it was given, so all three must stay in step.
 * Horizontal group rows keep their inner adapter and scroll position on the group model, so both
 * survive holder recycling. The shared Context is cast to FragmentActivity for fragment
 * navigation, and new fragments go to FragmentHelper.replaceFragment with R.id.container.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.ImageViewerActivity;
import com.talnovo.pmdb.fragment.ComplexContentFragment;
import com.talnovo.pmdb.fragment.GenreListFragment;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.ImageListFragment;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.NewsFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.SettingsFragment;
import com.talnovo.pmdb.fragment.SpecialListFragment;
import com.talnovo.pmdb.fragment.TheaterFragment;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.fragment.VoteCellNoDialog;
import com.talnovo.pmdb.fragment.SpecialListFragment2;
import com.talnovo.pmdb.fragment.VotingFragment;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.CinemaListGroup;
import com.talnovo.pmdb.model.ContentItem;
import com.talnovo.pmdb.model.ContentType;
import com.talnovo.pmdb.model.EmptyStateItem;
import com.talnovo.pmdb.model.ItemGroup;
import com.talnovo.pmdb.model.ItemLayout;
import com.talnovo.pmdb.model.ListGroup;
import com.talnovo.pmdb.model.LoadingItem;
import com.talnovo.pmdb.model.MovieListGroup;
import com.talnovo.pmdb.model.PersonListGroup;
import com.talnovo.pmdb.model.PlainItem;
import com.talnovo.pmdb.model.BannerItem;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.EmptyViewHolder;
import com.talnovo.pmdb.viewholders.MovieViewHolder;
import com.talnovo.pmdb.viewholders.NewsViewHolder;
import com.talnovo.pmdb.viewholders.SectionHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Outer adapter for the home screen. The inner horizontal adapters of group rows are stored on the
 * group models, not in this class.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor assigns the caller's list reference and no copy is made. Because the
     * settings-row click removes from this same object, the caller's list changes too.
     */
    private List<BaseItem> items;
    private final int defaultType = 0;
    /**
     * Used to inflate the spacer row, read dimensions, load images and start navigation. Click
     * handlers cast it to FragmentActivity, so it must be one.
     */
    private Context context;

    /**
     * Keeps both references as given and checks neither. items must not be null, since
     * getItemCount reads its size.
     */
    public HomeAdapter(List<BaseItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Codes come from getItemViewType: 0 is the spacer, 2 a ContentItem, 3 a BannerItem, 9 an
        // EmptyStateItem and 10 a LoadingItem. 7, 5 and 8 are group rows, and any other code,
        // including 4 and 6, reaches the last branch, which also builds a SectionHolder.
        if (viewType == 0) {
            LinearLayout v = new LinearLayout(context);
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            // The spacer is built in code rather than inflated, with the home banner height plus
            // dp24 as its height. Its transparent background lets whatever lies beneath the list
            // show through that gap.
            int height = context.getResources().getDimensionPixelSize(R.dimen.home_banner_height) +
                    context.getResources().getDimensionPixelSize(R.dimen.dp24);
            v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            v.setBackgroundResource(R.color.transparent);
            holder = new EmptyViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_content, parent, false);
            holder = new MovieViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_news, parent, false);
            holder = new NewsViewHolder(v);
        } else if (viewType == 7) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_header, parent, false);
            holder = new SectionHolder(v);
        } else if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_header, parent, false);
            holder = new SectionHolder(v);
        } else if (viewType == 8) {
            // Code 8 uses the trailer header layout but the same SectionHolder class, so the
            // CinemaListGroup bind can read recycler, layoutManager and the header views from it.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_trailers_header, parent, false);
            holder = new SectionHolder(v);
        } else if (viewType == 9) {
            // Codes 9 and 10 inflate fixed layouts into EmptyViewHolder. Their bind attaches only
            // a click handler, because these rows show no item data.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_top_by_genre, parent, false);
            holder = new EmptyViewHolder(v);
        } else if (viewType == 10) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_setting, parent, false);
            holder = new EmptyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_header, parent, false);
            holder = new SectionHolder(v);
        }
        return holder;
    }

    /**
     * Holders are recycled across rows, so each layout branch first hides every optional part and
     * then shows only what its layout needs. Without this, parts from the previous row's layout
     * would stay visible. dividerTop and dividerBottom are forced visible for the same reason.
     */
    private void resetContentViews(MovieViewHolder holder) {
        holder.title.setVisibility(View.GONE);
        holder.descriptionTop.setVisibility(View.GONE);
        holder.descriptionBottom.setVisibility(View.GONE);
        holder.oneImageLayout.setVisibility(View.GONE);
        holder.movieThumbCoverLayout.setVisibility(View.GONE);
        holder.imagesLayout.setVisibility(View.GONE);
        holder.dividerTop.setVisibility(View.VISIBLE);
        holder.dividerBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Each navigation helper swaps the fragment in R.id.container through FragmentHelper, under a
     * tag chosen for each destination.
     */
    private void openMovie(String movieCode, String movieTitle) {
        MovieProfileFragment fragment = MovieProfileFragment.
                newInstance(movieCode, movieTitle);
        FragmentHelper.replaceFragment(
                (FragmentActivity) context, fragment, R.id.container, "FRAGMENT_MOVIE");
    }

    /**
     * The theater screen takes no arguments. Movie groups with groupingType 1 open it from their
     * header.
     */
    private void openTheater() {
        TheaterFragment theaterFragment = new TheaterFragment();
        FragmentHelper.replaceFragment((FragmentActivity) context, theaterFragment,
                R.id.container, "FRAGMENT_THEATER_ROOT");
    }

    /**
     * Movie and person lists share SpecialListFragment and the FRAGMENT_VERTICAL tag. Only the
     * first argument differs: 2 here and 4 in openPersonList.
     */
    private void openMovieList(String listCode, String listTitle) {
        SpecialListFragment fragment = SpecialListFragment.
                newInstance(2, listCode, listTitle);
        FragmentHelper.replaceFragment(
                (FragmentActivity) context, fragment,
                R.id.container, "FRAGMENT_VERTICAL");
    }

    private void openPersonList(String listCode, String listTitle) {
        SpecialListFragment fragment = SpecialListFragment.
                newInstance(4, listCode, listTitle);
        FragmentHelper.replaceFragment(
                (FragmentActivity) context, fragment,
                R.id.container, "FRAGMENT_VERTICAL");
    }

    private void openVideoList(String listCode, String listTitle) {
        // Below JELLY_BEAN (API 16) the video screen is not opened, and a short toast is shown
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Toast.makeText(context, R.string.not_possible_in_your_android_version,
                    Toast.LENGTH_SHORT).show();
        } else {
            // The shared SessionCache.videoPageList is reset to null before the fragment is built.
            // The VIDEO_COVER_MOVIE_THUMB click does the same before opening VideoFragment with
            // its longer argument list.
            SessionCache.videoPageList = null;
            VideoFragment videoFragment = VideoFragment.newInstance(listCode,
                    "", listTitle);
            FragmentHelper.replaceFragment((FragmentActivity) context, videoFragment,
                    R.id.container, "FRAGMENT_VIDEO");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseItem item = items.get(position);

        // Runs on every bind and casts itemView to ViewGroup, so each holder from
        // onCreateViewHolder must have a ViewGroup root. The spacer built in code is a
        // LinearLayout.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        // Each branch casts holder to the class that onCreateViewHolder made for the code
        // getItemViewType gave this item, so changing one mapping means changing all three. A
        // PlainItem binds nothing, since its spacer has no content.
        if (item instanceof PlainItem) {

        } else if (item instanceof EmptyStateItem) {
            ((EmptyViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An EmptyStateItem row (code 9, the top-by-genre layout) opens the genre
                    // list. The handler does not read the item.
                    GenreListFragment genreListFragment = new GenreListFragment();
                    FragmentHelper.replaceFragment((FragmentActivity) context, genreListFragment,
                            R.id.container, "FRAGMENT_GENRE");
                }
            });
        } else if (item instanceof LoadingItem) {
            ((EmptyViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A LoadingItem row (code 10, the settings layout) opens settings, stores
                    // setting_seen as true, then removes index 0 from the backing list.
                    // notifyDataSetChanged follows because the removal shifts every later position
                    // down by one.
                    SettingsFragment settingsFragment = new SettingsFragment();
                    FragmentHelper.replaceFragment((FragmentActivity) context, settingsFragment,
                            R.id.container, "FRAGMENT_PREFERENCE");
                    new PreferenceStore(context).putBooleanPref("setting_seen", true);
                    items.remove(0);
                    notifyDataSetChanged();
                }
            });
        } else if (item instanceof CinemaListGroup) {
            final CinemaListGroup cinemaGroup = (CinemaListGroup) item;
            SectionHolder h = (SectionHolder) holder;
            // The inner TrailerListAdapter is made once per group and kept on the model. Rebinding
            // the group into any recycled holder reuses it instead of rebuilding it.
            if (cinemaGroup.adapter == null)
                cinemaGroup.adapter =
                        new TrailerListAdapter(cinemaGroup.videos, cinemaGroup.typeCode, cinemaGroup.title, context);
            h.recycler.setAdapter(cinemaGroup.adapter);
            // position lives on the group model and is refreshed by the scroll listener
            // below. It follows the group, not the recycled holder.
            h.recycler.scrollToPosition(cinemaGroup.position);
            // The holder may last have shown another group, and that group's listener would keep
            // writing its position. Clearing first leaves one listener, tied to this group. Movie
            // and person groups repeat the same pattern.
            h.recycler.clearOnScrollListeners();
            h.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    cinemaGroup.position = h.layoutManager.findFirstVisibleItemPosition();
                }
            });
            // Header and footer both show the group title. Only headerMore gets a handler, which
            // opens the video list for the group's typeCode.
            h.headerTitle.setText(cinemaGroup.title);
            h.footerTitle.setText(cinemaGroup.title);
            h.headerMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideoList(cinemaGroup.typeCode, cinemaGroup.title);
                }
            });
        } else if (item instanceof MovieListGroup) {
            final MovieListGroup movieGroup = (MovieListGroup) item;
            SectionHolder h = (SectionHolder) holder;
            if (movieGroup.adapter == null)
                movieGroup.adapter =
                        new MovieAdapter(movieGroup.movies, context);
            h.recycler.setAdapter(movieGroup.adapter);
            h.recycler.scrollToPosition(movieGroup.position);
            h.recycler.clearOnScrollListeners();
            h.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    movieGroup.position = h.layoutManager.findFirstVisibleItemPosition();
                }
            });
            h.headerTitle.setText(movieGroup.title);
            h.footerTitle.setText(movieGroup.title);
            h.headerMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // groupingType 1 opens the theater screen and 2 opens the movie list for
                    // typeCode. Any other value makes the header tap do nothing.
                    if (movieGroup.groupingType == 1)
                        openTheater();
                    else if (movieGroup.groupingType == 2)
                        openMovieList(movieGroup.typeCode, movieGroup.title);
                }
            });
        } else if (item instanceof PersonListGroup) {
            final PersonListGroup personGroup = (PersonListGroup) item;
            SectionHolder h = (SectionHolder) holder;
            // Person groups follow the cinema-group pattern, with a PersonAdapter over persons,
            // and headerMore opens the person list.
            if (personGroup.adapter == null)
                personGroup.adapter =
                        new PersonAdapter(personGroup.persons, context);
            h.recycler.setAdapter(personGroup.adapter);
            h.recycler.scrollToPosition(personGroup.position);
            h.recycler.clearOnScrollListeners();
            h.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    personGroup.position = h.layoutManager.findFirstVisibleItemPosition();
                }
            });
            h.headerTitle.setText(personGroup.title);
            h.footerTitle.setText(personGroup.title);
            h.headerMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPersonList(personGroup.typeCode, personGroup.title);
                }
            });
        } else if (item instanceof ContentItem) {
            // A ContentItem binds in three steps. The layout switch picks which parts show; then
            // either the thumb-cover part or the proportional image row is filled; finally a row
            // click handler is chosen by kind.
            final ContentItem content = (ContentItem) item;
            MovieViewHolder h = (MovieViewHolder) holder;

            // A null layout shows title, description and the image strip, like TITLE_IMAGES_DESC
            // but without the description check.
            if (content.layout == null) {
                resetContentViews(h);
                h.title.setVisibility(View.VISIBLE);
                h.descriptionBottom.setVisibility(View.VISIBLE);
                h.imagesLayout.setVisibility(View.VISIBLE);
            } else
                switch (content.layout) {
                    case TITLE_IMAGES_DESC:
                        resetContentViews(h);
                        h.title.setVisibility(View.VISIBLE);
                        // The description stays hidden when description is blank, because the reset
                        // above already hid it.
                        if (AppUtils.isNotBlank(content.description)) {
                            h.descriptionBottom.setVisibility(View.VISIBLE);
                            h.descriptionBottom.setText(content.description);
                        }
                        h.imagesLayout.setVisibility(View.VISIBLE);
                        break;
                    case TITLE_DESC_IMAGES:
                        resetContentViews(h);
                        h.title.setVisibility(View.VISIBLE);
                        if (AppUtils.isNotBlank(content.description)){
                            h.descriptionTop.setVisibility(View.VISIBLE);
                            h.descriptionTop.setText(content.description);
                        }
                        h.imagesLayout.setVisibility(View.VISIBLE);
                        break;
                    // ONLY_ONE_IMAGE shows neither title nor description, so the title text set
                    // after the switch lands in a hidden view.
                    case ONLY_ONE_IMAGE:
                        resetContentViews(h);
                        h.oneImageLayout.setVisibility(View.VISIBLE);
                        break;
                    case TITLE_THUMB_COVER:
                        resetContentViews(h);
                        h.title.setVisibility(View.VISIBLE);
                        if (AppUtils.isNotBlank(content.description)){
                            h.descriptionBottom.setVisibility(View.VISIBLE);
                            h.descriptionBottom.setText(content.description);
                        }
                        h.movieThumbCoverLayout.setVisibility(View.VISIBLE);
                        break;
                    // THUMB_COVER is TITLE_THUMB_COVER without the title. Its description is still
                    // shown when not blank.
                    case THUMB_COVER:
                        resetContentViews(h);
                        if (AppUtils.isNotBlank(content.description)){
                            h.descriptionBottom.setVisibility(View.VISIBLE);
                            h.descriptionBottom.setText(content.description);
                        }
                        h.movieThumbCoverLayout.setVisibility(View.VISIBLE);
                }
            // Title text is set for every layout, including those whose branch left the title
            // hidden.
            h.title.setText(content.title);

            // The label lets the thumb-cover part end early with break movieThumb and go on to the
            // row click handler at the end of the ContentItem branch. This part runs only for
            // TITLE_THUMB_COVER and THUMB_COVER; the else part below handles null and the
            // image-strip layouts.
            movieThumb:
            if (content.layout == ItemLayout.TITLE_THUMB_COVER ||
                    content.layout == ItemLayout.THUMB_COVER) {

                // The cover source depends on kind. SPECIAL_CONTENT and COMPLEX_CONTENT load
                // image1 from the thumbs3 path with the play icon hidden. VIDEO_COVER_MOVIE_THUMB
                // loads from videoThumbs by target, and other kinds load no cover here.
                if (content.kind == ContentType.SPECIAL_CONTENT  || content.kind == ContentType.COMPLEX_CONTENT) {
                    h.movieThumbPlayIcon.setVisibility(View.GONE);
                    // Each image URL is the key plus .jpg, followed by an h query parameter that
                    // holds AppUtils.hmacSha512Hex of that file name. The digest is computed
                    // before the query is added, so it covers only the name; key abc, for example,
                    // gives abc.jpg?h= followed by the digest of abc.jpg.
                    String imageUrl = content.image1.key + ".jpg";
                    String hash = AppUtils.hmacSha512Hex(imageUrl);
                    imageUrl += "?h=" + hash;
                    Picasso.with(context)
                            .load("http://cdn.example/pmdb/rrs/thumbs3/" + imageUrl)
                            .noFade().into(h.movieOtherCover);
                } else
                    if (content.kind == ContentType.VIDEO_COVER_MOVIE_THUMB){
                    // The play icon is made visible only for this kind and is set GONE in the
                    // other two branches, so a recycled holder never keeps it by mistake.
                    h.movieThumbPlayIcon.setVisibility(View.VISIBLE);
                    // The video cover is keyed by target rather than by a section key.
                    String imageUrl = content.target + ".jpg";
                    String hash = AppUtils.hmacSha512Hex(imageUrl);
                    imageUrl += "?h=" + hash;
                    Picasso.with(context).load("http://cdn.example/pmdb/rrs/videoThumbs/" + imageUrl).noFade().into(h.movieOtherCover);
                } else {
                    h.movieThumbPlayIcon.setVisibility(View.GONE);
                }

                // No earlier row's movie handlers stay on the thumb and ribbon.
                h.movieThumbImage.setOnClickListener(null);
                h.ribbon.setOnClickListener(null);
                // Breaking here skips the movie part. For thumb-cover items without a movie, the
                // row click handler attached at the end of this branch is therefore still set on
                // this bind.
                if (content.movie == null)
                    break movieThumb;
                // The ribbon image picks present or absent from movie.watched. Toggling can change
                // that flag, so the image is only as current as the last bind.
                if (content.movie.watched) {
                    h.ribbon.setImageResource(R.drawable.watchribbon_present);
                } else {
                    h.ribbon.setImageResource(R.drawable.watchribbon_absent);
                }

                // The movie thumbnail uses movie.imageCode, with the same h parameter, and loads
                // from the profileThumbMovie path. Tapping it opens the movie profile by movie.key
                // and movie.title.
                String profileThumbMovieImageName = content.movie.imageCode + ".jpg";
                String hash = AppUtils.hmacSha512Hex(profileThumbMovieImageName);
                profileThumbMovieImageName += "?h=" + hash;
                Picasso.with(context).
                        load("http://cdn.example/pmdb/rrs/profileThumbMovie/" + profileThumbMovieImageName).
                        noFade()
                        .into(h.movieThumbImage);
                h.movieThumbImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMovie(content.movie.key, content.movie.title);
                    }
                });

                // The ribbon image reflects watched at bind time. A tap hands the user name,
                // the movie and this adapter to toggleMovieWatchlist.
                h.ribbon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MovieActions().toggleMovieWatchlist(
                                ApplicationContext.username,
                                content.movie, Constants.WATCHLIST, context, HomeAdapter.this, false);
                    }
                });
            } else {
                // Proportional row for null, ONLY_ONE_IMAGE and the two image-strip layouts.
                // Example with screenWidth 1080, dp8 at 24 px and three columns of ratio 1.0, 1.5
                // and 0.5: availableWidth is 1032, gapsWidth 48 and unitWidth 984 / 3.0 = 328. The
                // widths are 328, 492 and 164, all 328 tall. image2 starts at 352 and image3 at
                // 868, so image3 ends at 1032.
                FrameLayout.LayoutParams para1, para2, para3;
                int defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.dp8);
                int availableWidth;
                // ONLY_ONE_IMAGE spans the full screen width. The other layouts keep one
                // defaultMargin on each side.
                if (content.layout == ItemLayout.ONLY_ONE_IMAGE)
                    availableWidth = ApplicationContext.screenWidth;
                else
                    availableWidth = ApplicationContext.screenWidth - defaultMargin * 2;
                // gapsWidth holds pixels: one defaultMargin for each column after the first.
                // weight2 and weight3 stay 0 when their column is absent, so only the present
                // weights divide the row. The weights of the present columns must sum to more than
                // zero for unitWidth to be a finite size.
                int gapsWidth = 0;
                float weight1 = 0, weight2 = 0, weight3 = 0;

                // Ratio acts as width over height: with the row height fixed at unitWidth, an
                // image of ratio 1.5 gets 1.5 units of width. image2 and image3 are read only when
                // columns reaches them.
                weight1 = content.image1.ratio;
                if (content.columns > 1) {
                    weight2 = content.image2.ratio;
                    gapsWidth += defaultMargin;
                }
                if (content.columns > 2) {
                    weight3 = content.image3.ratio;
                    gapsWidth += defaultMargin;
                }

                // Images share the row width in proportion to their weights; the unit is also the row height
                float unitWidth = (availableWidth - gapsWidth) / (weight1 + weight2 + weight3);

                // Widths are rounded one by one, so their sum can differ slightly from
                // availableWidth minus gapsWidth. Absent columns get width 0.
                int vWidth1 = Math.round(unitWidth * weight1);
                int vWidth2 = Math.round(unitWidth * weight2);
                int vWidth3 = Math.round(unitWidth * weight3);

                // Every image gets the same height, unitWidth rounded, so the columns line up at
                // top and bottom.
                para1 = new FrameLayout.LayoutParams(Math.round(vWidth1), Math.round(unitWidth));
                para2 = new FrameLayout.LayoutParams(Math.round(vWidth2), Math.round(unitWidth));
                para3 = new FrameLayout.LayoutParams(Math.round(vWidth3), Math.round(unitWidth));

                para1.gravity = Gravity.LEFT;
                para2.gravity = Gravity.LEFT;
                para3.gravity = Gravity.LEFT;

                // Images sit side by side in a FrameLayout, placed by left margin. Each starts
                // after the rounded widths before it plus one defaultMargin for each gap.
                para2.leftMargin = Math.round(vWidth1) + defaultMargin;
                para3.leftMargin = Math.round(vWidth1 + vWidth2) + defaultMargin * 2;

                ImageView image1, image2, image3;

                // ONLY_ONE_IMAGE draws into oneImage inside oneImageLayout. The other
                // layouts draw into image inside imagesLayout, matching what the switch above
                // made visible.
                if (content.layout == ItemLayout.ONLY_ONE_IMAGE)
                    image1 = h.oneImage;
                else
                    image1 = h.image;
                image2 = h.image2;
                image3 = h.image3;

                image1.setLayoutParams(para1);

                String imageUrl = content.image1.key + ".jpg";
                String hash = AppUtils.hmacSha512Hex(imageUrl);
                imageUrl += "?h=" + hash;
                // A single column loads image1 from the thumbs3 path. With two or three columns,
                // every image comes from thumbs2.
                if (content.columns == 1)
                    Picasso.with(context).load("http://cdn.example/pmdb/rrs/thumbs3/" + imageUrl).
                            noFade().into(image1);
                else
                    Picasso.with(context).load("http://cdn.example/pmdb/rrs/thumbs2/" + imageUrl).
                            noFade().into(image1);
                // Absent columns are set GONE, which hides any image2 or image3 that a wider row
                // bound earlier to this holder left visible.
                if (content.columns > 1) {
                    image2.setVisibility(View.VISIBLE);
                    image2.setLayoutParams(para2);

                    imageUrl = content.image2.key + ".jpg";
                    hash = AppUtils.hmacSha512Hex(imageUrl);
                    imageUrl += "?h=" + hash;
                    Picasso.with(context).load("http://cdn.example/pmdb/rrs/thumbs2/" + imageUrl).
                            noFade().into(image2);
                } else
                    image2.setVisibility(View.GONE);

                if (content.columns > 2) {
                    image3.setVisibility(View.VISIBLE);
                    image3.setLayoutParams(para3);

                    imageUrl = content.image3.key + ".jpg";
                    hash = AppUtils.hmacSha512Hex(imageUrl);
                    imageUrl += "?h=" + hash;
                    Picasso.with(context).load("http://cdn.example/pmdb/rrs/thumbs2/" + imageUrl).
                            noFade().into(image3);
                } else
                    image3.setVisibility(View.GONE);
            }

            // The click handler is replaced on every ContentItem bind. Which screen opens depends
            // only on kind, and a kind with no branch here makes the tap do nothing.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (content.kind == ContentType.SPECIAL_PAGE) {
                        HomeFragment homeFragment = HomeFragment.newInstance(content.target,
                                content.targetTitle, false);
                        FragmentHelper.replaceFragment(
                                (FragmentActivity) context, homeFragment, R.id.container, "FRAGMENT_HOME");
                    } else if (content.kind == ContentType.SPECIAL_CONTENT) {
                        // SPECIAL_CONTENT starts ImageViewerActivity as a new activity rather than
                        // a fragment. It passes key and title under the movie-or-person extras and
                        // sets IS_SPECIAL_CONTENT to true.
                        Intent intent = new Intent(context, ImageViewerActivity.class);
                        intent.putExtra("MOVIE_OR_PERSON_CODE", content.key);
                        intent.putExtra("MOVIE_OR_PERSON_NAME", content.title);
                        intent.putExtra("IS_SPECIAL_CONTENT", true);
                        context.startActivity(intent);
                    } else if (content.kind == ContentType.COMPLEX_CONTENT) {
                        // COMPLEX_CONTENT hands the whole ContentItem to the fragment through a
                        // setter instead of through arguments.
                        ComplexContentFragment composedFragment = new ComplexContentFragment();
                        composedFragment.setContentItem(content);
                        FragmentHelper.replaceFragment(
                                (FragmentActivity) context, composedFragment, R.id.container,
                                "FRAGMENT_COMPLEX_CONTENT");
                    } else if (content.kind == ContentType.MOVIE_LIST) {
                        // For the list, movie and person kinds, target is passed as the code and
                        // targetTitle in the title slot. SPECIAL_PAGE and GALLERY pass the same two
                        // fields.
                        openMovieList(content.target, content.targetTitle);
                    } else if (content.kind == ContentType.PERSON_LIST) {
                        openPersonList(content.target, content.targetTitle);
                    } else if (content.kind == ContentType.VIDEO_LIST) {
                        openVideoList(content.target, content.targetTitle);
                    } else if (content.kind == ContentType.MOVIE) {
                        openMovie(content.target, content.targetTitle);
                    } else if (content.kind == ContentType.PERSON) {
                        ProfileFragment profileFragment =
                                ProfileFragment.newInstance(content.target, content.targetTitle);
                        FragmentHelper.replaceFragment(
                                (FragmentActivity) context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                    } else if (content.kind == ContentType.VIDEO_COVER_MOVIE_THUMB) {
                        // Unlike openVideoList, this path has no Android version check. It passes
                        // content.title rather than targetTitle, along with three extra flags.
                        SessionCache.videoPageList = null;
                        VideoFragment videoFragment = VideoFragment.newInstance(content.target,
                                "", content.title, false, false, true);
                        FragmentHelper.replaceFragment((FragmentActivity) context, videoFragment,
                                R.id.container, "FRAGMENT_VIDEO");
                    } else if (content.kind == ContentType.WEB_SITE) {
                        // WEB_SITE parses target directly as the URI of an ACTION_VIEW intent, so
                        // the system chooses the app that handles it.
                        Intent openLink = new Intent();
                        openLink.setAction(Intent.ACTION_VIEW);
                        openLink.setData(Uri.parse(content.target));
                        context.startActivity(openLink);
                    } else if (content.kind == ContentType.TELEGRAM) {
                        Intent openLink = new Intent();
                        openLink.setAction(Intent.ACTION_VIEW);
                        // getPackageInfo throws NameNotFoundException when the package is not
                        // installed. Both the catch and the null check then fall back to the web
                        // address built from target; when the package is installed, the tg resolve
                        // scheme is used instead.
                        try {
                            PackageInfo info = context.getPackageManager().
                                    getPackageInfo("org.telegram.messenger", 0);
                            if (info != null)
                                openLink.setData(Uri.parse("tg://resolve?domain=" +
                                        content.target));
                            else
                                openLink.setData(Uri.parse("http://www.telegram.me/" +
                                        content.target));
                        } catch (PackageManager.NameNotFoundException ex) {
                            openLink.setData(Uri.parse("http://www.telegram.me/" +
                                    content.target));
                        }
                        context.startActivity(openLink);
                    } else if (content.kind == ContentType.INSTAGRAM) {
                        Intent openLink = new Intent();
                        openLink.setAction(Intent.ACTION_VIEW);
                        try {
                            PackageInfo info = context.getPackageManager().
                                    getPackageInfo("com.instagram.android", 0);
                            // When the app package is found, the intent uses the _u address and
                            // setPackage pins it to that app. Otherwise the plain profile address
                            // opens in whatever app handles it.
                            if (info != null) {
                                openLink.setData(Uri.parse("http://instagram.com/_u/" +
                                        content.target));
                                openLink.setPackage("com.instagram.android");
                            } else
                                openLink.setData(Uri.parse("http://instagram.com/" +
                                        content.target));
                        } catch (PackageManager.NameNotFoundException ex) {
                            openLink.setData(Uri.parse("http://instagram.com/" +
                                    content.target));
                        }
                        context.startActivity(openLink);
                    } else if (content.kind == ContentType.CAFE_BAZAAR) {
                        Intent openLink = new Intent();
                        openLink.setAction(Intent.ACTION_VIEW);
                        try {
                            PackageInfo info = context.getPackageManager().
                                    getPackageInfo("com.farsitel.bazaar", 0);
                            // Same pattern as INSTAGRAM: the store scheme with setPackage when the
                            // package is installed, the web app page otherwise. target is used as
                            // the id in both.
                            if (info != null) {
                                openLink.setData(Uri.parse("bazaar://details?id=" +
                                        content.target));
                                openLink.setPackage("com.farsitel.bazaar");
                            } else
                                openLink.setData(Uri.parse("https://cafebazaar.ir/app/" +
                                        content.target));
                        } catch (PackageManager.NameNotFoundException ex) {
                            openLink.setData(Uri.parse("https://cafebazaar.ir/app/" +
                                    content.target));
                        }
                        context.startActivity(openLink);
                    } else if (content.kind == ContentType.VOTE_FAJR_35) {
                        // VOTE_FAJR_35 moves through three states held in PreferenceStore. With no
                        // stored cell number, VoteCellNoDialog is shown. With a stored number and
                        // hasVote35General true, the voting movies list for target opens.
                        // Otherwise the general VotingFragment opens with a fixed title.
                        PreferenceStore preferenceStore = new PreferenceStore(context);
                        if (preferenceStore.getVote35CellNo() == null) {
                            VoteCellNoDialog dialog = VoteCellNoDialog.newInstance();
                            dialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                                    "DIALOG_FRAGMENT_VOTE_35_CELL_NO");
                        } else if (preferenceStore.hasVote35General()) {
                            SpecialListFragment2 votingMoviesFragment =
                                    SpecialListFragment2.newInstance(content.target, content.targetTitle);
                            FragmentHelper.replaceFragment((FragmentActivity) context, votingMoviesFragment,
                                    R.id.container, "FRAGMENT_F_35_VOTE_MOVIES");
                        } else {
                            VotingFragment votingFragment = VotingFragment.newInstance(true,
                                    "نظرسنجی عمومی جشنواره فجر", null);
                            FragmentHelper.replaceFragment((FragmentActivity) context, votingFragment,
                                    R.id.container, "FRAGMENT_F_35_VOTE");
                        }
                    } else if (content.kind == ContentType.GALLERY) {
                        // GALLERY passes target and targetTitle to ImageListFragment through a
                        // setter before the fragment is attached.
                        ImageListFragment imageListFragment = new ImageListFragment();
                        imageListFragment.setSource(content.target, content.targetTitle);
                        FragmentHelper.replaceFragment((FragmentActivity) context, imageListFragment,
                                R.id.container, "FRAGMENT_GALLERY_IMAGE");
                    }
                }
            });
        } else if (item instanceof BannerItem) {
            // BannerItem rows bind into the news layout: source and insertTime joined by a spaced
            // bar, then title and description. The image loads from the thumbs3 path with the same
            // h parameter.
            final BannerItem newsItem = (BannerItem) item;
            NewsViewHolder h = (NewsViewHolder) holder;
            h.timeSource.setText(newsItem.source + "  |  " + newsItem.insertTime);
            h.title.setText(newsItem.title);
            h.description.setText(newsItem.description);

            String imageUrl = newsItem.image + ".jpg";
            String hash = AppUtils.hmacSha512Hex(imageUrl);
            imageUrl += "?h=" + hash;
            Picasso.with(context).load("http://cdn.example/pmdb/rrs/thumbs3/" + imageUrl).noFade().
                    into(h.image);

            // The tap opens NewsFragment with argument 0 whichever banner was tapped, and the item
            // itself is not passed on.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsFragment newsFragment = NewsFragment.newInstance(0);
                    FragmentHelper.replaceFragment((FragmentActivity) context, newsFragment,
                            R.id.container, "FRAGMENT_NEWS_ROOT");
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The first matching test wins, so order matters: a PlainItem gets spacer code 0 only at
        // position 0 and elsewhere falls through to the later tests. MovieListGroup is not named,
        // so it takes the code of the first listed class it is an instance of, or 4. Its bind
        // casts to SectionHolder, which codes 4 through 8 all produce.
        return position == 0 && items.get(position) instanceof PlainItem ? 0 : items.get
                (position) instanceof ContentItem ? 2 :
                items.get(position) instanceof BannerItem ? 3 :
                        items.get(position) instanceof ItemGroup ? 7 :
                                items.get(position) instanceof ListGroup ? 6 :
                                        items.get(position) instanceof PersonListGroup ? 5 :
                                                items.get(position) instanceof CinemaListGroup ? 8 :
                                                        items.get(position)
                                                                instanceof

                                                                EmptyStateItem ? 9 : items.get
                                                                (position) instanceof LoadingItem
                                                                ? 10 : 4;
    }
}
