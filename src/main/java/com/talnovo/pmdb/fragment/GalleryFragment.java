/*
 * Shows a two-tab gallery of videos and images for one movie or person. newInstance packs the
 * arguments, onCreate unpacks them, and onViewCreated wires a segmented control whose checks swap
 * the matching list fragment into the child container and update the title and count labels. While
 * this fragment is started, the child lists post ScrollEvents over EventBus. onEvent adds up their
 * dy and slides the segment bar upward, but never further than the bar height that a layout
 * listener stores in ApplicationContext. setMediaItems has to be called before the video tab is
 * first shown, because the video list receives the items only when it is created.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.ScrollEvent;
import com.talnovo.pmdb.model.Cinema;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

public class GalleryFragment extends BaseFragment {

    /**
     * Created on first show and reused after that, so each page keeps its loaded content when the
     * user switches tabs.
     */
    VideoListFragment videoFragment;
    ImageListFragment imageFragment;

    /**
     * Bundle keys that newInstance and onCreate share; a change to one side must be matched on the
     * other.
     */
    private static final String MOVIE_OR_PERSON_CODE = "MOVIE_OR_PERSON_CODE";
    private static final String MOVIE_OR_PERSON_NAME = "MOVIE_OR_PERSON_NAME";
    private static final String IS_MOVIE = "IS_MOVIE";
    private static final String IMAGES_COUNT = "IMAGES_COUNT";
    private static final String VIDEOS_COUNT = "VIDEOS_COUNT";
    private static final String SELECTED_TAB = "SELECTED_TAB";

    /**
     * 1 selects the images tab; any other value selects videos.
     */
    private int selectedTab;
    private List<Cinema> mediaItems;
    /**
     * Counts are kept as strings and printed as they are, in front of the unit word.
     */
    private String imagesCount;
    private String videosCount;
    private String movieOrPersonCode;
    private String movieOrPersonName;
    private boolean isMovie;
    private LinearLayout segmentLayout;
    private TextView galleryTitle;
    private TextView galleryCount;
    private SegmentedGroup segmentedGroup;
    private RadioButton videosRadio;
    private RadioButton imagesRadio;
    private String[] tabTitles;
    /**
     * Running total of every dy received since this instance was created; it is shared by both
     * tabs and is never reset here.
     */
    private int scrollOffset = 0;
    /** The tab page last put into the child container, so that a second show of the same tab adds no second page. */
    private BaseFragment shownTab;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    /**
     * Every argument goes into the bundle and is read back in onCreate(Bundle). A selectedTab of 1 opens
     * images; any other value opens videos.
     */
    public static GalleryFragment newInstance(String code,
                                              String title,
                                              boolean isMovie,
                                              String imagesCount,
                                              String videosCount,
                                              int selectedTab) {

        Bundle bundle = new Bundle();
        bundle.putString(MOVIE_OR_PERSON_CODE, code);
        bundle.putString(MOVIE_OR_PERSON_NAME, title);
        bundle.putBoolean(IS_MOVIE, isMovie);
        bundle.putString(IMAGES_COUNT, imagesCount);
        bundle.putString(VIDEOS_COUNT, videosCount);
        bundle.putInt(SELECTED_TAB, selectedTab);

        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        movieOrPersonCode = getArguments().getString(MOVIE_OR_PERSON_CODE);
        movieOrPersonName = getArguments().getString(MOVIE_OR_PERSON_NAME);
        isMovie = getArguments().getBoolean(IS_MOVIE);
        imagesCount = getArguments().getString(IMAGES_COUNT);
        videosCount = getArguments().getString(VIDEOS_COUNT);
        selectedTab = getArguments().getInt(SELECTED_TAB);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabTitles = new String[]{
                getResources().getString(R.string.videos),
                getResources().getString(R.string.images)
        };

        segmentLayout = (LinearLayout) view.findViewById(R.id.segment_layout);
        galleryTitle = (TextView) view.findViewById(R.id.gallery_title);
        galleryCount = (TextView) view.findViewById(R.id.gallery_count);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented);
        videosRadio = (RadioButton) view.findViewById(R.id.radio_videos);
        imagesRadio = (RadioButton) view.findViewById(R.id.radio_images);

        // Before the first layout pass the stored height is whatever an earlier gallery left
        // there, or its initial value.
        segmentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The segment bar's height in pixels is stored in
                // ApplicationContext.gallerySegmentBarHeight. onEvent uses it as the largest upward shift,
                // and it is rewritten on every layout pass.
                ApplicationContext.gallerySegmentBarHeight = segmentLayout.getHeight();
            }
        });

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Both branches act only when the button is now checked, so a call for a button
                // being unchecked does not switch pages.
                switch (checkedId) {
                    case R.id.radio_videos:
                        if (videosRadio.isChecked()) showVideos();
                        break;
                    case R.id.radio_images:
                        if (imagesRadio.isChecked()) showImages();
                        break;
                }
            }
        });

        // The change listener is already installed, so setChecked below also fires it. The chosen
        // show method then runs a second time for the same tab, and adds no second page.
        if (selectedTab == 1) {
            // The page is shown before the radio state is set, so the title and count are already
            // filled in when the listener fires again.
            showImages();
            imagesRadio.setChecked(true);
            videosRadio.setChecked(false);
        } else {
            showVideos();
            imagesRadio.setChecked(false);
            videosRadio.setChecked(true);
        }
    }

    private void showImages() {

        if (imageFragment == null) {
            imageFragment = new ImageListFragment();
            imageFragment.setItemCodeAndName(movieOrPersonCode, movieOrPersonName);
            imageFragment.setMovie(isMovie);
        }

        // Each replace is put on the child back stack, so Back moves through earlier tab switches
        // before it leaves the gallery.
        if (shownTab != imageFragment)
        getChildFragmentManager().beginTransaction()
                .replace(R.id.child_container, imageFragment, "FRAGMENT_GALLERY_IMAGE")
                .addToBackStack("FRAGMENT_GALLERY_IMAGE")
                .commit();
        shownTab = imageFragment;

        // With imagesCount "12", the count line reads "12" followed by a space and the singular
        // image string.
        galleryTitle.setText(getResources().getString(R.string.images) + " : " + movieOrPersonName);
        galleryCount.setText(imagesCount + " " + getResources().getString(R.string.image));
    }

    private void showVideos() {

        if (videoFragment == null) {
            videoFragment = new VideoListFragment();
            videoFragment.setItemCodeAndName(movieOrPersonCode, movieOrPersonName);
            videoFragment.setMovie(isMovie);
            // mediaItems is read only here, once; a later setMediaItems call does not reach a
            // video page that already exists.
            videoFragment.setItems(mediaItems);
        }

        if (shownTab != videoFragment)
        getChildFragmentManager().beginTransaction()
                .replace(R.id.child_container, videoFragment, "FRAGMENT_GALLERY_VIDEO")
                .addToBackStack("FRAGMENT_GALLERY_VIDEO")
                .commit();
        shownTab = videoFragment;

        galleryTitle.setText(getResources().getString(R.string.videos) + " : " + movieOrPersonName);
        galleryCount.setText(videosCount + " " + getResources().getString(R.string.video));
    }

    public void setMediaItems(List<Cinema> mediaItems) {
        this.mediaItems = mediaItems;
    }

    /**
     * Example with a bar height of 120: dy values of 50 and then 100 give offsets 50 and 150, so Y
     * becomes -50 and then is clamped to -120. Negative dy lowers the total again, and a total
     * below zero moves the bar below its origin.
     */
    public void onEvent(ScrollEvent event) {

        scrollOffset += event.dy;

        // If the stored height is 0, any positive offset takes the else branch and the bar stays
        // at Y 0.
        if (scrollOffset < ApplicationContext.gallerySegmentBarHeight) {
            segmentLayout.setY(-scrollOffset);
        } else {
            segmentLayout.setY(-ApplicationContext.gallerySegmentBarHeight);
        }
    }

    @Override
    public String getTitle() {
        // Title comes from a string resource, so it follows the device locale.
        return getResources().getString(R.string.gallery);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The register(this) here is paired with the unregister(this) in onStop(). Keep the two calls together.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
