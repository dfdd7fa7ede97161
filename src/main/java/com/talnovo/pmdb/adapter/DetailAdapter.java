/*
 * Feeds a vertical RecyclerView for a title's detail page from a list of model items. Adapter
 * position 0 is a transparent spacer row, and each later position p shows items.get(p - 1).
 * getItemViewType maps each item's class to a number, onCreateViewHolder inflates the holder for
 * that number, and onBindViewHolder branches on the item's class and casts the holder, so the
 * three must stay in step or a cast fails. Nested horizontal lists keep their adapter and scroll
 * position on the model item itself, so both survive view recycling. Clicks replace the fragment
 * in R.id.container through FragmentHelper, which needs the stored context to be an activity.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.BioIntroFragment;
import com.talnovo.pmdb.fragment.CastCrewFragment;
import com.talnovo.pmdb.fragment.CommentListFragment;
import com.talnovo.pmdb.fragment.CommentsFragment;
import com.talnovo.pmdb.fragment.GalleryFragment;
import com.talnovo.pmdb.fragment.NewsListFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.RatingFragment;
import com.talnovo.pmdb.fragment.SimpleRecyclerFragment;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.BannerItem;
import com.talnovo.pmdb.model.CreditsItem;
import com.talnovo.pmdb.model.CrewItem;
import com.talnovo.pmdb.model.EmptyItem;
import com.talnovo.pmdb.model.HomeSection;
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.MovieListGroup;
import com.talnovo.pmdb.model.MovieRow;
import com.talnovo.pmdb.model.PageState;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.LoginGuard;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.EmptyViewHolder;
import com.talnovo.pmdb.viewholders.CreditsHolder;
import com.talnovo.pmdb.viewholders.GalleryHolder;
import com.talnovo.pmdb.viewholders.MovieHeaderHolder;
import com.talnovo.pmdb.viewholders.NewsViewHolder;
import com.talnovo.pmdb.viewholders.ReviewHolder;
import com.talnovo.pmdb.viewholders.SectionHolder;
import com.talnovo.pmdb.viewholders.TechnicalInfoHolder;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference rather than copied, so changes the caller makes to this list appear on the
     * next count or bind.
     */
    private List<BaseItem> items;
    /**
     * mediaId and title identify the shown title and are passed to most fragments opened from this
     * page.
     */
    private String mediaId;
    private String title;
    /**
     * Used for inflation, resources, Picasso and toasts, and cast to FragmentActivity or
     * AppCompatActivity in click handlers, so it must be an AppCompatActivity.
     */
    private Context context;

    public DetailAdapter(List<BaseItem> items, String mediaId, String title, Context context) {
        this.items = items;
        this.mediaId = mediaId;
        this.title = title;
        this.context = context;
    }


    /**
     * Builds an empty holder for a view-type number from getItemViewType. For example, a CrewItem
     * gives 3 and so a CreditsHolder around layout_movie_cast. Type 6, used for MovieListGroup and
     * any unmapped class, falls to the final branch and gets a SectionHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            // transparent spacer that leaves room for the profile banner
            LinearLayout linearLayout = new LinearLayout(context);
            // The height comes from the profile_banner_height dimension, so the first real row
            // starts below the banner.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.profile_banner_height)));
            linearLayout.setBackgroundResource(R.color.transparent);
            viewHolder = new EmptyViewHolder(linearLayout);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_title, parent, false);
            viewHolder = new MovieHeaderHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_cast, parent, false);
            viewHolder = new CreditsHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_gallery, parent, false);
            viewHolder = new GalleryHolder(view);
        } else if (viewType == 5) {
            // EmptyItem maps to type 5, so it gets this technical-info layout, and the bind step
            // leaves the layout as inflated.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_technical, parent, false);
            viewHolder = new TechnicalInfoHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_review, parent, false);
            viewHolder = new ReviewHolder(view);
        } else if (viewType == 12) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_news, parent, false);
            viewHolder = new NewsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_header, parent, false);
            viewHolder = new SectionHolder(view);
        }

        return viewHolder;
    }

    /**
     * Fills a holder from items.get(position - 1), testing the item's class in the same order
     * getItemViewType uses. Every branch sets its listeners again on each bind, because holders
     * are reused for other items.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Position 0 is the spacer, which has no model item and nothing to bind. Returning here
        // also keeps position - 1 from ever being -1.
        if(position == 0) return;

        final BaseItem item = items.get(position-1);

        // Runs before any content is set, and needs the holder's root view to be a ViewGroup.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        if (item instanceof MovieRow) {
            MovieHeaderHolder headerHolder = (MovieHeaderHolder) holder;
            final Movie movie = ((MovieRow) item).movie;

            if (movie != null) {
                // image URLs carry a hash of the file name
                String signature = ((movie.imageCode) + ".jpg");
                // The hash is computed over "<imageCode>.jpg" alone and then appended as the h
                // query value. Hashing after the query is appended would give a different value.
                signature = signature +"?h="+AppUtils.hmacSha512Hex(signature);
                Picasso.with(context).load("http://images.example/pmdb/rrs/profileThumbMovie/"+signature).noFade().into(headerHolder.profileImage);

                headerHolder.name.setText(movie.title);
                AppUtils.applyTypeface(headerHolder.name);
                headerHolder.year.setText("(" + movie.year + ")");
                headerHolder.duration.setText(movie.duration);

                // The introduction is shown and made clickable only when it is non-null, not blank
                // after trimming, and not the literal text "null".
                if(movie.introduction != null && !movie.introduction.trim().isEmpty() && !movie.introduction.equals("null")){
                    headerHolder.introduction.setText(movie.introduction);
                    headerHolder.introduction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BioIntroFragment biography = BioIntroFragment.newInstance(movie.introduction, movie.title);
                            // Opens the full introduction in its own page, tagged
                            // FRAGMENT_BIO_INTRO.
                            FragmentHelper.replaceFragment((FragmentActivity) context, biography, R.id.container, "FRAGMENT_BIO_INTRO");
                        }
                    });
                }


                // contentRating and genres must be non-null here, because isEmpty is called on
                // them directly.
                if (movie.contentRating.isEmpty()) {
                    headerHolder.rateIcon.setVisibility(View.GONE);
                } else {
                    headerHolder.rateIcon.setVisibility(View.VISIBLE);
                    headerHolder.rateIcon.setText(movie.contentRating);
                }

                if (movie.genres.isEmpty()) {
                    headerHolder.genre.setVisibility(View.GONE);
                } else {
                    headerHolder.genre.setVisibility(View.VISIBLE);
                    headerHolder.genre.setText("  |  " + movie.genres);
                }


                // A seriesType of 1 hides the label, 2 shows the first label, and any other value
                // shows the second label.
                if (movie.seriesType == 1)
                    headerHolder.basedOnSeries.setVisibility(View.GONE);
                else {
                    headerHolder.basedOnSeries.setVisibility(View.VISIBLE);
                    headerHolder.basedOnSeries.setText("  |  " + ((movie.seriesType == 2) ? "سریال" : "مینی سریال"));
                }


                // Formats to one decimal, so 7.46 shows as "7.5". The vote count below uses US
                // grouping, so 12345 shows as "12,345".
                headerHolder.imdbRating.setText(String.format("%.1f", movie.imdbRating));
                headerHolder.imdbRatingFrom.setText(NumberFormat.getNumberInstance(Locale.US).format(movie.imdbVoteCount));

                // A zero rating hides the block with INVISIBLE rather than GONE, so the block
                // still keeps its space in the layout.
                if (movie.imdbRating == 0)
                    headerHolder.imdbRatingLayout.setVisibility(View.INVISIBLE);
                else
                    headerHolder.imdbRatingLayout.setVisibility(View.VISIBLE);

                // Unlike the IMDb block, this rating has no zero check, so it shows even at 0.0.
                headerHolder.pmdbRating.setText(String.format("%.1f", movie.pmdbRating));
                headerHolder.pmdbRatingFrom.setText(NumberFormat.getNumberInstance(Locale.US).format(movie.pmdbVoteCount));

                // isSaved picks the filled or the empty ribbon image. Tapping the ribbon runs the
                // watchlist toggle set below.
                if (movie.isSaved())
                    headerHolder.ribbon.setImageResource(R.drawable.watchribbon_present);
                else
                    headerHolder.ribbon.setImageResource(R.drawable.watchribbon_absent);

                // A non-null userRating is shown as the user's own value with a full-opacity star.
                // Null shows the prompt layout and a dimmed gray star instead.
                if (movie.userRating != null) {
                    headerHolder.ratingValueLayout.setVisibility(View.VISIBLE);
                    headerHolder.ratingTitleLayout.setVisibility(View.GONE);
                    headerHolder.userRatingImage.setImageResource(R.drawable.rating_star_user);
                    headerHolder.userRatingImage.setAlpha(1f);
                    headerHolder.userRating.setText(String.valueOf(movie.userRating));
                } else {
                    headerHolder.ratingValueLayout.setVisibility(View.GONE);
                    headerHolder.ratingTitleLayout.setVisibility(View.VISIBLE);
                    headerHolder.userRatingImage.setImageResource(R.drawable.rating_star_empty_gray);
                    headerHolder.userRatingImage.setAlpha(0.3f);
                }

                headerHolder.giveRatingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String msg = context.getResources().getString(R.string.goto_login_dialog_for_rating);
                        LoginGuard loginGuard = new LoginGuard(msg);
                        // If showLoginIfNeeded returns true, the login prompt has taken over and
                        // the rating page is not opened.
                        if (loginGuard.showLoginIfNeeded(((AppCompatActivity) context).getSupportFragmentManager()))
                            return;

                        // Passes the movie's key and title together with the current userRating,
                        // which may be null.
                        RatingFragment ratingFragment = RatingFragment.newInstance(movie.key, movie.title, movie.userRating);
                        FragmentHelper.replaceFragment((FragmentActivity) context, ratingFragment, R.id.container, "FRAGMENT_MOVIE_RATING");
                    }
                });

                headerHolder.ribbon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the current username, the movie, the WATCHLIST constant and this
                        // adapter to MovieActions, with false as the last argument.
                        new MovieActions().toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST, context, DetailAdapter.this, false);
                    }
                });


                // The trailer link appears only when movie.watched is true. Otherwise the link is
                // removed from the layout.
                if (movie.watched) {
                    headerHolder.trailerLayout.setVisibility(View.VISIBLE);
                    headerHolder.trailerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The shared static video list is reset to null before the video page
                            // is created.
                            SessionCache.videoPageList = null;
                            // The page title is a fixed prefix followed by this adapter's title,
                            // and the movie's trailerVideoCode selects the video.
                            VideoFragment videoFragment = VideoFragment.newInstance(mediaId, movie.trailerVideoCode, "ویدیوهای " + title, true, true, false);
                            FragmentHelper.replaceFragment((FragmentActivity) context, videoFragment, R.id.container, "FRAGMENT_VIDEO");
                        }
                    });
                } else
                    headerHolder.trailerLayout.setVisibility(View.GONE);
            }

        } else if (item instanceof CrewItem) {

            final CrewItem crew = (CrewItem) item;

            final CreditsHolder creditsHolder = (CreditsHolder) holder;
            // The nested adapter is built once per CrewItem and stored on it, so rebinding the
            // same item reuses it instead of rebuilding it.
            if(crew.adapter == null)
                crew.adapter = new PersonForCastAdapter(crew.actors, context);
            creditsHolder.recycler.setAdapter(crew.adapter);
            // Restores the first visible cast position that the scroll listener saved during an
            // earlier bind.
            creditsHolder.recycler.scrollToPosition(crew.position);
            // Removes the listener added when this holder was bound to another item. If it stayed,
            // it would keep writing scroll positions into that other item.
            creditsHolder.recycler.clearOnScrollListeners();
            creditsHolder.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView r, int dx, int dy) {
                    super.onScrolled(r, dx, dy);
                    // Writes the first visible position back to the model item, so the next bind
                    // can restore it.
                    crew.position = creditsHolder.layoutManager.findFirstVisibleItemPosition();
                }
            });
            creditsHolder.footer1Value.setText(crew.getDirectorNames());
            creditsHolder.footer2Value.setText(crew.getWriterNames());

            creditsHolder.footer1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exactly one director opens that person's profile directly. Zero or several
                    // directors open a list page instead. For example, 3 directors give a list
                    // titled with the director string and with text "3".
                    if (crew.directors.size() == 1) {
                        Person p = crew.directors.get(0);

                        ProfileFragment profileFragment = ProfileFragment.newInstance(p.key, p.title);
                        FragmentHelper.replaceFragment((FragmentActivity) context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                    } else {
                        CreditsItem credits = new CreditsItem();

                        credits.title = context.getResources().getString(R.string.director);
                        credits.text = String.valueOf(crew.directors.size());
                        credits.people = crew.directors;

                        // Only title and year are filled on this Movie. year takes
                        // crew.year.
                        Movie movie = new Movie();
                        movie.title = title;
                        movie.year = crew.year;
                        credits.movie = movie;

                        SimpleRecyclerFragment frg = new SimpleRecyclerFragment();
                        frg.setContent(credits);
                        FragmentHelper.replaceFragment((FragmentActivity) context, frg, R.id.container, "FRAGMENT_PERSON_LIST");
                    }
                }
            });

            creditsHolder.footer2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follows the same rule as directors: one writer opens a profile, and any
                    // other count opens a list.
                    if (crew.writers.size() == 1) {
                        Person p = crew.writers.get(0);
                        ProfileFragment profileFragment = ProfileFragment.newInstance(p.key, p.title);
                        FragmentHelper.replaceFragment((FragmentActivity) context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                    } else {
                        CreditsItem credits = new CreditsItem();

                        credits.title = context.getResources().getString(R.string.writer);
                        credits.text = String.valueOf(crew.writers.size());
                        credits.people = crew.writers;

                        // Only title and year are set, as in the director branch.
                        Movie movie = new Movie();
                        movie.title = title;
                        movie.year = crew.year;
                        credits.movie = movie;

                        SimpleRecyclerFragment frg = new SimpleRecyclerFragment();
                        frg.setContent(credits);
                        FragmentHelper.replaceFragment((FragmentActivity) context, frg, R.id.container, "FRAGMENT_PERSON_LIST");
                    }
                }
            });

            // The third footer and the header both open the full cast-and-crew page through
            // openCreditsList.
            creditsHolder.footer3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openCreditsList(crew);

                }
            });
            creditsHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openCreditsList(crew);

                }
            });
        } else if (item instanceof HomeSection) {
            final HomeSection section = (HomeSection) item;
            final GalleryHolder galleryHolder = (GalleryHolder) holder;

            galleryHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last argument is 1 here and 2 for the video button below. Both buttons
                    // pass section.videos as the media items, along with both counts.
                    GalleryFragment fragment = GalleryFragment.newInstance(mediaId, section.title, true, section.imageCount, section.videoCount, 1);
                    fragment.setMediaItems(section.videos);
                    FragmentHelper.replaceFragment((FragmentActivity) context, fragment, R.id.container, "FRAGMENT_GALLERY");
                }
            });

            galleryHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFragment fragment = GalleryFragment.newInstance(mediaId, section.title, true, section.imageCount, section.videoCount, 2);
                    fragment.setMediaItems(section.videos);
                    FragmentHelper.replaceFragment((FragmentActivity) context, fragment, R.id.container, "FRAGMENT_GALLERY");
                }
            });

            // Built once per HomeSection and kept on it, like the cast adapter.
            if(section.adapter == null)
                section.adapter = new GalleryAdapter2(section.sections, section.videos, mediaId, title, true, context);
            galleryHolder.recycler.setAdapter(section.adapter);
            // Uses the same restore-then-track pattern as the cast list, with the position stored
            // on the section.
            galleryHolder.recycler.scrollToPosition(section.position);
            galleryHolder.recycler.clearOnScrollListeners();
            galleryHolder.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView r, int dx, int dy) {
                    super.onScrolled(r, dx, dy);
                    section.position = galleryHolder.layoutManager.findFirstVisibleItemPosition();
                }
            });

            // imageCount and videoCount are shown as the image and video counts and are also passed to
            // GalleryFragment.
            galleryHolder.imageCount.setText(section.imageCount);
            galleryHolder.videoCount.setText(section.videoCount);

        } else if (item instanceof PageState) {
            final PageState pageState = (PageState) item;
            final ReviewHolder reviewHolder = (ReviewHolder) holder;

            // reviewCount is shown as the critics count and commentCount as the users count.
            reviewHolder.criticsLabel.setText(context.getResources().getString(R.string.review_critics) + " (" + pageState.reviewCount + ")");
            reviewHolder.usersLabel.setText(context.getResources().getString(R.string.review_users) + " (" + pageState.commentCount + ")");

            // When comment is null, the title, text and date lines are hidden. Otherwise they are
            // made visible and filled below.
            MediaItem review = pageState.comment;

            if (review != null) {
                reviewHolder.title.setVisibility(View.VISIBLE);
                reviewHolder.mainText.setVisibility(View.VISIBLE);
                reviewHolder.dateName.setVisibility(View.VISIBLE);

                // A title counts as present when it is non-null and non-empty, and rating counts
                // as present when it is non-zero.
                if (review.title != null && !review.title.isEmpty() && review.rating != 0) {
                    // The three leading spaces leave room for the star, because the ImageSpan over
                    // character 0 replaces the first space with the drawable. For example, rating
                    // 8 and title "Good" give "   8 | Good".
                    Spannable wordToSpan = new SpannableString("   " + review.rating + " | " + review.title);
                    wordToSpan.setSpan(new ImageSpan(context, R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                    // The color covers the three spaces and the number. For rating 8 in "   8 |
                    // Good" that is characters 0 to 4, "   8". White is used when themeMode is 0,
                    // dark1 otherwise.
                    wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ApplicationContext.themeMode == 0 ? R.color.white : R.color.dark1)), 0, String.valueOf(review.rating).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    reviewHolder.title.setText(wordToSpan);
                } else if (review.title != null && !review.title.isEmpty()) {
                    reviewHolder.title.setText(review.title);
                } else if (review.rating != 0) {
                    // A rating without a title gets the star, but the number keeps the default
                    // text color.
                    Spannable wordToSpan = new SpannableString("   " + review.rating);
                    wordToSpan.setSpan(new ImageSpan(context, R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                    reviewHolder.title.setText(wordToSpan);
                } else {
                    // With neither a title nor a non-zero rating, only the title line is hidden,
                    // and the text and date lines still show.
                    reviewHolder.title.setVisibility(View.GONE);
                }

                reviewHolder.mainText.setText(review.text);
                // date and user are joined with " | " on the date line.
                reviewHolder.dateName.setText(review.date + " | " + review.user);
            } else {
                reviewHolder.title.setVisibility(View.GONE);
                reviewHolder.mainText.setVisibility(View.GONE);
                reviewHolder.dateName.setVisibility(View.GONE);
            }


            reviewHolder.criticsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A zero reviewCount shows a toast instead of opening the critics list. The
                    // users button below has no such check.
                    if (pageState.reviewCount == 0) {
                        Toast.makeText(context, R.string.no_critics_review, Toast.LENGTH_SHORT).show();
                    } else {
                        // Opens the critics list for this title, with false as the last argument.
                        CommentListFragment commentListFragment = CommentListFragment.newInstance(mediaId, title, false);
                        FragmentHelper.replaceFragment((FragmentActivity) context, commentListFragment, R.id.container, "FRAGMENT_REVIEW");
                    }
                }
            });

            reviewHolder.usersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the users' comments for this title, with 1 as the last argument.
                    CommentsFragment commentsFragment = CommentsFragment.newInstance(mediaId, title, 1);
                    FragmentHelper.replaceFragment((FragmentActivity) context, commentsFragment, R.id.container, "FRAGMENT_COMMENT");
                }
            });

        } else if (item instanceof EmptyItem) {

        } else if (item instanceof MovieListGroup) {

            final MovieListGroup section = (MovieListGroup) item;
            final SectionHolder sectionHolder = (SectionHolder) holder;

            // Built once and stored on the group, so later binds reuse it.
            if(section.adapter == null)
                section.adapter = new MovieAdapter(section.movies, context);
            sectionHolder.recycler.setAdapter(section.adapter);
            sectionHolder.recycler.scrollToPosition(section.position);
            sectionHolder.recycler.clearOnScrollListeners();
            sectionHolder.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView r, int dx, int dy) {
                    super.onScrolled(r, dx, dy);
                    section.position = sectionHolder.layoutManager.findFirstVisibleItemPosition();
                }
            });

            sectionHolder.headerTitle.setText(section.title);
            // The same section title is set in both the header and the footer.
            sectionHolder.footerTitle.setText(section.title);

            // The "more" text and icon are hidden on every bind of this row type.
            sectionHolder.headerMore.setVisibility(View.GONE);
            sectionHolder.moreIcon.setVisibility(View.GONE);

        } else if (item instanceof BannerItem) {
            NewsViewHolder newsHolder = (NewsViewHolder) holder;
            final BannerItem banner = (BannerItem) item;

            // Joins insertTime and source with two spaces on each side of the bar.
            newsHolder.timeSource.setText(banner.insertTime+"  |  "+banner.source);
            newsHolder.title.setText(banner.title);
            newsHolder.description.setText(banner.description);

            String signature = (banner.image + ".jpg");
            // Uses the same hashing rule as the movie image, but the image loads from the thumbs3
            // path.
            signature = signature +"?h="+ AppUtils.hmacSha512Hex(signature);
            Picasso.with(context).load("http://images.example/pmdb/rrs/thumbs3/" + signature).noFade().into(newsHolder.image);


            newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the banner opens the news list for this title, not the single story.
                    // The arguments are 0, true, mediaId, title and true.
                    NewsListFragment frg = NewsListFragment.newInstance(0, true, mediaId, title, true);
                    FragmentHelper.replaceFragment((FragmentActivity) context, frg, R.id.container, "FRAGMENT_NEWS_LIST");
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Adds one for the spacer at position 0, so an empty items list still gives a count of 1.
        return items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives 0. Other positions test classes in this order and take the first match,
        // with 6 for anything else, including MovieListGroup. These numbers must match the
        // branches in onCreateViewHolder.
        return position == 0 ? 0 : items.get(position - 1) instanceof MovieRow ? 2 : items.get(position - 1) instanceof CrewItem ? 3 : items.get(position - 1) instanceof HomeSection ? 4 : items.get(position - 1) instanceof EmptyItem ? 5 : items.get(position - 1) instanceof PageState ? 7 : items.get(position - 1) instanceof BannerItem ? 12 : 6;
    }


    /**
     * Builds three CreditsItem entries in the order cast, director, writer, each with its list's
     * size as text. It hands them, with one Movie holding only title and year, to a new
     * CastCrewFragment.
     */
    private void openCreditsList(CrewItem crew) {
        // This one Movie object is set on all three entries.
        Movie movie = new Movie();
        movie.title = title;
        movie.year = crew.year;
        // This local list shadows the items field of the adapter.
        List<CreditsItem> items = new ArrayList<>();
        CreditsItem credits = new CreditsItem();
        credits.title = context.getResources().getString(R.string.cast);
        credits.text = String.valueOf(crew.actors.size());
        credits.people = crew.actors;
        credits.movie = movie;

        items.add(credits);

        credits = new CreditsItem();
        credits.title = context.getResources().getString(R.string.director);
        credits.text = String.valueOf(crew.directors.size());
        credits.people = crew.directors;
        credits.movie = movie;

        items.add(credits);

        credits = new CreditsItem();
        credits.title = context.getResources().getString(R.string.writer);
        credits.text = String.valueOf(crew.writers.size());
        credits.people = crew.writers;
        credits.movie = movie;

        items.add(credits);


        CastCrewFragment castCrewFragment = new CastCrewFragment();
        castCrewFragment.setData(movie, items);
        FragmentHelper.replaceFragment((FragmentActivity) context, castCrewFragment, R.id.container, "FRAGMENT_JOB_MOVIE_LIST");
    }
}
