/*
 * Loads one movie's detail by its code, parses the response into list items and an optional image
 * slider, and shows them in a RecyclerView under a banner ViewPager. loadMovie queues the request.
 * Its success listener fills items, builds the pager through setupPager and reveals the list,
 * while its error listener clears adapter so the next view creation fetches again. The banner
 * slides up with the list through a scroll listener. Its pages advance on a timer that onStart,
 * onStop and drags on the pager start and stop. The instance is retained, so a recreated view
 * reattaches the data already held.
 */
package com.talnovo.pmdb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.adapter.DetailAdapter;
import com.talnovo.pmdb.adapter.MoviePagerAdapter;
import com.talnovo.pmdb.model.AutoScrollSection;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.MovieRow;
import com.talnovo.pmdb.model.SearchFilter;
import com.talnovo.pmdb.model.SliderItem;
import com.talnovo.pmdb.network.MovieRequest;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.parser.MovieDetailParser;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MovieProfileFragment extends BaseFragment {
    private String movieName;
    private String movieCode;
    private SearchFilter searchFilter;
    private ViewPager pager;
    private ViewGroup pagerContainer;
    private AVLoadingIndicatorView loadingIndicator;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View allRoundedButton;
    private Context activity;
    private MoviePagerAdapter pagerAdapter;
    private AutoScrollSection slider;
    private int scrollY = 0;
    private int bannerHeight;
    private List<BaseItem> items;
    private boolean pausedByDrag = false;

    /**
     * The code and name go into the arguments under CODE and NAME, the keys onCreate reads back.
     */
    public static MovieProfileFragment newInstance(String code, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("CODE", code);
        bundle.putString("NAME", name);

        MovieProfileFragment myFragment = new MovieProfileFragment();
        myFragment.setArguments(bundle);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeping the instance across configuration changes keeps adapter, items, slider and
        // pagerAdapter alive, which is what lets onViewCreated skip the request for a recreated
        // view.
        setRetainInstance(true);

        movieCode = getArguments().getString("CODE");
        movieName = getArguments().getString("NAME");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = getActivity();

        // bannerHeight caps how far the scroll listener moves the banner; loadMovie sets it to 0
        // when the response has no slider.
        bannerHeight = activity.getResources().getDimensionPixelSize(R.dimen.profile_banner_height);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerContainer = (ViewGroup) view.findViewById(R.id.pager_container);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);
        allRoundedButton = view.findViewById(R.id.all_rounded);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // List and banner start hidden behind the loading indicator; the fetch path reveals them
        // in its success listener, the reuse path right below.
        recyclerView.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        // The adapter is null only before the first load and after a failed one. Later views
        // reattach the existing adapter, items and pager adapter and do not fetch again.
        if (adapter == null) {
            items = new ArrayList<>();
            adapter = new DetailAdapter(items, movieCode, movieName, activity);

            loadMovie();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);

            // pagerAdapter is null when the earlier response had no slider section, and then the
            // banner stays hidden.
            if (pagerAdapter != null) {
                pager.setAdapter(pagerAdapter);
                pagerContainer.setVisibility(View.VISIBLE);

                // slider is set only when the response had at least one slider section.
                if (slider != null) {
                    // A recreated view has a new button, so its click listener must be set again
                    // here; setupPager only set it on the button that existed when the response
                    // arrived.
                    allRoundedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GalleryFragment fragment = GalleryFragment.newInstance(movieCode, movieName, true,
                                    slider.imageCount, slider.videoCount, 1);
                            fragment.setMediaItems(slider.videos);

                            FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) activity, fragment,
                                    R.id.container, "FRAGMENT_GALLERY");
                        }
                    });
                }
            }
        }

        recyclerView.setAdapter(adapter);

        // Moves the banner up together with the list until it is fully hidden
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollY accumulates every dy, so it tracks the list's total vertical offset.
                // With bannerHeight 300 and scrollY 120 the banner sits at Y -120; at scrollY 450
                // it stays clamped at -300.
                scrollY += dy;

                if (scrollY < bannerHeight) {
                    pagerContainer.setY(-scrollY);
                } else {
                    pagerContainer.setY(-bannerHeight);
                }
            }
        });
    }

    /**
     * Sends the detail request through the shared PhotoLoader queue. Both listeners run after the
     * request completes, possibly once the view or activity is gone.
     */
    private void loadMovie() {
        MovieRequest movieRequest = new MovieRequest(movieCode, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Nothing is touched when getActivity() is null, because the parser and the toast both take
                // it.
                if (getActivity() == null) {
                    return;
                }

                MovieDetailParser parser = new MovieDetailParser();
                // A null result from parseDetail is treated as no movie for this code, so the user
                // is told and the screen is popped.
                SliderItem sliderItem = parser.parseDetail(getActivity(), response);

                if (sliderItem == null) {
                    Toast.makeText(getActivity(), R.string.no_movie_with_this_code,
                            Toast.LENGTH_SHORT).show();

                    FragmentHelper.handleBackPress(getActivity());
                    return;
                }

                if (sliderItem.items != null) {
                    // items is the same list the adapter was created with, so adding to it and
                    // notifying below is how the rows appear.
                    items.addAll(sliderItem.items);
                }

                if (sliderItem.slider != null && !sliderItem.slider.sections.isEmpty()) {
                    slider = sliderItem.slider;

                    setupPager();

                    pagerContainer.setVisibility(View.VISIBLE);
                } else {
                    pagerContainer.setVisibility(View.GONE);
                    // With bannerHeight 0 the scroll listener keeps the hidden container at Y 0
                    // for any non-negative scroll.
                    bannerHeight = 0;
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Only the first MovieRow is used. The loop stops there even if that row has no
                // movie. nameFa wins over nameEn when it is not blank.
                if (SessionCache.trackingEnabled && sliderItem.items != null) {
                    for (BaseItem baseItem : sliderItem.items) {
                        if (baseItem instanceof MovieRow) {
                            Movie movie = ((MovieRow) baseItem).movie;

                            if (movie != null) {
                                String slug = AppUtils.isNotBlank(movie.nameFa) ? movie.nameFa :
                                        movie.nameEn;
                                // The tracking path is the movie code followed by the chosen name,
                                // both as given, with no encoding applied here.
                                loadTrackingUrl("http://movies.example/movie/" + movieCode + "/" + slug);
                            }

                            break;
                        }
                    }
                }

                // This runs only on a successful response. On error the listener below hides the
                // loading indicator.
                recyclerView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                loadingIndicator.setVisibility(View.GONE);
                // Clearing adapter makes the next onViewCreated build a new items list and retry.
                // In this view the list stays GONE, and only the snackbar remains, shown when the
                // view still exists.
                adapter = null;
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });

        PhotoLoader.getInstance(getActivity()).addToRequestQueue(movieRequest);
    }

    /**
     * The slider's section list is reversed in place and the pager starts on its last page, so the
     * response's first section shows first and auto scroll moves toward index 0. With sections A,
     * B, C the pager holds C, B, A, opens on A at index 2, then shows B and C, and wraps back to
     * A. Calling this twice on one slider would undo the reversal.
     */
    private void setupPager() {
        Collections.reverse(slider.sections);
        pagerAdapter = new MoviePagerAdapter(getChildFragmentManager(), slider.sections, movieCode, movieName, true);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pagerAdapter.getCount() - 1);

        // startAutoScroll needs pagerAdapter set, so it must come after the adapter is built; a
        // later onStart call does nothing while this timer exists.
        startAutoScroll();

        // Pauses auto scrolling while the user drags the pager
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag stops the timer. The next state change restarts it only if this drag was
                // what stopped it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    pausedByDrag = true;

                    stopAutoScroll();
                } else if (pausedByDrag) {
                    pausedByDrag = false;

                    startAutoScroll();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // The gallery opens with the section imageCount, videoCount and videos of the loaded slider.
        allRoundedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFragment fragment = GalleryFragment.newInstance(movieCode, movieName, true,
                        slider.imageCount, slider.videoCount, 1);
                fragment.setMediaItems(slider.videos);

                FragmentHelper.replaceFragment((android.support.v4.app.FragmentActivity) activity, fragment, R.id.container,
                        "FRAGMENT_GALLERY");
            }
        });
    }

    /**
     * Setting timer to null after cancel matters because a cancelled TimerTask cannot be scheduled
     * again, and startAutoScroll only makes a new one when the field is null.
     */
    private void stopAutoScroll() {
        if (slider == null || slider.timer == null) {
            return;
        }

        slider.timer.cancel();
        slider.timer = null;
    }

    /**
     * Creates a TimerTask, stores it in slider.timer and runs it on a new Timer. The task runs on
     * the Timer's thread, so it posts the page change to the UI thread, and this cast requires the
     * host activity to be a MainActivity. The null checks make it a no-op before a slider exists
     * and while a task is already scheduled.
     */
    private void startAutoScroll() {
        if (slider == null || slider.timer != null || pagerAdapter == null) {
            return;
        }

        slider.timer = new TimerTask() {
            @Override
            public void run() {
                if (activity != null) {
                    ((MainActivity) activity).runOnUiThread(new Runnable() {
                        public void run() {
                            int nextSlide = pager.getCurrentItem();

                            // Pages run backwards; wrap from the first page to the last one
                            if (nextSlide <= 0) {
                                // The wrap jumps without animation, so the pager does not visibly
                                // run back through every page.
                                nextSlide = pagerAdapter.getCount() - 1;

                                pager.setCurrentItem(nextSlide, false);
                            } else {
                                pager.setCurrentItem(--nextSlide, true);
                            }
                        }
                    });
                }
            }
        };
        Timer timer = new Timer();
        // intervalMillis serves as both the first delay and the period, and it must be positive
        // because Timer rejects a period of zero or less.
        timer.scheduleAtFixedRate(slider.timer, slider.intervalMillis, slider.intervalMillis);
    }

    public void setSearchFilter(SearchFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    /**
     * Called from RatingFragment after a rating is accepted. It writes the new values into the
     * movie of the first MovieRow and refreshes the list; if that row has no movie, nothing
     * changes.
     */
    public void updateRating(Integer userRating, Float pmdbRating, Integer pmdbRatingCount) {
        for (BaseItem baseItem : items) {
            if (baseItem instanceof MovieRow) {
                Movie movie = ((MovieRow) baseItem).movie;
                if (movie == null)
                    break;

                movie.userRating = userRating;
                movie.pmdbRating = pmdbRating;
                movie.pmdbVoteCount = pmdbRatingCount;

                adapter.notifyDataSetChanged();

                break;
            }
        }
    }

    @Override
    public String getTitle() {
        return movieName;
    }

    @Override
    public void onStart() {
        super.onStart();

        // After a stop, slider.timer is null, so this restarts scrolling; before the response
        // arrives slider is null and nothing happens.
        startAutoScroll();
    }

    @Override
    public void onStop() {
        // The timer is cancelled before super.onStop(), so no step runs after this point.
        stopAutoScroll();

        super.onStop();
    }

    public SearchFilter getSearchFilter() {
        return searchFilter;
    }
}
