/*
 * Shows a video page made of three parts: a list of videos fetched by one of three request types,
 * an info panel for the selected video with its first tagged movie and its persons, and an
 * ExoPlayer-backed player drawing on a SurfaceView. Every network response goes through
 * parseVideoList, which appends to the shared videoList, picks selectedVideo on the first page and
 * binds the info views. A CountEvent from the list rebinds the panel and starts playback by
 * clicking the play icon in code. The player is built lazily by preparePlayer and released on stop
 * or pause, depending on API level; releasedOnStop tells the matching start or resume to rebuild
 * it. Like and watchlist requests go out through MovieActions and come back as EventBus events,
 * with actionPending blocking a second request in the meantime.
 */
package com.talnovo.pmdb.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.PersonListAdapter;
import com.talnovo.pmdb.adapter.VideoListAdapter;
import com.talnovo.pmdb.event.CountEvent;
import com.talnovo.pmdb.event.EnabledEvent;
import com.talnovo.pmdb.event.ExitFullscreenEvent;
import com.talnovo.pmdb.event.IgnoredEvent;
import com.talnovo.pmdb.event.VisibilityEvent;
import com.talnovo.pmdb.event.WatchlistEvent;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.model.MediaBase;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.network.ProfileVideosRequest;
import com.talnovo.pmdb.network.SpecialVideosRequest;
import com.talnovo.pmdb.network.VideoRequest;
import com.talnovo.pmdb.network.videohit.VideoHitRequest;
import com.talnovo.pmdb.player.ExoRendererBuilder;
import com.talnovo.pmdb.player.VideoPlayer;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the surface callbacks so the player's surface follows the SurfaceView's lifetime.
 * Implements the player listener interfaces so that size, state and error changes drive the
 * overlay views: cover image, play icon, spinner and fullscreen icon.
 */
public class VideoFragment extends BaseFragment implements SurfaceHolder.Callback, View.OnClickListener, VideoPlayer.SubtitleListener, VideoPlayer.InfoListener, VideoPlayer.VideoListener, com.google.android.exoplayer.audio.AudioCapabilitiesReceiver.Listener {

    private ImageView expandIcon, likedIcon, watchedIcon, shareIcon, commentIcon, itemImage, itemRibbon;
    private ImageView coverImage, fullscreenIcon, playIcon;
    private TextView commentCount, title, description, itemTitle, itemSubtitle, watchedCount, likedCount, itemSubtitle2, userRating, imdbRating, pmdbRating, movieRateIcon;
    /**
     * Shared by the adapter, parseVideoList and the CountEvent handler. Pages are appended, so the
     * list only grows, and a CountEvent position is an index into it.
     */
    private List<Cinema> videoList;
    private RecyclerView videoListView, personsView;
    private ViewGroup container;
    ViewGroup infoAllLayout;
    private SlidingUpPanelLayout infoPanel;
    private VideoListAdapter videoListAdapter;
    private PersonListAdapter personsAdapter;
    private LinearLayoutManager videoListLayoutManager, personsLayoutManager;
    private ScrollView infoScrollView;

    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Set from the arguments; together with isProfileVideos it chooses which request onViewCreated
     * sends for a fresh list.
     */
    private boolean isFromSingleVideo = false;
    /**
     * Besides choosing the request, a true value turns off paging in the scroll listener. The
     * cached-list branch forces it to true.
     */
    private boolean isProfileVideos = false;
    /**
     * Offset of the last requested page. It starts at 0 and grows by 10 per page. Selection and
     * info binding in parseVideoList happen only while it is still 0.
     */
    private int pageOffset = 0;
    /**
     * Server-reported total from the "count" field. It caps paging and is the denominator in the
     * list title.
     */
    private int totalCount = 0;
    /**
     * Adapter item count when paging was last re-armed. Paging is re-armed only once the list has
     * grown past this value.
     */
    private int lastLoadedCount = 0;
    /**
     * Starts true so that nothing pages before the first response arrives. It is set back to true
     * each time a page request goes out.
     */
    private boolean loadingMore = true;
    /**
     * How many items before the end of the list the next page is requested; see the scroll
     * listener for a worked case.
     */
    private int loadThreshold = 5;

    /**
     * Static, so one cookie store is shared by every instance of this fragment. onViewCreated
     * installs it as the process-wide default CookieHandler.
     */
    private static final CookieManager cookieManager = new CookieManager();

    private Uri videoUri;
    private String videoName;
    private String videoDescription;

    /**
     * Passed to ProfileVideosRequest. It is read from the arguments only when they mark the list
     * as profile videos.
     */
    private boolean isMovie = false;
    private String videoListTitle;
    private TextView videoListTitleView;
    private String selectedVideoCode;
    /**
     * Video currently shown in the info panel. It may stay null, for example when the cached list
     * lacks selectedVideoCode, and then the play and comment handlers do nothing.
     */
    private Cinema selectedVideo;
    private String specialType;

    private SurfaceView surfaceView;
    private VideoPlayer player;
    private CustomMediaController mediaController;
    private View shutter;
    private AspectRatioFrameLayout aspectRatioLayout;

    private com.google.android.exoplayer.audio.AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    private long playbackPosition;
    /**
     * createRendererBuilder accepts only 3, which playVideo always sets before preparing.
     */
    private int videoType;
    private boolean enableBackgroundAudio;
    /**
     * Set when a new player is built or after a playback error. The next preparePlayer calls
     * prepare() once and clears it.
     */
    private boolean playerNeedsPrepare;
    /** Set when a stop or pause released a playing player; the next start or resume prepares it again. */
    private boolean releasedOnStop;

    private View rootView;
    ViewGroup movieTagLayout, likedLayout, viewCountLayout, commentLayout, shareLayout;
    View dividerBelowMovie;
    private Movie selectedMovie;

    /**
     * Written by the scroll listener on each scroll; only firstVisibleItem and visibleItemCount
     * feed the paging test.
     */
    int firstVisibleItem, visibleItemCount, lastVisibleItem;

    /**
     * Guards the like and watchlist buttons against a second request while one is in flight. The
     * EnabledEvent and WatchlistEvent handlers clear it.
     */
    private boolean actionPending = false;

    static {
        // Runs once per class load, before any instance installs the manager. Cookies are accepted
        // only from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Loads the profile video list for specialType and isMovie. A response is parsed only while
     * the fragment is still attached, because parsing touches the activity and views.
     */
    private void requestProfileVideos() {
        ProfileVideosRequest profileVideosRequest = new ProfileVideosRequest(specialType, isMovie, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    parseVideoList(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d("Error:", error.toString());
                // On failure the spinner is hidden. The snackbar needs a live root view, so it is
                // skipped after the view is destroyed.
                loadingIndicator.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });

        PhotoLoader.getInstance(getActivity()).addToRequestQueue(profileVideosRequest);
    }

    /**
     * Loads a list for a single video by specialType. It shares parseVideoList and the same error
     * handling with the other two requests.
     */
    private void requestSingleVideo() {
        VideoRequest videoRequest = new VideoRequest(specialType, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    parseVideoList(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });

        PhotoLoader.getInstance(getActivity()).addToRequestQueue(videoRequest);
    }

    /**
     * Syncs the panel, the icon and the system bars with the current orientation. The icon tag
     * ("1" for fullscreen, "0" otherwise) is the state that onClick and toggleControls read later.
     * onViewCreated calls this last, so the tag is set before any click or touch can read it.
     */
    private void updateFullscreenState() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            infoPanel.setVisibility(View.GONE);
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_exit_white_48dp);
            fullscreenIcon.setTag("1");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

        } else {
            infoPanel.setVisibility(View.VISIBLE);
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_white_48dp);
            fullscreenIcon.setTag("0");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Either keeps the player running in the background or releases it, then shows the shutter
     * over the surface.
     */
    private void hidePlayer() {
        if (enableBackgroundAudio) {
            player.setBackgrounded(true);
        } else {
            // Remembers a release only when a player actually existed, so a stop before any
            // playback does not start a video on return.
            releasedOnStop = player != null;
            releasePlayer();
        }
        shutter.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when a permission request was issued; playback then continues in
     * onRequestPermissionsResult instead of in the caller.
     */
    @TargetApi(23)
    private boolean checkStoragePermission() {
        if (needsStoragePermission(videoUri)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            return true;
        }
        return false;
    }

    /**
     * Builds the renderer source for videoUri. Any videoType other than 3 throws, so videoUri and
     * videoType must be set (playVideo does both) before preparePlayer creates a player.
     */
    private VideoPlayer.PlayerOwner createRendererBuilder() {
        String userAgent = Util.getUserAgent(getActivity(), "ExoPlayerDemo");
        switch (videoType) {
            case 3:
                return new ExoRendererBuilder(getActivity(), userAgent, videoUri);
            default:
                throw new IllegalStateException("Unsupported type: " + videoType);
        }
    }

    /**
     * Does nothing when no player exists, so it can be called repeatedly, for example by
     * CountEvent, STATE_ENDED and onDestroy. It hides the controller before releasing, and nulling
     * player is what makes the next preparePlayer build a new one.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            playbackPosition = 0;
            mediaController.hide();
            player.release();
            player = null;
        }
    }

    /**
     * Reapplies only the system bar flags for the current orientation; the panel and the icon are
     * left alone.
     */
    private void applySystemUiVisibility() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    // VideoListener

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The first size report means frames are arriving, so the shutter covering the surface is
        // removed.
        shutter.setVisibility(View.GONE);
        // Display ratio is width times pixel ratio over height. For example, 1920x1080 with a
        // pixel ratio of 1.0 gives about 1.78. A height of 0 falls back to 1 to avoid dividing by
        // zero.
        aspectRatioLayout.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    private void refreshControls() {
    }

    // MediaController

    private void toggleControls() {
        // The fullscreen icon is shown and hidden together with the controller.
        if (mediaController.isShowing()) {
            mediaController.hide();
            fullscreenIcon.setVisibility(View.GONE);

            // In fullscreen (tag "1") the bars are hidden again when the controls are dismissed.
            if (fullscreenIcon.getTag().toString().equals("1")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        } else {
            showControls();
            fullscreenIcon.setVisibility(View.VISIBLE);
        }
    }

    private void showControls() {
        // A timeout of 0 keeps the MediaController showing until hide() is called.
        mediaController.show(0);
    }

    /**
     * Sends a hit request for the selected video code; the response is not used and errors are
     * only logged. The caller must ensure selectedVideo is non-null, which the play handler does.
     */
    private void sendVideoHit() {
        VideoHitRequest videoHitRequest = new VideoHitRequest(selectedVideo.code, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d("Error:", error.toString());
            }
        });
        PhotoLoader.getInstance(getActivity()).addToRequestQueue(videoHitRequest);
    }

    /**
     * Instantiates a new instance
     *
     * @return The new instance
     */
    public static VideoFragment newInstance(String specialType, String selectedVideoCode, String videoListCaption) {
        // Plain list variant: not profile videos, not a movie, not from a single video.
        return newInstance(specialType, selectedVideoCode, videoListCaption, false, false, false);
    }

    /**
     * Packs the arguments that onCreate reads back under the same keys. IS_MOVIE is written only
     * for profile lists, which matches onCreate reading it only in that case.
     */
    public static VideoFragment newInstance(String specialType, String selectedVideoCode, String videoListCaption, boolean isProfile, boolean isMovie, boolean isFromSingleVideo) {
        Bundle args = new Bundle();
        args.putString("SELECTED_VIDEO_CODE", selectedVideoCode);
        args.putString("SPECIAL_TYPE", specialType);
        args.putString("VIDEO_LIST_TITLE", videoListCaption);
        args.putBoolean("IS_FROM_SINGLE_VIDEO", isFromSingleVideo);
        if (isProfile) {
            args.putBoolean("IS_PROFILE_VIDEOS", true);
            args.putBoolean("IS_MOVIE", isMovie);
        } else {
            args.putBoolean("IS_PROFILE_VIDEOS", false);
        }
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the URI and the renderer type, then builds and starts a player if none exists. If a
     * player already exists, it is only un-backgrounded and keeps its current source. CountEvent
     * therefore releases the player first when switching videos.
     */
    private void playVideo(Uri videoUri) {
        this.videoUri = videoUri;
        this.videoType = 3;
        videoName = "";
        videoDescription = "";
        if (player == null) {
            if (!checkStoragePermission()) {
                preparePlayer(true);
            }
        } else {
            player.setBackgrounded(false);
        }
    }

    /**
     * Fills title, description, counters and like icon from one video. The title falls back to the
     * first movie's title; if both are blank, the title keeps its previous text.
     */
    private void bindVideo(final Cinema video) {
        if (video.name != null && !video.name.trim().isEmpty()) {
            title.setText(video.name);
        } else if (video.movies != null && !video.movies.isEmpty()) {
            title.setText(video.movies.get(0).title);
        }
        if (AppUtils.isNotBlank(video.description)) {
            description.setText(video.description);
        } else {
            description.setText("");
        }

        // Zero counts use INVISIBLE rather than GONE, so the counter keeps its space and the row
        // layout does not shift.
        if (video.viewCount == 0) {
            watchedCount.setVisibility(View.INVISIBLE);
        } else {
            watchedCount.setText(String.valueOf(video.viewCount));
            watchedCount.setVisibility(View.VISIBLE);
        }

        if (video.likeCount == 0) {
            likedCount.setVisibility(View.INVISIBLE);
        } else {
            likedCount.setText(String.valueOf(video.likeCount));
            likedCount.setVisibility(View.VISIBLE);
        }

        if (video.commentCount == 0) {
            commentCount.setVisibility(View.INVISIBLE);
        } else {
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText(String.valueOf(video.commentCount));
        }

        if (video.liked) {
            likedIcon.setImageResource(R.drawable.favorite_red);
        } else {
            // themeMode 0 selects the white icon set, and any other mode selects the regular
            // icons; applyTheme uses the same rule.
            if (ApplicationContext.themeMode == 0) {
                likedIcon.setImageResource(R.drawable.ic_favorite_white_48dp);
            } else {
                likedIcon.setImageResource(R.drawable.ic_like);
            }
        }
    }

    /**
     * Writes the list caption. Single-video pages show only the caption. Other pages add the
     * one-based position, a fixed word, and the total. For example, caption "Trailers", the third
     * item and size 30 give "Trailers  |  3 <word> 30".
     */
    private void updateTitle(Cinema video, int size) {
        String videoListCaption = videoListTitle;
        if (isFromSingleVideo) {
            videoListTitleView.setText(videoListCaption);
        } else {
            String videoListTitle;
            if (video != null) {
                // indexOf returns -1 when the video is not in the list, which would print position
                // 0.
                videoListTitle = videoListCaption + "  |  " + (videoList.indexOf(video) + 1) + " " + "از " + size;
            } else {
                videoListTitle = videoListCaption + "  |  " + "1" + " " + "از " + size;
            }

            videoListTitleView.setText(videoListTitle);
        }
    }

    /**
     * Binds the first tagged movie into the movie row and remembers it in selectedMovie for the
     * WatchlistEvent handler.
     */
    private void bindMovie(final Movie movie) {
        selectedMovie = movie;
        Spannable informationSpannable = new SpannableString(movie.title + " (" + movie.year + ")");
        // Colors only the " (year)" suffix. The span starts at the title's length: for title
        // "Alien" the span covers index 5 to the end.
        informationSpannable.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(getActivity(), ApplicationContext.themeMode == 0 ? R.color.white_transparent : R.color.dark3_transparent)), movie.title.length(), informationSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Joins duration and genres with " - " only when both are present. For example, "120" and
        // "Drama" give "120 - Drama", a single value appears alone, and two empty values hide the
        // row.
        Spannable genreSpannable = new SpannableString((!movie.duration.isEmpty() ? movie.duration : "") + ((!movie.duration.isEmpty() && !movie.genres.isEmpty()) ? " - " : "") + (!movie.genres.isEmpty() ? movie.genres : ""));
        itemTitle.setText(informationSpannable);
        if (genreSpannable.length() != 0) {
            itemSubtitle.setVisibility(View.VISIBLE);
            itemSubtitle.setText(genreSpannable);
        } else {
            itemSubtitle.setVisibility(View.GONE);
        }
        if (movie.contentRating != null && !movie.contentRating.isEmpty()) {
            movieRateIcon.setVisibility(View.VISIBLE);
            movieRateIcon.setText(movie.contentRating);
        } else {
            movieRateIcon.setVisibility(View.GONE);
        }

        // A rating of 0 means none; parseVideoList stores 0 when "iRating" is missing. "%.1f"
        // shows one decimal, so 8.46 is shown as "8.5".
        if (movie.imdbRating != 0) {
            imdbRating.setVisibility(View.VISIBLE);
            imdbRating.setText(String.format("%.1f", movie.imdbRating));
        } else {
            imdbRating.setVisibility(View.GONE);
        }

        pmdbRating.setText(String.format("%.1f", movie.pmdbRating));

        if (movie.userRating != null) {
            userRating.setVisibility(View.VISIBLE);
            userRating.setText(String.valueOf(movie.userRating));
        } else {
            userRating.setVisibility(View.GONE);
        }

        if (movie.extraInfo != null && !movie.extraInfo.isEmpty()) {
            itemSubtitle2.setVisibility(View.VISIBLE);
            itemSubtitle2.setText(movie.extraInfo);
        } else {
            itemSubtitle2.setVisibility(View.GONE);
        }
        if (movie.isSaved()) {
            itemRibbon.setImageResource(R.drawable.watchribbon_present);
        } else {
            itemRibbon.setImageResource(R.drawable.watchribbon_absent);
        }

        // Listeners are replaced on every bind, so they always capture the movie currently shown.
        movieTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MovieProfileFragment itemFragment = MovieProfileFragment.newInstance(movie.key, movie.title);
                FragmentHelper.replaceFragment(getActivity(), itemFragment, R.id.container, "FRAGMENT_MOVIE");
            }
        });
        itemRibbon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the call. It then takes the call's return value, so it
                // stays true only when that value is true, until WatchlistEvent clears it.
                if (!actionPending) {
                    actionPending = true;
                    actionPending = new MovieActions().toggleMovieWatchlist(ApplicationContext.username, movie, Constants.WATCHLIST, getActivity(), null, false);
                }
            }
        });

        // The poster name is signed with hmacSha512Hex and sent as the "h" parameter of the
        // thumbnail path. The same scheme is used for video thumbnails and the video file.
        String posterUrl = movie.imageCode + ".jpg";
        String hash = AppUtils.hmacSha512Hex(posterUrl);
        String posterFullUrl = "http://app.videoportal.example/pmdb/rrs/profileThumbMovie/" + posterUrl + "?h=" + hash;
        com.squareup.picasso.Picasso.with(getActivity()).load(posterFullUrl).noFade().into(itemImage);
    }

    /**
     * Loads one page of the list for specialType, starting at offset. The scroll listener calls it
     * with growing offsets.
     */
    private void requestVideoList(String specialType, int offset) {
        SpecialVideosRequest specialVideosRequest = new SpecialVideosRequest(specialType, offset, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null) {
                    parseVideoList(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });

        PhotoLoader.getInstance(getActivity()).addToRequestQueue(specialVideosRequest);
    }

    /**
     * Turns one page of the response into Cinema items appended to videoList. On the first page
     * (pageOffset 0) it also chooses selectedVideo and binds the info panel. On every page it
     * reveals the content and refreshes the adapter and title.
     */
    private void parseVideoList(JSONObject response) {
        try {
            // A status of "-1" triggers a back navigation; parsing does not stop here.
            if (response.getString("status").equals("-1")) {
                FragmentHelper.handleBackPress(getActivity());
            }

            JSONArray videosArray = response.getJSONArray("list");
            // The count comes as a string. A non-numeric value throws, and the generic catch below
            // then skips the rest of this method.
            totalCount = Integer.parseInt(response.getString("count"));

            int selectedItem = -1;
            for (int i = 0; i < videosArray.length(); i++) {
                JSONObject videoObject = videosArray.getJSONObject(i);
                Cinema item = new Cinema();
                item.code = videoObject.getString("code");
                item.name = videoObject.getString("name");
                item.description = videoObject.getString("desc");
                item.imageCode = videoObject.getString("imageCode");
                // Counters and the liked flag arrive as strings. Only "1" counts as liked.
                item.viewCount = Long.valueOf(videoObject.getString("viewC"));
                item.likeCount = Integer.valueOf(videoObject.getString("likedC"));
                item.commentCount = Integer.valueOf(videoObject.getString("commentC"));
                item.liked = videoObject.getString("isLiked").equals("1");

                JSONArray moviesArray = videoObject.getJSONArray("movies");
                // An empty movie array leaves item.movies null; bindVideo and the movie-row
                // callers check for null before using it.
                if (moviesArray.length() != 0) {
                    item.movies = new ArrayList<Movie>();
                    for (int j = 0; j < moviesArray.length(); j++) {
                        JSONObject movieObject = moviesArray.getJSONObject(j);
                        Movie movie = new Movie();
                        movie.key = movieObject.getString("code");
                        movie.nameFa = movieObject.getString("nameP");
                        movie.nameEn = movieObject.getString("nameE");
                        movie.title = movie.chooseName(true);
                        movie.year = movieObject.getString("year");
                        movie.imageCode = movieObject.getString("imageCode");
                        movie.duration = movieObject.getString("duration");
                        movie.genres = movieObject.getString("genres");
                        movie.contentRating = movieObject.getString("rate");
                        // iRating is optional and defaults to 0, which bindMovie treats as no
                        // rating. pRating is required.
                        movie.imdbRating = (float) movieObject.optDouble("iRating", 0);
                        movie.pmdbRating = Float.valueOf(movieObject.getString("pRating"));
                        item.movies.add(movie);
                    }
                }

                JSONArray personsArray = videoObject.getJSONArray("persons");
                if (personsArray.length() != 0) {
                    item.persons = new ArrayList<Person>();
                    for (int j = 0; j < personsArray.length(); j++) {
                        JSONObject personObject = personsArray.getJSONObject(j);
                        Person person = new Person();
                        person.key = personObject.getString("code");
                        person.nameFa = personObject.getString("nameP");
                        person.nameEn = personObject.getString("nameE");
                        person.title = person.chooseName(true);
                        person.imageCode = personObject.getString("imageCode");
                        item.persons.add(person);
                    }
                }

                videoList.add(item);
                item.selected = false;

                // Matching only on the first page keeps selectedItem valid as a list index:
                // videoList is empty before that page, so index i in the array equals the position
                // in the list.
                if (pageOffset == 0 && item.code.equals(selectedVideoCode)) {
                    item.selected = true;
                    selectedVideo = videoList.get(i);
                    selectedItem = i;
                }

            }
            if (pageOffset == 0) {
                // With no code match, the first video becomes the selection. A match instead
                // scrolls the list to it.
                if (!videoList.isEmpty() && selectedItem == -1) {
                    selectedVideo = videoList.get(0);
                    videoList.get(0).selected = true;
                } else if (selectedItem != -1) {
                    videoListView.scrollToPosition(selectedItem);
                }

                // The panel is bound only when the selected video has an image code. Otherwise the
                // views keep their previous content.
                if (selectedVideo != null && AppUtils.isNotBlank(selectedVideo.imageCode)) {
                    String posterUrl = selectedVideo.imageCode + ".jpg";
                    String hash = AppUtils.hmacSha512Hex(posterUrl);
                    String posterFullUrl = "http://app.videoportal.example/pmdb/rrs/videoThumbs/" + posterUrl + "?h=" + hash;
                    com.squareup.picasso.Picasso.with(getActivity()).load(posterFullUrl).noFade().into(coverImage);
                    bindVideo(selectedVideo);
                    bindPersons(selectedVideo.persons);

                    List<Movie> movies = selectedVideo.movies;
                    if (movies != null && !movies.isEmpty()) {
                        movieTagLayout.setVisibility(View.VISIBLE);
                        dividerBelowMovie.setVisibility(View.VISIBLE);
                        bindMovie(movies.get(0));
                    } else {
                        movieTagLayout.setVisibility(View.GONE);
                        dividerBelowMovie.setVisibility(View.GONE);
                    }
                }
            }
            // Runs for every page. Later pages only reveal the content, refresh the title with the
            // new total and notify the adapter.
            infoAllLayout.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            updateTitle(selectedVideo, totalCount);
            videoListAdapter.notifyDataSetChanged();
            // Posting with a 1 ms delay lets the scroll reset run after the new content has been
            // laid out, so the info panel opens at the top.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    infoScrollView.scrollTo(0, 0);
                }
            }, 1L);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the orientation that matches the mode. Each branch sets the icon and tag to the
     * same state read by onClick and toggleControls. Exiting also shows the info layout and
     * scrolls it to the top; entering hides it and the system bars.
     */
    private void setFullscreen(boolean isFullscreen) {
        if (!isFullscreen) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_white_48dp);
            fullscreenIcon.setTag("0");
            infoAllLayout.setVisibility(View.VISIBLE);
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_white_48dp);
            fullscreenIcon.setTag("0");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            infoScrollView.scrollTo(0, 0);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_exit_white_48dp);
            fullscreenIcon.setTag("1");
            infoAllLayout.setVisibility(View.GONE);
            fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_exit_white_48dp);
            fullscreenIcon.setTag("1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    /**
     * Copies the persons into a List<MediaBase> for the adapter and builds a new adapter on each
     * call. A null list hides the row; an empty list still shows it.
     */
    private void bindPersons(List<Person> persons) {
        if (persons != null) {
            personsView.setVisibility(View.VISIBLE);
            List<MediaBase> personsList = new ArrayList<MediaBase>();
            for (Person curr : persons) {
                personsList.add(curr);
            }
            personsAdapter = new PersonListAdapter(personsList, null, getActivity());
            personsView.setAdapter(personsAdapter);
        } else {
            personsView.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a player on first use and wires its listeners and the controller. It prepares the
     * player once per build or after an error, then attaches the current surface and sets
     * play-when-ready.
     */
    private void preparePlayer(boolean playWhenReady) {
        if (player == null) {
            player = new VideoPlayer(createRendererBuilder());
            player.addVideoListener(this);
            player.setSubtitleListener(this);
            player.setInfoListener(this);
            // The seek happens before prepare(), so playback starts at the stored position.
            player.seekTo(playbackPosition);
            playerNeedsPrepare = true;
            mediaController.setMediaPlayer(player.getPlayerControl());
            mediaController.setEnabled(true);
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
            refreshControls();
        }
        // The surface is reattached on every call, so a rebuilt player draws into whichever
        // surface currently exists.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReadyFlag(playWhenReady);
    }

    @TargetApi(23)
    private boolean needsStoragePermission(Uri uri) {
        return Util.SDK_INT >= 23 && Util.isLocalFileUri(uri)
                && getActivity().checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any result that is not a grant leaves the page with a toast. The request code is not
     * checked, because only one request is issued.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            preparePlayer(true);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.storage_permission_denied,
                    Toast.LENGTH_LONG).show();
            FragmentHelper.handleBackPress(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps videoList, the adapter, selectedVideo and totalCount across
        // view recreation; onViewCreated's third branch relies on this to rebind without a new
        // request.
        setRetainInstance(true);

        selectedVideoCode = getArguments().getString("SELECTED_VIDEO_CODE");
        specialType = getArguments().getString("SPECIAL_TYPE");
        videoListTitle = getArguments().getString("VIDEO_LIST_TITLE");
        isProfileVideos = getArguments().getBoolean("IS_PROFILE_VIDEOS");
        isFromSingleVideo = getArguments().getBoolean("IS_FROM_SINGLE_VIDEO");
        // IS_MOVIE is written only for profile lists, so it is read only then.
        if (isProfileVideos) {
            isMovie = getArguments().getBoolean("IS_MOVIE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the activity in the context field inherited from BaseFragment.
        context = getActivity();

        // Keeps the display on while this page's view exists.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        container = (ViewGroup) view.findViewById(R.id.container);

        infoAllLayout = (ViewGroup) view.findViewById(R.id.info_all_layout);
        infoScrollView = (ScrollView) view.findViewById(R.id.info_scroll_view);

        dividerBelowMovie = view.findViewById(R.id.divider_below_movie_layout);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        infoPanel = (SlidingUpPanelLayout) view.findViewById(R.id.video_player_info_section);
        expandIcon = (ImageView) view.findViewById(R.id.expand_icon);
        videoListView = (RecyclerView) view.findViewById(R.id.recycler);
        coverImage = (ImageView) view.findViewById(R.id.cover_image);
        playIcon = (ImageView) view.findViewById(R.id.play_icon);
        fullscreenIcon = (ImageView) view.findViewById(R.id.fullscreen_icon);
        videoListLayoutManager = new LinearLayoutManager(getActivity());
        videoListView.setLayoutManager(videoListLayoutManager);
        personsView = (RecyclerView) view.findViewById(R.id.recycler_persons_tag);
        // Horizontal with reverseLayout true, so the first person appears at the end where the
        // layout starts.
        personsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
        personsView.setLayoutManager(personsLayoutManager);

        itemTitle = (TextView) view.findViewById(R.id.item_title);
        itemSubtitle = (TextView) view.findViewById(R.id.item_subtitle);

        itemSubtitle2 = (TextView) view.findViewById(R.id.item_subtitle2);
        imdbRating = (TextView) view.findViewById(R.id.imdb_rating);
        pmdbRating = (TextView) view.findViewById(R.id.pmdb_rating);
        userRating = (TextView) view.findViewById(R.id.user_rating);
        movieRateIcon = (TextView) view.findViewById(R.id.movie_rate_icon);
        itemImage = (ImageView) view.findViewById(R.id.item_image);
        itemRibbon = (ImageView) view.findViewById(R.id.item_ribbon);
        movieTagLayout = (ViewGroup) view.findViewById(R.id.movie_tag_layout);

        likedIcon = (ImageView) view.findViewById(R.id.liked_icon);
        watchedIcon = (ImageView) view.findViewById(R.id.watched_icon);
        shareIcon = (ImageView) view.findViewById(R.id.share_icon);
        commentIcon = (ImageView) view.findViewById(R.id.comment_icon);

        watchedCount = (TextView) view.findViewById(R.id.watched_count);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
        likedCount = (TextView) view.findViewById(R.id.liked_count);
        title = (TextView) view.findViewById(R.id.title);
        description = (TextView) view.findViewById(R.id.description);
        videoListTitleView = (TextView) view.findViewById(R.id.video_list_title);

        likedLayout = (ViewGroup) view.findViewById(R.id.liked_layout);
        viewCountLayout = (ViewGroup) view.findViewById(R.id.view_count_layout);
        commentLayout = (ViewGroup) view.findViewById(R.id.comment_layout);
        shareLayout = (ViewGroup) view.findViewById(R.id.share_layout);

        // Only EXPANDED and COLLAPSED change the arrow. Intermediate states keep the current icon.
        infoPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (ApplicationContext.themeMode == 0) {
                        expandIcon.setImageResource(R.drawable.ic_expand_more_white_48dp);
                    } else {
                        expandIcon.setImageResource(R.drawable.ic_expand_more);
                    }
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    if (ApplicationContext.themeMode == 0) {
                        expandIcon.setImageResource(R.drawable.ic_expand_less_white_48dp);
                    } else {
                        expandIcon.setImageResource(R.drawable.ic_expand_less);
                    }
                }
            }
        });

        // Loading state until a list is shown: content hidden, cover and spinner visible, play
        // icon hidden.
        infoAllLayout.setVisibility(View.INVISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.GONE);

        applyTheme();

        int selectedItem = -1;
        // A list cached in SessionCache takes priority over both retained and fresh data, and no
        // request is sent.
        if (SessionCache.videoPageList != null) {
            infoAllLayout.setVisibility(View.VISIBLE);
            // Forcing profile mode turns off paging, because the cached list is complete.
            isProfileVideos = true;
            videoList = SessionCache.videoPageList;
            videoListAdapter = new VideoListAdapter(videoList, false, getActivity());
            loadingIndicator.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);

            // Clears every old selection and marks the item matching selectedVideoCode. Without a
            // match, selectedVideo keeps its previous value, which is null on first creation.
            for (int i = 0; i < videoList.size(); i++) {
                Cinema currVideo = videoList.get(i);
                currVideo.selected = false;

                if (currVideo.code.equals(selectedVideoCode)) {
                    currVideo.selected = true;
                    selectedVideo = currVideo;
                    selectedItem = i;
                }
            }
            // This branch loads only the cover and title; bindVideo, bindMovie and bindPersons are
            // not called here.
            if (selectedVideo != null && AppUtils.isNotBlank(selectedVideo.imageCode)) {
                String posterUrl = selectedVideo.imageCode + ".jpg";
                String hash = AppUtils.hmacSha512Hex(posterUrl);
                String posterFullUrl = "http://app.videoportal.example/pmdb/rrs/videoThumbs/" + posterUrl + "?h=" + hash;
                com.squareup.picasso.Picasso.with(getActivity()).load(posterFullUrl).noFade().into(coverImage);
            }

            updateTitle(selectedVideo, videoList.size());

        } else if (videoListAdapter == null) {
            videoList = new ArrayList<Cinema>();
            videoListAdapter = new VideoListAdapter(videoList, false, getActivity());

            if (isFromSingleVideo) {
                requestSingleVideo();
            } else if (isProfileVideos) {
                requestProfileVideos();
            } else {
                requestVideoList(specialType, 0);
            }
        } else {
            infoAllLayout.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            if (selectedVideo != null && AppUtils.isNotBlank(selectedVideo.imageCode)) {

                String posterUrl = selectedVideo.imageCode + ".jpg";
                String hash = AppUtils.hmacSha512Hex(posterUrl);
                String posterFullUrl = "http://app.videoportal.example/pmdb/rrs/videoThumbs/" + posterUrl + "?h=" + hash;
                com.squareup.picasso.Picasso.with(getActivity()).load(posterFullUrl).noFade().into(coverImage);
                if (selectedVideo.movies != null && !selectedVideo.movies.isEmpty()) {
                    movieTagLayout.setVisibility(View.VISIBLE);
                    dividerBelowMovie.setVisibility(View.VISIBLE);
                    bindMovie(selectedVideo.movies.get(0));
                } else {
                    movieTagLayout.setVisibility(View.GONE);
                    dividerBelowMovie.setVisibility(View.GONE);
                }
                bindPersons(selectedVideo.persons);
                bindVideo(selectedVideo);
            }

            updateTitle(selectedVideo, totalCount);
        }

        videoListView.setAdapter(videoListAdapter);
        // selectedItem is set only by the cached-list branch; parseVideoList scrolls for fresh
        // lists itself.
        if (selectedItem != -1) {
            videoListView.scrollToPosition(selectedItem);
        }
        // Pages through the list unless paging is off for profile lists.
        videoListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!isProfileVideos) {
                    visibleItemCount = videoListView.getChildCount();
                    lastVisibleItem = videoListLayoutManager.findLastVisibleItemPosition();
                    firstVisibleItem = videoListLayoutManager.findFirstVisibleItemPosition();

                    // Re-arms paging once the item count passes the last recorded value. The first
                    // time, that is any count above the initial 0.
                    if (loadingMore) {
                        if (videoListLayoutManager.getItemCount() > lastLoadedCount) {
                            loadingMore = false;
                            lastLoadedCount = videoListLayoutManager.getItemCount();
                        }
                    }

                    if (!loadingMore) {
                        // Requests the next page while items remain and the visible window is near
                        // the end. For example, 10 items, 4 visible and first visible index 1 give
                        // 10 - 4 = 6, which is at most 1 + 5 = 6, so offset 10 is requested.
                        // loadingMore then blocks further requests until the list grows.
                        if (videoList.size() < totalCount && (videoListLayoutManager.getItemCount() - visibleItemCount) <= (firstVisibleItem + loadThreshold)) {
                            pageOffset = pageOffset + 10;
                            requestVideoList(specialType, pageOffset);
                            loadingMore = true;
                        }
                    }
                }
            }
        });

        rootView = view.findViewById(R.id.root);
        // Consumes every touch on the root: a press toggles the controls and a release is reported
        // as a click.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaController != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        toggleControls();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                }
                return true;
            }
        });
        // Back, escape and menu are left unhandled for the activity. Every other key goes to the
        // controller, which handles seeking.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_MENU ? false : mediaController.dispatchKeyEvent(event);
            }
        });

        shutter = view.findViewById(R.id.shutter);
        aspectRatioLayout = (AspectRatioFrameLayout) view.findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) view.findViewById(R.id.surface_view);
        // The callbacks let an existing player follow the surface as it is created and destroyed.
        surfaceView.getHolder().addCallback(this);
        mediaController = new CustomMediaController(getActivity());
        // Anchoring to the root places the controller over the whole page.
        mediaController.setAnchorView(rootView);
        // Installs the shared cookie store as the process default, unless it is already installed.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        audioCapabilitiesReceiver = new com.google.android.exoplayer.audio.AudioCapabilitiesReceiver(getActivity(), this);
        // Registered once per view creation and unregistered in onDestroy.
        audioCapabilitiesReceiver.register();

        // User, device, app version and quality are captured when the view is created; a later
        // preference change applies only after the view is rebuilt.
        final String username = AppUtils.nonBlankOrEmpty(ApplicationContext.username);
        final String deviceId = AppUtils.nonBlankOrEmpty(com.talnovo.pmdb.util.SessionCache.deviceId);
        final String appVersion = ApplicationContext.appVersion;
        PreferenceStore preferenceStore = new PreferenceStore(getActivity());
        final String quality;
        if (preferenceStore.getBooleanPref("prefVideoQuality") == true) {
            quality = "hd";
        } else {
            quality = "sd";
        }
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to play until a list has produced a selection.
                if (selectedVideo == null)
                    return;
                playIcon.setVisibility(View.GONE);

                loadingIndicator.setVisibility(View.VISIBLE);
                // The file name is signed as "h", and user, device and app version are URI-encoded
                // into the query. The full URL is then passed through PhotoLoader.rewriteUrl
                // before parsing.
                String videoUrl = selectedVideo.code + ".mp4";
                String hash = AppUtils.hmacSha512Hex(videoUrl);
                String videoFullUrl = videoUrl + "?t=v&u=" + Uri.encode(username) + "&d=" + Uri.encode(deviceId) + "&a=" + Uri.encode(appVersion) + "&q=" + quality + "&h=" + hash;
                videoFullUrl = "https://media.videoportal.example/pmdb/frs/video/" + videoFullUrl;
                videoFullUrl = PhotoLoader.rewriteUrl(videoFullUrl);
                Uri videoUri = Uri.parse(videoFullUrl);
                playVideo(videoUri);
                // The hit is sent on each press, independent of whether playback succeeds.
                sendVideoHit();
            }
        });
        fullscreenIcon.setOnClickListener(this);
        // Must run before any click or touch, because those read the tag it sets.
        updateFullscreenState();
        setupClickListeners();
    }

    @Override
    public void applyTheme() {
        ThemeColorizer.applyThemeColors(getActivity(), infoPanel);
        if (videoListAdapter != null) {
            videoListAdapter.notifyDataSetChanged();
        }
        if (personsAdapter != null) {
            personsAdapter.notifyDataSetChanged();
        }
        if (ApplicationContext.themeMode == 0) {
            likedIcon.setImageResource(R.drawable.ic_favorite_white_48dp);
            shareIcon.setImageResource(R.drawable.ic_share_white_48dp);
            watchedIcon.setImageResource(R.drawable.ic_remove_red_eye_white_24dp);
            commentIcon.setImageResource(R.drawable.ic_comment_white_48dp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                expandIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.bg_rounded_circle_white));
            } else {
                expandIcon.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.bg_rounded_circle_white));
            }
            // The arrow is set only for settled panel states, mirroring the slide listener.
            if (infoPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                expandIcon.setImageResource(R.drawable.ic_expand_more_white_48dp);
            } else if (infoPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                expandIcon.setImageResource(R.drawable.ic_expand_less_white_48dp);
            }
        } else {
            likedIcon.setImageResource(R.drawable.ic_like);
            shareIcon.setImageResource(R.drawable.ic_share);
            watchedIcon.setImageResource(R.drawable.ic_remove_red_eye);
            commentIcon.setImageResource(R.drawable.ic_comment);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                expandIcon.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.bg_rounded_circle_gray));
            } else {
                expandIcon.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.bg_rounded_circle_gray));
            }
            if (infoPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                expandIcon.setImageResource(R.drawable.ic_expand_more);
            } else if (infoPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                expandIcon.setImageResource(R.drawable.ic_expand_less);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fullscreen_icon) {
            // Tag "0" enters fullscreen; "1" or a missing tag exits it.
            if (fullscreenIcon.getTag() != null && fullscreenIcon.getTag().toString().equals("0")) {
                setFullscreen(true);
            } else {
                setFullscreen(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation requests from setFullscreen come back here; only the system bar flags are
        // reapplied.
        applySystemUiVisibility();
    }

    @Override
    public void onCues(List<com.google.android.exoplayer.text.Cue> cues) {
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The fullscreen icon follows the controller's visibility on every state change.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            showControls();
        }
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        if (mediaController.isShowing()) {
            fullscreenIcon.setVisibility(View.VISIBLE);
        } else {
            fullscreenIcon.setVisibility(View.GONE);
        }
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                loadingIndicator.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                loadingIndicator.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
                // At the end the player is released and the cover and play icon return, so
                // pressing play builds a new player.
                releasePlayer();
                coverImage.setVisibility(View.VISIBLE);
                fullscreenIcon.setVisibility(View.GONE);
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                loadingIndicator.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                loadingIndicator.setVisibility(View.VISIBLE);
                break;
            // The first ready state hides the cover and play icon, revealing the video.
            case ExoPlayer.STATE_READY:
                text += "ready";
                loadingIndicator.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                break;
            default:
                text += "unknown";
                loadingIndicator.setVisibility(View.VISIBLE);
                break;
        }
        refreshControls();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.video);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The EventBus subscription covers start to stop, so events arriving while the fragment is
        // stopped are not delivered here.
        de.greenrobot.event.EventBus.getDefault().register(this);
        de.greenrobot.event.EventBus.getDefault().post(new VisibilityEvent(false));
        // Above API 23 the player is released in onStop and rebuilt here. releasedOnStop ensures
        // only a released player is rebuilt.
        if (Util.SDK_INT > 23 && releasedOnStop) {
            releasedOnStop = false;
            preparePlayer(true);
        }
    }

    @Override
    public void onStop() {
        // Posts VisibilityEvent(true) after unregistering, mirroring the false posted in onStart.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
        if (Util.SDK_INT > 23) {
            hidePlayer();
        }
        de.greenrobot.event.EventBus.getDefault().post(new VisibilityEvent(true));
    }

    @Override
    public void onPause() {
        super.onPause();
        // At API 23 and below, pause is where the player is released, paired with onResume.
        if (Util.SDK_INT <= 23) {
            hidePlayer();
        }
    }

    // Fragment lifecycle

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds a player that onPause released, only at API 23 and below.
        if (Util.SDK_INT <= 23 && releasedOnStop) {
            releasedOnStop = false;
            preparePlayer(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onViewCreated, then frees any remaining player.
        audioCapabilitiesReceiver.unregister();
        releasePlayer();
    }

    @Override
    public void onAudioCapabilitiesChanged(com.google.android.exoplayer.audio.AudioCapabilities capabilities) {
        // Rebuilds an existing player so it picks up the new audio capabilities. The
        // play-when-ready and backgrounded flags are read first, because releasing clears the
        // player.
        if (player == null) {
            return;
        }

        boolean backgrounded = player.isBackgrounded();
        boolean resumeCurrentlyPlaying = player.getPlayWhenReady();

        // Release and recreate the player.
        releasePlayer();
        preparePlayer(resumeCurrentlyPlaying);
        player.setBackgrounded(backgrounded);
    }

    @Override
    public void onError(Exception e) {
        String errorString = null;
        if (e instanceof com.google.android.exoplayer.drm.UnsupportedDrmException) {
            com.google.android.exoplayer.drm.UnsupportedDrmException drmError = (com.google.android.exoplayer.drm.UnsupportedDrmException) e;
            // Below API 18 the not-supported message is used; otherwise a reason of 1 selects the
            // unsupported-scheme message, and any other reason the unknown message.
            errorString = getString(Util.SDK_INT < 18 ? R.string.error_drm_not_supported :
                    drmError.reason == 1 ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
        } else if (e instanceof ExoPlaybackException && e.getCause() instanceof com.google.android.exoplayer.MediaCodecTrackRenderer.DecoderInitializationException) {
            com.google.android.exoplayer.MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException = (com.google.android.exoplayer.MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
            // With no decoder name, the message depends on the cause: a failed decoder query, a
            // missing secure decoder, or no decoder for the MIME type.
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof com.google.android.exoplayer.MediaCodecUtil.DecoderQueryException) {
                    errorString = getString(R.string.error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                } else {
                    errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                }
            } else {
                errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
            }
        }
        if (errorString != null) {
            Toast.makeText(getActivity().getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
        }
        // The next preparePlayer call runs prepare() again on the same player.
        playerNeedsPrepare = true;
        refreshControls();
        showControls();
    }

    /**
     * MediaController that adds fast-forward and rewind media keys. It keeps its own reference to
     * the player control for that.
     */
    private static final class CustomMediaController extends MediaController {

        private MediaPlayerControl player;

        public CustomMediaController(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // Fast-forward jumps 15 seconds, for example from 60000 ms to 75000 ms. Both key
            // actions are consumed, but only the press seeks.
            if (player.canSeekForward() && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    player.seekTo(player.getCurrentPosition() + 15000); // milliseconds
                    show();
                }
                return true;
            } else if (player.canSeekBackward() && keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Rewind jumps back 5 seconds, for example from 60000 ms to 55000 ms.
                    player.seekTo(player.getCurrentPosition() - 5000); // milliseconds
                    show();
                }
                return true;
            }

            return super.dispatchKeyEvent(event);
        }

        @Override
        public void setMediaPlayer(MediaPlayerControl player) {
            super.setMediaPlayer(player);
            this.player = player;
        }

    }

    // SurfaceHolder.Callback

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface is handed to a player that already exists; preparePlayer covers players
        // built later.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The player stops drawing before the surface goes away.
        if (player != null) {
            player.clearSurface();
        }
    }

    /**
     * Wires comment, like and share. Comment and like do nothing until a video is selected.
     */
    private void setupClickListeners() {
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedVideo != null) {
                        // Passes the selected code, the title as displayed, and the same type
                        // value 3 that submitLike uses.
                        CommentsFragment itemFragment = CommentsFragment.newInstance(selectedVideo.code, title.getText().toString(), 3);
                        FragmentHelper.replaceFragment(getActivity(), itemFragment, R.id.container, "FRAGMENT_COMMENT");
                    }
                }
            });
        likedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!actionPending && selectedVideo != null) {
                    actionPending = true;
                    // Same pending pattern as the watchlist ribbon: the call's return value
                    // decides whether the flag stays set until EnabledEvent clears it.
                    actionPending = new MovieActions().submitLike(3, ApplicationContext.username, selectedVideo.code, !selectedVideo.liked, getActivity(), null);
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share text is the title, the description on a new line if present, then a fixed
                // line and a link, sent as plain text through the system chooser.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                String shareText = "";
                if (AppUtils.isNotBlank(title.getText().toString())) {
                    shareText = shareText + title.getText().toString();
                }
                if (AppUtils.isNotBlank(description.getText().toString())) {
                    shareText = shareText + '\n';
                    shareText = shareText + description.getText().toString();
                }
                shareText = shareText + '\n';

                shareText = shareText + "این ویدیوی جذاب را در اپلیکیشن فیلمستان ببین.";
                shareText = shareText + '\n';
                shareText = shareText + "http://videoportal.example/";
                share.putExtra(Intent.EXTRA_TEXT, shareText);
                share.setType("text/plain");
                startActivity(share);
            }
        });
    }

    /**
     * Lets another component leave fullscreen through the event bus.
     */
    public void onEvent(final ExitFullscreenEvent event) {
        setFullscreen(false);
    }

    /**
     * Switches to the video at the event's position. It stops current playback, rebinds the panel,
     * collapses it, updates the title, then clicks play to start the new video at once.
     */
    public void onEvent(final CountEvent event) {
        releasePlayer();
        selectedVideo = videoList.get(event.position);
        // Without an image code the panel is not rebound, but the title update and playback still
        // happen.
        if (selectedVideo != null && AppUtils.isNotBlank(selectedVideo.imageCode)) {
            String posterUrl = selectedVideo.imageCode + ".jpg";
            String hash = AppUtils.hmacSha512Hex(posterUrl);
            String posterFullUrl = "http://app.videoportal.example/pmdb/rrs/videoThumbs/" + posterUrl + "?h=" + hash;
            com.squareup.picasso.Picasso.with(getActivity()).load(posterFullUrl).noFade().into(coverImage);
            coverImage.setVisibility(View.VISIBLE);
            bindVideo(selectedVideo);
            bindPersons(selectedVideo.persons);
            List<Movie> movies = selectedVideo.movies;
            if (movies != null && !movies.isEmpty()) {
                movieTagLayout.setVisibility(View.VISIBLE);
                dividerBelowMovie.setVisibility(View.VISIBLE);
                bindMovie(movies.get(0));
            } else {
                movieTagLayout.setVisibility(View.GONE);
                dividerBelowMovie.setVisibility(View.GONE);
            }
            infoPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        updateTitle(selectedVideo, totalCount);
        playIcon.callOnClick();
    }

    /**
     * Applies the like result to the selected video's count and icon. For example, 4 likes become
     * 5 on a like, and 1 becomes 0, which hides the counter. actionPending is cleared even when no
     * video is selected.
     */
    public void onEvent(final EnabledEvent event) {
        if (selectedVideo != null) {
            if (event.liked) {
                selectedVideo.likeCount++;
                selectedVideo.liked = true;
                likedIcon.setImageResource(R.drawable.favorite_red);
            } else {
                selectedVideo.likeCount--;
                selectedVideo.liked = false;
                if (ApplicationContext.themeMode == 0) {
                    likedIcon.setImageResource(R.drawable.ic_favorite_white_48dp);
                } else {
                    likedIcon.setImageResource(R.drawable.ic_like);
                }
            }
            if (selectedVideo.likeCount == 0) {
                likedCount.setVisibility(View.INVISIBLE);
            } else {
                likedCount.setText(String.valueOf(selectedVideo.likeCount));
                likedCount.setVisibility(View.VISIBLE);
            }
        }
        actionPending = false;
    }

    /**
     * Re-reads isSaved from the bound movie to redraw the ribbon, then allows the next action.
     */
    public void onEvent(final WatchlistEvent event) {
        if (selectedMovie != null) {
            if (selectedMovie.isSaved()) {
                itemRibbon.setImageResource(R.drawable.watchribbon_present);
            } else {
                itemRibbon.setImageResource(R.drawable.watchribbon_absent);
            }
        }
        actionPending = false;
    }

    public void onEvent(final IgnoredEvent event) {
    }
}
