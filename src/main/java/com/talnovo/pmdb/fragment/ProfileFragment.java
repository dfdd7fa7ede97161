/*
 * Loads one person's profile from the network and shows it as a list, with an optional media
 * banner that slides away as the list scrolls and advances by itself. onCreate reads the person
 * code and name and keeps the instance across activity rebuilds. onViewCreated either starts
 * loadProfile or, when the inherited adapter already exists, reattaches the kept list, banner and
 * slider. The response fills items, builds the banner through setupBanner when the slider has
 * sections, and reveals the list. startAutoScroll and stopAutoScroll share slider.timer as the
 * sign of a running task and are driven by onStart, onStop and user drags on the banner.
 */
package com.talnovo.pmdb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.adapter.MoviePagerAdapter;
import com.talnovo.pmdb.adapter.ProfileAdapter;
import com.talnovo.pmdb.model.AutoScrollSection;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.PersonItem;
import com.talnovo.pmdb.model.SearchFilter;
import com.talnovo.pmdb.model.SliderItem;
import com.talnovo.pmdb.network.PersonRequest;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.parser.PersonDetailParser;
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

public class ProfileFragment extends BaseFragment {
    private String personCode, personName;

    private MoviePagerAdapter bannerAdapter;
    private ViewPager pager;
    private ViewGroup pagerContainer;
    private View allRounded;

    private Context activity;

    /**
     * Pixel distance the banner can slide up; set to 0 when the person has no banner, so list
     * scrolling then leaves the banner container in place.
     */
    private int bannerHeight;

    private RecyclerView recycler;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Running total of vertical list scroll in pixels, summed from each onScrolled delta.
     */
    private int scrollY;

    private AVLoadingIndicatorView loadingIndicator;

    /**
     * True from the start of a user drag on the banner until the next scroll state, so only the
     * end of a drag restarts auto scrolling.
     */
    private boolean userScrolling = false;

    /**
     * Rows shown by the adapter; the response handler appends into this same list before it
     * notifies the adapter.
     */
    private List<BaseItem> items;

    /**
     * Banner data from the response, which also holds the auto scroll task and its interval; null
     * when the person has no banner sections.
     */
    private AutoScrollSection slider;

    /**
     * Only stored and returned here.
     */
    private SearchFilter searchFilter;

    public static ProfileFragment newInstance(String personCode, String personName) {
        Bundle args = new Bundle();
        args.putString("CODE", personCode);
        args.putString("NAME", personName);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps fields such as the adapter, items and slider when the activity is rebuilt, which
        // the reuse check in onViewCreated depends on.
        setRetainInstance(true);

        personCode = getArguments().getString("CODE");
        personName = getArguments().getString("NAME");
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept as a field because the timer task and the click listeners use it after this method
        // returns.
        activity = getActivity();

        bannerHeight = activity.getResources().getDimensionPixelSize(R.dimen.profile_banner_height);

        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerContainer = (ViewGroup) view.findViewById(R.id.pager_container);

        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicatorView);

        allRounded = view.findViewById(R.id.all_rounded);

        recycler = (RecyclerView) view.findViewById(R.id.recycler);

        layoutManager = new LinearLayoutManager(activity);
        recycler.setLayoutManager(layoutManager);

        // The list and banner stay hidden behind the loading indicator until data arrives or is
        // found reusable.
        recycler.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        // An existing adapter means this instance already loaded the profile, so the new view
        // reuses items, bannerAdapter and slider instead of requesting again.
        if (adapter == null) {
            items = new ArrayList<>();
            adapter = new ProfileAdapter(items, personCode, personName, activity);
            loadProfile();
        } else {
            recycler.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);

            // The banner is restored only when an earlier response built one; a profile without
            // banner sections leaves the container hidden.
            if (bannerAdapter != null) {
                pager.setAdapter(bannerAdapter);
                pagerContainer.setVisibility(View.VISIBLE);

                // Sets the gallery link again, since the newly inflated allRounded view has no
                // listener yet.
                if (slider != null) {
                    allRounded.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the gallery with the slider's image and video counts and
                            // passes its video items before the gallery replaces this fragment in
                            // R.id.container.
                            final GalleryFragment fragment = GalleryFragment.newInstance(personCode, personName, false, slider.imageCount, slider.videoCount, 1);
                            fragment.setMediaItems(slider.videos);
                            FragmentHelper.replaceFragment((FragmentActivity) activity, fragment, R.id.container, "FRAGMENT_GALLERY");
                        }
                    });
                }
            }
        }

        recycler.setAdapter(adapter);

        // Slides the banner up together with the list
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollY += dy;

                // Clamps the banner offset to its height: with bannerHeight 300, scrollY 120 moves
                // the container to -120, and scrollY 450 holds it at -300.
                if (scrollY < bannerHeight)
                    pagerContainer.setY(-scrollY);
                else
                    pagerContainer.setY(-bannerHeight);
            }
        });
    }

    /**
     * Sends a PersonRequest for personCode through PhotoLoader's request queue; the two listeners
     * below handle the result.
     */
    private void loadProfile() {
        PersonRequest request = new PersonRequest(personCode, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null getActivity() means the response came after the fragment lost its context; the
                // response is then dropped.
                if (getActivity() != null) {
                    // A null result means the response describes no person, which the branch below
                    // turns into a toast and a back navigation.
                    SliderItem item = new PersonDetailParser().parseDetail(getActivity(), response);

                    if (item == null) {
                        Toast.makeText(getActivity(), R.string.no_person_with_this_code, Toast.LENGTH_SHORT).show();
                        FragmentHelper.handleBackPress(getActivity());
                    } else {
                        // items is the list the adapter was built with, so adding here and
                        // notifying below updates the shown rows.
                        if (item.items != null)
                            items.addAll(item.items);

                        // A slider with no sections counts as no banner.
                        if (item.slider != null && !item.slider.sections.isEmpty()) {
                            slider = item.slider;

                            setupBanner();

                            pagerContainer.setVisibility(View.VISIBLE);
                        } else {
                            pagerContainer.setVisibility(View.GONE);
                            // Zero here keeps the container at offset 0 in the scroll listener.
                            bannerHeight = 0;
                        }

                        if (adapter != null)
                            adapter.notifyDataSetChanged();

                        // Only the first PersonItem is used, and the loop breaks after it even
                        // when its person is null; the English name goes into the tracking path,
                        // or the title when that name is blank.
                        if (SessionCache.trackingEnabled && item.items != null)
                            for (BaseItem baseItem : item.items)
                                if (baseItem instanceof PersonItem) {
                                    Person person = ((PersonItem) baseItem).person;

                                    if (person != null) {
                                        String name = person.nameEn;

                                        if (!AppUtils.isNotBlank(person.nameEn))
                                            name = person.title;

                                        loadTrackingUrl("http://movies.example/actor/" + personCode + "/" + name);
                                    }

                                    break;
                                }

                        recycler.setVisibility(View.VISIBLE);
                        loadingIndicator.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list stays hidden, the loading indicator is hidden and a view made again
                // later loads the profile again.
                Log.d("Error:", error.toString());
                // Clearing adapter makes the next onViewCreated treat the profile as not loaded.
                loadingIndicator.setVisibility(View.GONE);
                adapter = null;
                // getView() is null once the view is gone, and the snackbar is then skipped.
                if (getView() != null)
                    AppUtils.showRedSnackbar(getView(), R.string.error_please_try_again);
            }
        });

        PhotoLoader.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Builds the banner pager and its gallery link from slider. After the in-place reverse the
     * pager starts on its last page and auto scrolling moves toward page 0, so pages still appear
     * in the slider's own order: sections A, B, C become C, B, A, and display runs A, B, C.
     */
    private void setupBanner() {
        // Reverses slider.sections in place, not a copy, so slider keeps the reversed order.
        Collections.reverse(slider.sections);
        bannerAdapter = new MoviePagerAdapter(getChildFragmentManager(), slider.sections, personCode, personName, false);
        pager.setAdapter(bannerAdapter);
        pager.setCurrentItem(bannerAdapter.getCount() - 1);

        startAutoScroll();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag stops the timer, and the next state after it, settling or idle, schedules
                // a new task, so the banner waits a full interval after the user lets go.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                    stopAutoScroll();
                } else if (userScrolling) {
                    userScrolling = false;
                    startAutoScroll();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        allRounded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final GalleryFragment fragment = GalleryFragment.newInstance(personCode, personName, false, slider.imageCount, slider.videoCount, 1);
                fragment.setMediaItems(slider.videos);
                FragmentHelper.replaceFragment((FragmentActivity) activity, fragment, R.id.container, "FRAGMENT_GALLERY");
            }
        });
    }

    /**
     * TimerTask.cancel stops this task from running again; clearing the field lets startAutoScroll
     * schedule a new one, since a cancelled task cannot be scheduled again.
     */
    private void stopAutoScroll() {
        if (slider != null && slider.timer != null) {
            slider.timer.cancel();
            slider.timer = null;
        }
    }

    private void startAutoScroll() {
        // A non-null slider.timer means a task is already scheduled, so repeated calls from
        // onStart and the drag listener do not stack tasks; a built banner is also required.
        if (slider != null && slider.timer == null && bannerAdapter != null) {
            slider.timer = new TimerTask() {
                public void run() {
                    // The task runs on the Timer's own thread, so the pager change is posted to
                    // the UI thread through the activity.
                    if (activity != null)
                        ((MainActivity) activity).runOnUiThread(new Runnable() {
                            public void run() {
                                int i = pager.getCurrentItem();

                                // Steps toward position 0; at 0 or below it wraps to getCount() - 1.
                                if (i <= 0) {
                                    // With four pages, position 0 jumps to 3 without animation,
                                    // and later runs animate to 2, 1 and 0.
                                    i = bannerAdapter.getCount() - 1;
                                    pager.setCurrentItem(i, false);
                                } else {
                                    --i;
                                    pager.setCurrentItem(i, true);
                                }
                            }
                        });
                }
            };

            // Moves the banner one page every five seconds
            Timer mCoverTimer = new Timer();
            // The first move comes one interval after scheduling and later moves follow one
            // interval apart.
            mCoverTimer.scheduleAtFixedRate(slider.timer, slider.intervalMillis, slider.intervalMillis);
        }
    }

    public void setSearchFilter(SearchFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    @Override
    public String getTitle() {
        return personName;
    }

    public SearchFilter getSearchFilter() {
        return searchFilter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes auto scrolling when the fragment starts again; before a banner exists the guard
        // makes this do nothing.
        startAutoScroll();
    }

    @Override
    public void onStop() {
        // Cancels the banner task so it does not move the pager while the fragment is stopped.
        stopAutoScroll();
        super.onStop();
    }
}
