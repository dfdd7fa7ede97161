/*
 * Shows one banner page for a Cinema entry. The page has a video thumbnail built from the entry's
 * imageCode. When the entry has at least one movie, it also shows the first movie's poster, a
 * fallback title and a watchlist ribbon. The caller must call the setters before the view is
 * created, because onViewCreated reads the fields directly and nothing is restored from arguments.
 * Each image URL carries a token from AppUtils.hmacSha512Hex over the file name and is loaded by
 * Picasso. Tapping the video thumbnail opens VideoFragment, tapping the poster opens
 * MovieProfileFragment, and tapping the ribbon posts an event and toggles the watchlist through
 * MovieActions.
 */
package com.talnovo.pmdb.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.WatchlistRibbonClickEvent;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;

import java.util.List;

public class BannerItemFragment extends Fragment {
    /**
     * The entry being shown. It is null on any instance whose setItem was never called, for
     * example one rebuilt by the framework with the no-argument constructor, and that case
     * restarts the activity below.
     */
    private Cinema item;
    private List<Cinema> items;
    /**
     * listCode and listName are handed unchanged to VideoFragment.newInstance when the video
     * thumbnail is tapped.
     */
    private String listCode;
    private String listName;
    private int position;

    private ImageView itemImage;
    private ImageView ribbonImage;
    private ImageView videoImage;
    private TextView titleView;
    private TextView subtitleView;
    private ViewGroup thumbContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_banner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up once here, and the click listeners below close over these
        // fields.
        thumbContainer = (ViewGroup) view.findViewById(R.id.layout_movie_thumb);
        itemImage = (ImageView) view.findViewById(R.id.item_image);
        ribbonImage = (ImageView) view.findViewById(R.id.item_ribbon);
        videoImage = (ImageView) view.findViewById(R.id.item_video_image);
        titleView = (TextView) view.findViewById(R.id.item_title);
        subtitleView = (TextView) view.findViewById(R.id.item_subtitle);

        // item comes only from setItem and is not stored in arguments. When it is null, the activity
        // is finished and its intent is passed to startActivity() instead of binding views.
        if (item == null) {
            if (getActivity() != null) {
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                // finish() runs before startActivity(), so the current activity is replaced by a
                // fresh one started from the same intent rather than left on the back stack.
                startActivity(intent);
            }
        } else {
            Movie m = null;
            // Only the first movie of the entry is used. A null or empty movie list leaves m null.
            if (item.movies != null && !item.movies.isEmpty()) {
                m = item.movies.get(0);
            }
            if (m == null) {
                // With no movie the whole poster area is hidden, and the guard further down also
                // skips the poster and ribbon listeners.
                thumbContainer.setVisibility(View.GONE);
            } else {
                ribbonImage.setTag(m.key);
                // The ribbon drawable reflects isSaved() at bind time. The ribbon click handler
                // switches it only after a successful toggle.
                if (m.isSaved()) {
                    ribbonImage.setImageResource(R.drawable.watchribbon_present);
                } else {
                    ribbonImage.setImageResource(R.drawable.watchribbon_absent);
                }

                // Example: imageCode "abc" gives "abc.jpg", and that full name is hashed into h.
                String imageName = m.imageCode + ".jpg";
                String token = AppUtils.hmacSha512Hex(imageName);
                String imageUrl = "http://app.movie-portal.example/pmdb/rrs/profileThumbMovie/" + imageName + "?h=" + token;

                // noFade() shows the loaded image at once, without Picasso's fade-in.
                com.squareup.picasso.Picasso.with(getActivity()).load(imageUrl).noFade().into(itemImage);
            }

            // The entry name wins unless it is null or blank after trimming; for example a name of
            // "  " falls back to the movie title. The typeface is applied only on that fallback
            // path. With neither a name nor a movie, the title view keeps its layout text.
            if (item.name != null && !item.name.trim().isEmpty()) {
                titleView.setText(item.name);
            } else {
                if (m != null) {
                    titleView.setText(m.title);
                    AppUtils.applyTypeface(titleView);
                }
            }

            // The video thumbnail file name comes from item.imageCode, not from listCode.
            String imageName = item.imageCode + ".jpg";
            String token = AppUtils.hmacSha512Hex(imageName);
            String imageUrl = "http://app.movie-portal.example/pmdb/rrs/videoThumbs/" + imageName + "?h=" + token;
            com.squareup.picasso.Picasso.with(getActivity()).load(imageUrl).noFade().into(videoImage);

            // The subtitle is hidden on every bound banner.
            subtitleView.setVisibility(View.GONE);

            videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below API 16 (Jelly Bean) the video page is not opened, and a short toast is
                    // shown instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        Toast.makeText(getActivity(), R.string.not_possible_in_your_android_version, Toast.LENGTH_SHORT).show();
                    } else {
                        // SessionCache.videoPageList is cleared before VideoFragment is opened.
                        SessionCache.videoPageList = null;
                        // item.code is passed together with the list code and name, so the video
                        // page opens on this entry within its list.
                        VideoFragment videoFragment = VideoFragment.newInstance(listCode, item.code, listName);
                        FragmentHelper.replaceFragment(getActivity(), videoFragment, R.id.container, "FRAGMENT_VIDEO");
                    }
                }
            });

            if (m != null) {
                // A final copy is needed because m is reassigned above and the anonymous listeners
                // may only capture a final local.
                final Movie selectedMovie = m;
                itemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MovieProfileFragment movieFragment = MovieProfileFragment.newInstance(selectedMovie.key, selectedMovie.title);
                        FragmentHelper.replaceFragment(getActivity(), movieFragment, R.id.container, "FRAGMENT_MOVIE");
                    }
                });

                ribbonImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event is posted before the toggle, so listeners hear of every tap
                        // whether or not the toggle succeeds.
                        de.greenrobot.event.EventBus.getDefault().post(new WatchlistRibbonClickEvent());
                        MovieActions actions = new MovieActions();
                        // The ribbon changes only when toggleMovieWatchlist returns true. The
                        // drawable is chosen from isSaved() read after the call: a movie reported
                        // as not saved gets the present ribbon, and a saved one gets the absent
                        // ribbon.
                        if (actions.toggleMovieWatchlist(ApplicationContext.username, selectedMovie, Constants.WATCHLIST, getActivity(), null, false)) {
                            if (!selectedMovie.isSaved()) {
                                ribbonImage.setImageResource(R.drawable.watchribbon_present);
                            } else {
                                ribbonImage.setImageResource(R.drawable.watchribbon_absent);
                            }
                        }

                    }
                });

            }
        }
    }

    /**
     * The setters must run before onViewCreated. listCode and listName are read only when the
     * video thumbnail is tapped.
     */
    public void setItem(Cinema item) {
        this.item = item;
    }

    public void setItems(List<Cinema> items) {
        this.items = items;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListCode(String listCode) {
        this.listCode = listCode;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }
}
