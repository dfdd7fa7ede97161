/*
 * RecyclerView adapter for a person's profile page. Position 0 is an empty transparent spacer, and
 * each later position shows items[position - 1], chosen by its class: PersonItem for the header
 * card with photo, bio, dates and favorite heart; HomeSection for a horizontal gallery strip;
 * MovieListItem for a horizontal movie strip; PageState for the review summary; and BannerItem for
 * a news card. getItemViewType maps these to types 2, 4, 3, 7 and 12, and onCreateViewHolder
 * inflates the matching holder, so the casts in onBindViewHolder hold only while both methods
 * agree. Nested strips keep their adapters and scroll positions inside the item objects, so a
 * recycled row restores them. Clicks replace the fragment in R.id.container, passing along
 * personCode and personName.
 */
package com.talnovo.pmdb.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.BioIntroFragment;
import com.talnovo.pmdb.fragment.CommentsFragment;
import com.talnovo.pmdb.fragment.GalleryFragment;
import com.talnovo.pmdb.fragment.NewsListFragment;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.BannerItem;
import com.talnovo.pmdb.model.HomeSection;
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.model.MovieListItem;
import com.talnovo.pmdb.model.PageState;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.PersonItem;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.talnovo.pmdb.viewholders.EmptyViewHolder;
import com.talnovo.pmdb.viewholders.GalleryHolder;
import com.talnovo.pmdb.viewholders.NewsViewHolder;
import com.talnovo.pmdb.viewholders.PersonHolder;
import com.talnovo.pmdb.viewholders.ReviewHolder;
import com.talnovo.pmdb.viewholders.SectionHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is stored by reference and read on every count and bind. Any change to it must be
     * followed by a RecyclerView notify call.
     */
    private List<BaseItem> items;
    /**
     * personCode goes to GalleryFragment, CommentsFragment, NewsListFragment and GalleryAdapter2.
     * personName goes to the last three.
     */
    private String personCode, personName;
    private Context context;


    public ProfileAdapter(List<BaseItem> items, String personCode, String personName, Context context) {
        this.items = items;
        this.personCode = personCode;
        this.personName = personName;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // position 0 is the transparent spacer above the list
        return items.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spacer at position 0 has no data, so it gets neither binding nor theme colors.
        if (position != 0){
            BaseItem item = items.get(position-1);
            ThemeColorizer.applyThemeColors(context, (ViewGroup) holder.itemView);

            if (item instanceof PersonItem){
                PersonHolder viewHolder = (PersonHolder) holder;
                final Person person = ((PersonItem) item).person;
                // When person is null, none of the header's views are set on this bind.
                if (person != null) {
                    String fileName = person.imageCode + ".jpg";
                    // The profile photo URL is built as "<imageCode>.jpg?h=<hex of that file
                    // name>" under profileThumb, the same scheme the other adapters use.
                    String hash = AppUtils.hmacSha512Hex(fileName);
                    String fileNameWithHash = fileName + "?h=" + hash;
                    String imageUrl = "http://media.example/pmdb/rrs/profileThumb/" + fileNameWithHash;

                    Picasso.with(context).load(imageUrl)
                            .noFade()
                            .into(viewHolder.profileImage);
                    viewHolder.name.setText(person.title);
                    // The bio is shown only when it is non-null, not blank, and not the literal
                    // text "null". Html.fromHtml renders its markup, while the click hands the raw
                    // string to BioIntroFragment.
                    if (person.bio != null && !person.bio.trim().isEmpty() && !person.bio.equals("null")) {
                        viewHolder.bio.setText(Html.fromHtml(person.bio));
                        viewHolder.bio.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BioIntroFragment bioIntroFragment = BioIntroFragment.newInstance(person.bio, person.title);
                                FragmentHelper.replaceFragment((FragmentActivity) context, bioIntroFragment, R.id.container, "FRAGMENT_BIO_INTRO");
                            }
                        });
                    }

                    viewHolder.job.setText(person.jobs);
                    // birthDeath must be non-null. Empty hides the view, and otherwise VISIBLE is
                    // set again, because a recycled holder may have hidden it before.
                    if (person.birthDeath.isEmpty())
                        viewHolder.birthDeath.setVisibility(View.GONE);
                    else {
                        viewHolder.birthDeath.setVisibility(View.VISIBLE);
                        viewHolder.birthDeath.setText(person.birthDeath);
                    }
                    viewHolder.birthValue.setText(person.birthValue);
                    // deathValue must be non-null. An empty value hides the whole deathLayout, not
                    // just the text.
                    if (person.deathValue.isEmpty())
                        viewHolder.deathLayout.setVisibility(View.GONE);
                    else {
                        viewHolder.deathLayout.setVisibility(View.VISIBLE);
                        viewHolder.deathValue.setText(person.deathValue);
                    }

                    // The heart reflects isSaved() as it is at bind time.
                    if (person.isSaved())
                        viewHolder.loveIcon.setImageResource(R.drawable.favorite_red);
                    else
                        viewHolder.loveIcon.setImageResource(R.drawable.favorite_border_gray);

                    viewHolder.loveIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MovieActions actions = new MovieActions();
                            // The toggle receives the username from ApplicationContext and this
                            // adapter.
                            actions.togglePersonFavorite(ApplicationContext.username, person, context, ProfileAdapter.this, false);
                        }
                    });

                }

            }else if (item instanceof HomeSection){
                final HomeSection section = (HomeSection) item;
                final GalleryHolder galleryHolder = (GalleryHolder) holder;

                    // The image and video tiles open the same GalleryFragment and differ only in
                    // the last argument (1 or 2). Both hand over section.videos.
                    galleryHolder.imageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GalleryFragment galleryFragment = GalleryFragment.newInstance(personCode, section.title,
                                    false, section.imageCount, section.videoCount, 1);
                            galleryFragment.setMediaItems(section.videos);
                            FragmentHelper.replaceFragment((FragmentActivity) context, galleryFragment, R.id.container, "FRAGMENT_GALLERY");

                        }
                    });

                galleryHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalleryFragment galleryFragment = GalleryFragment.newInstance(personCode, section.title,
                                false, section.imageCount, section.videoCount, 2);
                        galleryFragment.setMediaItems(section.videos);
                        FragmentHelper.replaceFragment((FragmentActivity) context, galleryFragment, R.id.container, "FRAGMENT_GALLERY");
                    }
                });

                // The strip's adapter is built once and cached in the section. Rebinding reuses it
                // instead of rebuilding it from section.sections and section.videos.
                if (section.adapter == null)
                    section.adapter = new GalleryAdapter2(section.sections, section.videos, personCode, personName, false, context);
                galleryHolder.recycler.setAdapter(section.adapter);
                // position is written by the scroll listener below from the layout manager
                // and passed back here when the row is bound again.
                galleryHolder.recycler.scrollToPosition(section.position);
                // keep the scroll position in the item so it survives rebinding
                galleryHolder.recycler.clearOnScrollListeners();
                // Without the clear above, a recycled holder would keep listeners from sections it
                // showed earlier, and those listeners would write this strip's scroll index into
                // the other sections.
                galleryHolder.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // findFirstVisibleItemPosition gives the index of the first visible tile.
                        // The next bind passes that index to scrollToPosition.
                        section.position = galleryHolder.layoutManager.findFirstVisibleItemPosition();
                    }
                });
                // imageCount and videoCount are shown as the image and video counts, and the same two
                // fields go to GalleryFragment.
                galleryHolder.imageCount.setText(section.imageCount);
                galleryHolder.videoCount.setText(section.videoCount);

            }else if (item instanceof MovieListItem){
                final MovieListItem movieList = (MovieListItem) item;
                final SectionHolder sectionHolder = (SectionHolder) holder;

                    // The movie strip's adapter is cached in the MovieListItem the same way, built
                    // from movieList.movies on first bind.
                    if (movieList.adapter == null)
                        movieList.adapter = new MovieAdapter(movieList.movies, context);
                    sectionHolder.recycler.setAdapter(movieList.adapter);
                    sectionHolder.recycler.scrollToPosition(movieList.position);
                    // Stale listeners from earlier items are cleared before adding this one, so
                    // only this item's position is updated.
                    sectionHolder.recycler.clearOnScrollListeners();
                    sectionHolder.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            movieList.position = sectionHolder.layoutManager.findFirstVisibleItemPosition();

                        }
                    });

                sectionHolder.headerTitle.setText(movieList.title);
                // The same title fills both header and footer.
                sectionHolder.footerTitle.setText(movieList.title);
                // This strip offers no "more" action, so the link and its icon are hidden on every
                // bind.
                sectionHolder.headerMore.setVisibility(View.GONE);
                sectionHolder.moreIcon.setVisibility(View.GONE);

            }else if (item instanceof PageState){
                PageState pageState = (PageState) item;
                final ReviewHolder reviewHolder = (ReviewHolder) holder;

                    // The critics part of the review layout is always hidden in this adapter.
                    reviewHolder.criticsLayout.setVisibility(View.GONE);
                    // For example, a commentCount of 12 gives the review_users string followed by "
                    // (12)".
                    reviewHolder.usersLabel.setText(context.getResources().getString(R.string.review_users) + " (" + pageState.commentCount + ")");
                    MediaItem detail = pageState.comment;
                    // Visibility is reset to VISIBLE whenever a comment exists, because a recycled
                    // holder may have had these views hidden by an earlier row.
                    if (detail != null) {
                        reviewHolder.title.setVisibility(View.VISIBLE);
                        reviewHolder.mainText.setVisibility(View.VISIBLE);
                        reviewHolder.dateName.setVisibility(View.VISIBLE);
                        // Four cases: a title and a nonzero rating show star, rating, " | ",
                        // title; a title alone shows the title; a rating alone shows star and
                        // rating; neither hides the title.
                        if (detail.title != null && !detail.title.isEmpty() && detail.rating != 0) {
                            Spannable text = new SpannableString("   " + detail.rating + " | " + detail.title);
                            // Span to set image
                            ImageSpan span = new ImageSpan(context, R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE);
                            // The ImageSpan replaces index 0, the first of the three leading
                            // spaces, with the star drawable.
                            text.setSpan(span, 0, 1, 0);
                            // The rating's text color follows themeMode: white for 0, dark1
                            // otherwise.
                            ForegroundColorSpan span2 = new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(context,
                                    ApplicationContext.themeMode == 0 ? R.color.white : R.color.dark1));
                            // The color covers the three spaces plus the digits of rating. For
                            // rating 8 and title "Good", the text "   8 | Good" is colored over
                            // 0..4, i.e. "   8", and " | Good" keeps the default color.
                            text.setSpan(span2, 0, String.valueOf(detail.rating).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            reviewHolder.title.setText(text);
                        } else if (detail.title != null && !detail.title.isEmpty()) {
                            reviewHolder.title.setText(detail.title);
                        } else if (detail.rating != 0) {
                            Spannable text = new SpannableString("   " + detail.rating);
                            // Span to set image
                            ImageSpan span = new ImageSpan(context, R.drawable.rating_star_30_3, ImageSpan.ALIGN_BASELINE);
                            // The rating-only case gets the star but no color span, so the digits
                            // keep the default text color.
                            text.setSpan(span, 0, 1, 0);
                            reviewHolder.title.setText(text);
                        } else
                            reviewHolder.title.setVisibility(View.GONE);
                        reviewHolder.mainText.setText(detail.text);
                        // The date and user fields are joined with " | " into one line.
                        reviewHolder.dateName.setText(detail.date + " | " + detail.user);
                    } else {
                        // With no comment, all three views are hidden and only the users label and
                        // its click target remain.
                        reviewHolder.title.setVisibility(View.GONE);
                        reviewHolder.mainText.setVisibility(View.GONE);
                        reviewHolder.dateName.setVisibility(View.GONE);
                    }
                    // The users area opens the full comment list whether or not a comment preview
                    // was shown.
                    reviewHolder.usersLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentsFragment commentsFragment = CommentsFragment.newInstance(personCode, personName, 2);
                            FragmentHelper.replaceFragment((FragmentActivity)context, commentsFragment, R.id.container, "FRAGMENT_COMMENT");
                        }
                    });

            }else if (item instanceof BannerItem){
                BannerItem bannerItem = (BannerItem) item;
                final NewsViewHolder newsViewHolder = (NewsViewHolder) holder;

                    // The news card joins time and source with "  |  ", with two spaces on each
                    // side.
                    newsViewHolder.timeSource.setText(bannerItem.insertTime + "  |  " + bannerItem.source);
                    newsViewHolder.title.setText(bannerItem.title);
                    newsViewHolder.description.setText(bannerItem.content);

                    String fileName = bannerItem.image+".jpg";
                    String hash = AppUtils.hmacSha512Hex(fileName);
                    String fileNameWithHash = fileName+"?h="+hash;
                    // News thumbnails use the thumbs3 path with the same "?h=" hash suffix as the
                    // profile photo.
                    String imageUrl = "http://media.example/pmdb/rrs/thumbs3/"+fileNameWithHash;

                    Picasso.with(context).load(imageUrl)
                            .noFade()
                            .into(newsViewHolder.image);

                    newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every news card opens the person's news list, not the tapped item.
                            NewsListFragment newsListFragment = NewsListFragment.newInstance(0, true, personCode, personName, false);
                            FragmentHelper.replaceFragment((FragmentActivity)context, newsListFragment, R.id.container, "FRAGMENT_NEWS_LIST");
                        }
                    });

            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The mapping is 0 for the spacer, 2 for PersonItem, 4 for HomeSection, 7 for PageState,
        // 12 for BannerItem, and 3 for any other class, which is bound only when it is a
        // MovieListItem. For example, items [PersonItem, MovieListItem] give types 0, 2, 3 at
        // positions 0, 1, 2.
        return position == 0 ?
                0 : items.get(position-1) instanceof PersonItem ?
                    2 : items.get(position-1) instanceof HomeSection ?
                        4 : items.get(position-1) instanceof PageState ?
                            7 : items.get(position-1) instanceof BannerItem ?
                        12 : 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        View v;

        // The spacer is built in code: full width, profile_banner_height tall, with a transparent
        // background so whatever lies behind the list shows through.
        if (viewType == 0) {
            v = new LinearLayout(context);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.profile_banner_height)));
            v.setBackgroundResource(R.color.transparent);
            viewHolder = new EmptyViewHolder(v);

        }else if (viewType == 2){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_person_title, parent, false);
            viewHolder = new PersonHolder(v);

        }else if (viewType == 4){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_gallery, parent, false);
            viewHolder = new GalleryHolder(v);

        }else if (viewType == 7){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_movie_review, parent, false);
            viewHolder = new ReviewHolder(v);

        }else if (viewType == 12){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_news, parent, false);
            viewHolder = new NewsViewHolder(v);

        }else{

            // Type 3, and any other unmatched type, gets the header-and-strip layout that
            // MovieListItem binding expects.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recycler_header, parent, false);
            viewHolder = new SectionHolder(v);

        }

        return viewHolder;
    }


}
