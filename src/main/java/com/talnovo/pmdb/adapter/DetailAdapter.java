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

/**
 * Detail screen list whose adapter position 0 is a fixed spacer row, so every model item sits one
 * position later than its index in items (item i is shown at position i + 1).
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BaseItem> items;
    private String mediaId;
    private String title;
    private Context context;

    /**
     * context is cast to FragmentActivity and AppCompatActivity in click handlers, so it must be
     * an AppCompatActivity or those casts fail.
     */
    public DetailAdapter(List<BaseItem> items, String mediaId, String title, Context context) {
        this.items = items;
        this.mediaId = mediaId;
        this.title = title;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // These view type numbers must match the values returned by getItemViewType; the bind
        // casts below assume each holder class pairs with its item type.
        if (viewType == 0) {
            // transparent spacer that leaves room for the profile banner
            LinearLayout linearLayout = new LinearLayout(context);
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_technical, parent, false);
            viewHolder = new TechnicalInfoHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_review, parent, false);
            viewHolder = new ReviewHolder(view);
        } else if (viewType == 12) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_news, parent, false);
            viewHolder = new NewsViewHolder(view);
        } else {
            // Type 6, meaning any item not matched in getItemViewType, including MovieListGroup,
            // gets a SectionHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_header, parent, false);
            viewHolder = new SectionHolder(view);
        }

        return viewHolder;
    }

    /**
     * Each branch casts the holder to the class that onCreateViewHolder made for that item's view
     * type, so a new item type needs matching entries in all three methods.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The spacer row carries no data, and items.get(-1) would throw.
        if(position == 0) return;

        final BaseItem item = items.get(position-1);

        // The cast needs every row root to be a ViewGroup; the inflated layouts are assumed to
        // have one.
        ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

        if (item instanceof MovieRow) {
            MovieHeaderHolder holder2 = (MovieHeaderHolder) holder;
            final Movie movie = ((MovieRow) item).movie;

            if (movie != null) {
                // image URLs carry a hash of the file name
                String signature = ((movie.placeholder) + ".jpg");
                // The hash covers only the file name with ".jpg" and is appended as the h query
                // parameter.
                signature = signature +"?h="+AppUtils.hmacSha512Hex(signature);
                Picasso.with(context).load("http://images.example/pmdb/rrs/profileThumbMovie/"+signature).noFade().into(holder2.profileImage);

                holder2.name.setText(movie.title);
                AppUtils.applyTypeface(holder2.name);
                holder2.year.setText("(" + movie.releaseDate + ")");
                holder2.duration.setText(movie.shortDescription);

                // A literal "null" string counts as no text, as do null and blank values; only a
                // real value gets the text and the click to the intro page.
                if(movie.country != null && !movie.country.trim().isEmpty() && !movie.country.equals("null")){
                    holder2.introduction.setText(movie.country);
                    holder2.introduction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BioIntroFragment biography = BioIntroFragment.newInstance(movie.country, movie.title);
                            FragmentHelper.replaceFragment((FragmentActivity) context, biography, R.id.container, "FRAGMENT_BIO_INTRO");
                        }
                    });
                }


                // summary and originalTitle must be non-null here, because isEmpty is called on
                // them directly.
                if (movie.summary.isEmpty()) {
                    holder2.rateIcon.setVisibility(View.GONE);
                } else {
                    holder2.rateIcon.setVisibility(View.VISIBLE);
                    holder2.rateIcon.setText(movie.summary);
                }

                if (movie.originalTitle.isEmpty()) {
                    holder2.genre.setVisibility(View.GONE);
                } else {
                    holder2.genre.setVisibility(View.VISIBLE);
                    holder2.genre.setText("  |  " + movie.originalTitle);
                }


                // A position of 1 hides the label, 2 shows the first label, and any other value
                // shows the second label.
                if (movie.position == 1)
                    holder2.basedOnSeries.setVisibility(View.GONE);
                else {
                    holder2.basedOnSeries.setVisibility(View.VISIBLE);
                    holder2.basedOnSeries.setText("  |  " + ((movie.position == 2) ? "سریال" : "مینی سریال"));
                }


                // One decimal place, so a rating of 7.46 shows as "7.5".
                holder2.imdbRating.setText(String.format("%.1f", movie.rating));
                // Locale.US forces comma grouping whatever the device locale, so 12345 shows as
                // "12,345".
                holder2.imdbRatingFrom.setText(NumberFormat.getNumberInstance(Locale.US).format(movie.voteCount));

                // INVISIBLE rather than GONE keeps the space the rating block takes, so the layout
                // does not shift when rating is exactly 0.
                if (movie.rating == 0)
                    holder2.ratingLayout.setVisibility(View.INVISIBLE);
                else
                    holder2.ratingLayout.setVisibility(View.VISIBLE);

                holder2.pmdbRating.setText(String.format("%.1f", movie.userRating));
                holder2.pmdbRatingFrom.setText(NumberFormat.getNumberInstance(Locale.US).format(movie.runtime));

                if (movie.isSaved())
                    holder2.ribbon.setImageResource(R.drawable.watchribbon_present);
                else
                    holder2.ribbon.setImageResource(R.drawable.watchribbon_absent);

                // A non-null budget is shown as the user's own value with a full-opacity star.
                // Null shows the prompt layout and a dimmed gray star instead.
                if (movie.budget != null) {
                    holder2.ratingValueLayout.setVisibility(View.VISIBLE);
                    holder2.ratingTitleLayout.setVisibility(View.GONE);
                    holder2.userRatingImage.setImageResource(R.drawable.rating_star_user);
                    holder2.userRatingImage.setAlpha(1f);
                    holder2.userRating.setText(String.valueOf(movie.budget));
                } else {
                    holder2.ratingValueLayout.setVisibility(View.GONE);
                    holder2.ratingTitleLayout.setVisibility(View.VISIBLE);
                    holder2.userRatingImage.setImageResource(R.drawable.rating_star_empty_gray);
                    holder2.userRatingImage.setAlpha(0.3f);
                }

                holder2.giveRatingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String msg = context.getResources().getString(R.string.goto_login_dialog_for_rating);
                        LoginGuard loginGuard = new LoginGuard(msg);
                        // When showLoginIfNeeded returns true, the rating page is not opened.
                        if (loginGuard.showLoginIfNeeded(((AppCompatActivity) context).getSupportFragmentManager()))
                            return;

                        RatingFragment ratingFragment = RatingFragment.newInstance(movie.key, movie.title, movie.budget);
                        FragmentHelper.replaceFragment((FragmentActivity) context, ratingFragment, R.id.container, "FRAGMENT_MOVIE_RATING");
                    }
                });

                holder2.ribbon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MovieActions().toggleMovieWatchlist(ApplicationContext.username, movie, Constants.ONE, context, DetailAdapter.this, false);
                    }
                });


                // Hidden whenever watched is false, so a recycled row never keeps a previous
                // movie's trailer button.
                if (movie.watched) {
                    holder2.trailerLayout.setVisibility(View.VISIBLE);
                    holder2.trailerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SessionCache.videoPageList = null;
                            VideoFragment videoFragment = VideoFragment.newInstance(mediaId, movie.trailerUrl, "ویدیوهای " + title, true, true, false);
                            FragmentHelper.replaceFragment((FragmentActivity) context, videoFragment, R.id.container, "FRAGMENT_VIDEO");
                        }
                    });
                } else
                    holder2.trailerLayout.setVisibility(View.GONE);
            }

        } else if (item instanceof CrewItem) {

            final CrewItem crew = (CrewItem) item;

            // The inner adapter is stored on the model item and made only once, so later binds
            // reuse it rather than rebuilding the cast list.
            final CreditsHolder holder3 = (CreditsHolder) holder;
            if(crew.adapter == null)
                crew.adapter = new PersonForCastAdapter(crew.actors, context);
            holder3.recycler.setAdapter(crew.adapter);
            // Restores the horizontal scroll saved by the listener below, which writes the first
            // visible index back onto the item.
            holder3.recycler.scrollToPosition(crew.selectedIndex);
            holder3.recycler.clearOnScrollListeners();
            holder3.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView r, int dx, int dy) {
                    super.onScrolled(r, dx, dy);
                    crew.selectedIndex = holder3.layoutManager.findFirstVisibleItemPosition();
                }
            });
            holder3.footer1Value.setText(crew.getDirectorNames());
            holder3.footer2Value.setText(crew.getWriterNames());

            holder3.footer1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exactly one director opens that person's profile directly. Zero or several
                    // open a list, so a list with the count "0" is possible.
                    if (crew.directors.size() == 1) {
                        Person p = crew.directors.get(0);

                        ProfileFragment profileFragment = ProfileFragment.newInstance(p.key, p.title);
                        FragmentHelper.replaceFragment((FragmentActivity) context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                    } else {
                        CreditsItem c1 = new CreditsItem();

                        c1.title = context.getResources().getString(R.string.director);
                        c1.text = String.valueOf(crew.directors.size());
                        c1.people = crew.directors;

                        // Only title and releaseDate are filled on this Movie. releaseDate takes
                        // crew.title.
                        Movie movie = new Movie();
                        movie.title = title;
                        movie.releaseDate = crew.title;
                        c1.movie = movie;

                        SimpleRecyclerFragment frg = new SimpleRecyclerFragment();
                        frg.setContent(c1);
                        FragmentHelper.replaceFragment((FragmentActivity) context, frg, R.id.container, "FRAGMENT_PERSON_LIST");
                    }
                }
            });

            holder3.footer2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the directors footer: exactly one writer opens the profile, any
                    // other count opens the list.
                    if (crew.writers.size() == 1) {
                        Person p = crew.writers.get(0);
                        ProfileFragment profileFragment = ProfileFragment.newInstance(p.key, p.title);
                        FragmentHelper.replaceFragment((FragmentActivity) context, profileFragment, R.id.container, "FRAGMENT_PERSON");
                    } else {
                        CreditsItem c1 = new CreditsItem();

                        c1.title = context.getResources().getString(R.string.writer);
                        c1.text = String.valueOf(crew.writers.size());
                        c1.people = crew.writers;

                        Movie movie = new Movie();
                        movie.title = title;
                        movie.releaseDate = crew.title;
                        c1.movie = movie;

                        SimpleRecyclerFragment frg = new SimpleRecyclerFragment();
                        frg.setContent(c1);
                        FragmentHelper.replaceFragment((FragmentActivity) context, frg, R.id.container, "FRAGMENT_PERSON_LIST");
                    }
                }
            });

            // The third footer and the header both open the combined cast, director and writer
            // list.
            holder3.footer3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openCreditsList(crew);

                }
            });
            holder3.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openCreditsList(crew);

                }
            });
        } else if (item instanceof HomeSection) {
            final HomeSection section = (HomeSection) item;
            final GalleryHolder holder3 = (GalleryHolder) holder;

            holder3.imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two gallery listeners differ only in the last argument, 1 here and 2 for
                    // the video layout.
                    GalleryFragment fragment = GalleryFragment.newInstance(mediaId, section.title, true, section.subtitle, section.url, 1);
                    fragment.setMediaItems(section.cinemas);
                    FragmentHelper.replaceFragment((FragmentActivity) context, fragment, R.id.container, "FRAGMENT_GALLERY");
                }
            });

            holder3.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryFragment fragment = GalleryFragment.newInstance(mediaId, section.title, true, section.subtitle, section.url, 2);
                    fragment.setMediaItems(section.cinemas);
                    FragmentHelper.replaceFragment((FragmentActivity) context, fragment, R.id.container, "FRAGMENT_GALLERY");
                }
            });

            // Same caching and scroll restore as the crew row, with the state kept on the
            // HomeSection.
            if(section.adapter == null)
                section.adapter = new GalleryAdapter2(section.sections, section.cinemas, mediaId, title, true, context);
            holder3.recycler.setAdapter(section.adapter);
            holder3.recycler.scrollToPosition(section.selectedPosition);
            holder3.recycler.clearOnScrollListeners();
            holder3.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView r, int dx, int dy) {
                    super.onScrolled(r, dx, dy);
                    section.selectedPosition = holder3.layoutManager.findFirstVisibleItemPosition();
                }
            });

            // subtitle and url are shown as the image and video counts and are also passed to
            // GalleryFragment.
            holder3.imageCount.setText(section.subtitle);
            holder3.videoCount.setText(section.url);

        } else if (item instanceof PageState) {
            final PageState pageState = (PageState) item;
            final ReviewHolder holder3 = (ReviewHolder) holder;

            // pageIndex is shown as the critics count and pageCount as the users count.
            holder3.criticsLabel.setText(context.getResources().getString(R.string.review_critics) + " (" + pageState.pageIndex + ")");
            holder3.usersLabel.setText(context.getResources().getString(R.string.review_users) + " (" + pageState.pageCount + ")");

            MediaItem section = pageState.detail;

            if (section != null) {
                // Visibility is reset to VISIBLE first because a recycled holder may have had
                // these views hidden by an earlier bind.
                holder3.title.setVisibility(View.VISIBLE);
                holder3.mainText.setVisibility(View.VISIBLE);
                holder3.dateName.setVisibility(View.VISIBLE);

                // A title counts as present when it is non-null and non-empty, and duration counts
                // as present when it is non-zero.
                if (section.title != null && !section.title.isEmpty() && section.duration != 0) {
                    Spannable wordToSpan = new SpannableString("   " + section.duration + " | " + section.title);
                    // The image span covers only character 0, so the first of the three leading
                    // spaces is drawn as the star.
                    wordToSpan.setSpan(new ImageSpan(context, R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                    // The color covers the three spaces and the number. For duration 8 in "   8 |
                    // Good" that is characters 0 to 4, "   8". White is used when themeMode is 0,
                    // dark1 otherwise.
                    wordToSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ApplicationContext.themeMode == 0 ? R.color.white : R.color.dark1)), 0, String.valueOf(section.duration).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder3.title.setText(wordToSpan);
                } else if (section.title != null && !section.title.isEmpty()) {
                    holder3.title.setText(section.title);
                } else if (section.duration != 0) {
                    Spannable wordToSpan = new SpannableString("   " + section.duration);
                    wordToSpan.setSpan(new ImageSpan(context, R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
                    holder3.title.setText(wordToSpan);
                } else {
                    holder3.title.setVisibility(View.GONE);
                }

                holder3.mainText.setText(section.subtitle);
                // imageUrl and url are joined with " | " on the date line.
                holder3.dateName.setText(section.imageUrl + " | " + section.url);
            } else {
                holder3.title.setVisibility(View.GONE);
                holder3.mainText.setVisibility(View.GONE);
                holder3.dateName.setVisibility(View.GONE);
            }


            holder3.criticsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A critics count of 0 shows a toast instead of opening the list. The users
                    // layout always opens, whatever its count.
                    if (pageState.pageIndex == 0) {
                        Toast.makeText(context, R.string.no_critics_review, Toast.LENGTH_SHORT).show();
                    } else {
                        CommentListFragment commentListFragment = CommentListFragment.newInstance(mediaId, title, false);
                        FragmentHelper.replaceFragment((FragmentActivity) context, commentListFragment, R.id.container, "FRAGMENT_REVIEW");
                    }
                }
            });

            holder3.usersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentsFragment commentsFragment = CommentsFragment.newInstance(mediaId, title, 1);
                    FragmentHelper.replaceFragment((FragmentActivity) context, commentsFragment, R.id.container, "FRAGMENT_COMMENT");
                }
            });

        } else if (item instanceof EmptyItem) {
            // Beyond theme coloring, nothing is bound for this row.
            final TechnicalInfoHolder holder3 = (TechnicalInfoHolder) holder;

        } else if (item instanceof MovieListGroup) {

            final MovieListGroup section = (MovieListGroup) item;
            final SectionHolder holder3 = (SectionHolder) holder;

            // Same caching and scroll restore as the other horizontal rows, with the state kept in
            // section.position.
            if(section.adapter == null)
                section.adapter = new MovieAdapter(section.movies, context);
            holder3.recycler.setAdapter(section.adapter);
            holder3.recycler.scrollToPosition(section.position);
            holder3.recycler.clearOnScrollListeners();
            holder3.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView r, int dx, int dy) {
                    super.onScrolled(r, dx, dy);
                    section.position = holder3.layoutManager.findFirstVisibleItemPosition();
                }
            });

            // The header and footer both show the section title, and the "more" controls are
            // always hidden on this screen.
            holder3.headerTitle.setText(section.title);
            holder3.footerTitle.setText(section.title);

            holder3.headerMore.setVisibility(View.GONE);
            holder3.moreIcon.setVisibility(View.GONE);

        } else if (item instanceof BannerItem) {
            NewsViewHolder holder3 = (NewsViewHolder) holder;
            final BannerItem banner = (BannerItem) item;

            // Shown as date, two spaces, a bar and two spaces, then source.
            holder3.timeSource.setText(((BannerItem) item).insertTime+"  |  "+((BannerItem) item).source);
            holder3.title.setText(banner.title);
            holder3.description.setText(banner.description);

            String signature = (banner.image + ".jpg");
            signature = signature +"?h="+ AppUtils.hmacSha512Hex(signature);
            Picasso.with(context).load("http://images.example/pmdb/rrs/thumbs3/" + signature).noFade().into(holder3.image);


            holder3.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The whole row opens the news list for this media, not the single banner
                    // shown.
                    NewsListFragment frg = NewsListFragment.newInstance(0, true, mediaId, title, true);
                    FragmentHelper.replaceFragment((FragmentActivity) context, frg, R.id.container, "FRAGMENT_NEWS_LIST");
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the spacer, so an empty items list still yields a count of 1.
        return items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is 0. Other positions map by the item's class, checked in this order, and any
        // unmatched class gives 6.
        return position == 0 ? 0 : items.get(position - 1) instanceof MovieRow ? 2 : items.get(position - 1) instanceof CrewItem ? 3 : items.get(position - 1) instanceof HomeSection ? 4 : items.get(position - 1) instanceof EmptyItem ? 5 : items.get(position - 1) instanceof PageState ? 7 : items.get(position - 1) instanceof BannerItem ? 12 : 6;
    }


    /**
     * Builds three groups in fixed order, cast, director and writer, each with its person count as
     * text. All three share the same Movie.
     */
    private void openCreditsList(CrewItem crew) {
        Movie m = new Movie();
        m.title = title;
        m.releaseDate = crew.title;
        List<CreditsItem> items = new ArrayList<>();
        CreditsItem c1 = new CreditsItem();
        c1.title = context.getResources().getString(R.string.cast);
        c1.text = String.valueOf(crew.actors.size());
        c1.people = crew.actors;
        c1.movie = m;

        items.add(c1);

        c1 = new CreditsItem();
        c1.title = context.getResources().getString(R.string.director);
        c1.text = String.valueOf(crew.directors.size());
        c1.people = crew.directors;
        c1.movie = m;

        items.add(c1);

        c1 = new CreditsItem();
        c1.title = context.getResources().getString(R.string.writer);
        c1.text = String.valueOf(crew.writers.size());
        c1.people = crew.writers;
        c1.movie = m;

        items.add(c1);


        CastCrewFragment castCrewFragment = new CastCrewFragment();
        castCrewFragment.setData(m, items);
        FragmentHelper.replaceFragment((FragmentActivity) context, castCrewFragment, R.id.container, "FRAGMENT_JOB_MOVIE_LIST");
    }
}
