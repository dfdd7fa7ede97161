/*
 * Lets the user pick a rating from 10 down to 1 on a spinner wheel and, whenever the wheel
 * settles, lists other titles with that rating. The rating is sent only when a SubmitRatingEvent
 * arrives through the EventBus, which reaches this fragment between onStart and onStop. On success
 * submitRating pops this screen and pushes the user's rating and the returned averages into the
 * MovieProfileFragment tagged FRAGMENT_MOVIE. Wheel index i stands for rating 10 - i everywhere:
 * in the star rows, when the wheel is set and whenever the rating is read.
 */
package com.talnovo.pmdb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.adapter.SearchResultAdapter2;
import com.talnovo.pmdb.event.RatingAddedEvent;
import com.talnovo.pmdb.event.RatingScreenHiddenEvent;
import com.talnovo.pmdb.event.RatingScreenShownEvent;
import com.talnovo.pmdb.event.SubmitRatingEvent;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.network.PhotoLoader;
import com.talnovo.pmdb.h.ratings.AddRatingRequest;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.SessionCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingFragment extends BaseFragment {
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AbstractWheel wheel;
    private String movieCode;
    private String movieName;
    private Integer userRating;
    private TextView titleView;
    /**
     * True while the wheel is scrolling; submit events are ignored then, so a half-turned wheel is
     * not sent.
     */
    private boolean ratingChanging = false;
    /**
     * Raised when a request is queued and lowered by its listeners, so repeated submit events do
     * not send duplicates.
     */
    private boolean submitting = false;

    public static RatingFragment newInstance(String code, String name, Integer userRating) {
        Bundle bundle = new Bundle();
        bundle.putString("CODE", code);
        bundle.putString("NAME", name);
        // A Bundle int cannot hold null, so an unrated movie is stored as 0, and onCreate turns 0
        // back into null.
        bundle.putInt("USER_RATING", userRating == null ? 0 : userRating);

        RatingFragment myFragment = new RatingFragment();
        myFragment.setArguments(bundle);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_movie_rating, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        movieCode = getArguments().getString("CODE");
        movieName = getArguments().getString("NAME");
        userRating = getArguments().getInt("USER_RATING");

        // 0 means the user has not rated this movie yet
        if (userRating == 0) {
            userRating = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();

        titleView = (TextView) view.findViewById(R.id.other_titles_with_same_rating_title);

        wheel = (AbstractWheel) view.findViewById(R.id.stars);
        wheel.setVisibleItems(3);
        wheel.setViewAdapter(new StarWheelAdapter(getActivity()));

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // This same list object is given to the adapter and to every loadRatings call below.
        final List items = new ArrayList<>();

        adapter = new SearchResultAdapter2(items, 2, getActivity());
        recyclerView.setAdapter(adapter);

        final MovieActions actions = new MovieActions();

        // Wheel item 0 is rating 10, item 9 is rating 1
        wheel.addScrollingListener(new antistatic.spinnerwheel.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                ratingChanging = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                ratingChanging = false;

                // Once the wheel settles, item 3 for example gives rating 7 for both the title and
                // the query.
                titleView.setText(getResources().getString(R.string.other_titles_with_same_rating, (10 -
                        RatingFragment.this.wheel.getCurrentItem())));

                actions.loadRatings(items, 10 - RatingFragment.this.wheel.getCurrentItem(), movieCode, getActivity(),
                        adapter);
            }
        });

        if (userRating != null) {
            // A saved rating of 7 puts the wheel on item 3. An unrated movie starts on item 2,
            // rating 8, which is why the else branch uses 8 directly.
            wheel.setCurrentItem(10 - userRating);

            titleView.setText(getResources().getString(R.string.other_titles_with_same_rating, userRating));

            actions.loadRatings(items, userRating, movieCode, getActivity(), adapter);
        } else {
            wheel.setCurrentItem(2);

            titleView.setText(getResources().getString(R.string.other_titles_with_same_rating, 8));

            actions.loadRatings(items, 8, movieCode, getActivity(), adapter);
        }
    }

    /**
     * Sends the rating for the given user name and movie code. submitting is raised just before
     * the request is queued and lowered by the listeners, so onEvent ignores new submits while a
     * request is pending.
     */
    private void submitRating(final String userName, final String movieCode, final Integer rating) {
        AddRatingRequest request = new AddRatingRequest(userName, movieCode, rating, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {
                    return;
                }

                Boolean status = false;
                Float pRating = 0f;
                Integer pRatingFrom = 0;

                try {
                    // Only a status string of 0 counts as accepted. pRating and pRatingFrom are
                    // parsed only then, and the two toasts tell the user which case happened.
                    if (response.getString("status").equals("0")) {
                        status = true;
                        pRating = Float.valueOf(response.getString("pRating"));
                        pRatingFrom = Integer.valueOf(response.getString("pRatingFrom"));

                        Toast.makeText(context, R.string.your_rating_commited,
                                Toast.LENGTH_SHORT).show();

                        // userRating is the value the screen opened with, so the count and
                        // RatingAddedEvent change only for a first rating, not for an edit.
                        if (userRating == null) {
                            ++SessionCache.ratingCount;

                            EventBus.getDefault().post(new RatingAddedEvent());
                        }
                    } else {
                        Toast.makeText(context, R.string.your_rating_not_commited,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A JSONException is only printed. The screen is still popped below, and if
                    // the exception came after status was set, the profile still receives the
                    // values parsed so far.
                    e.printStackTrace();
                }

                // The profile is looked up by the tag FRAGMENT_MOVIE after this screen is popped;
                // the instanceof check skips the update when the tag finds no fragment or another
                // kind.
                FragmentHelper.handleBackPress(getActivity());

                if (status) {
                    Fragment fragment = FragmentHelper.findFragmentByTag(getActivity(), "FRAGMENT_MOVIE");

                    if (fragment != null && fragment instanceof MovieProfileFragment) {
                        ((MovieProfileFragment) fragment).updateRating(rating, pRating, pRatingFrom);
                    }
                }

                submitting = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error:", error.toString());
                // On a network error submitting is cleared and the screen stays open, so the user
                // can submit again.
                submitting = false;
                if (getActivity() != null)
                    Toast.makeText(context, R.string.your_rating_not_commited, Toast.LENGTH_SHORT).show();
            }
        });

        submitting = true;

        PhotoLoader.getInstance(context).addToRequestQueue(request);
    }

    @Override
    public String getTitle() {
        return movieName;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering lets EventBus deliver SubmitRatingEvent to onEvent; the shown event is
        // posted after registering.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new RatingScreenShownEvent());
    }

    @Override
    public void onStop() {
        // The hidden event is posted before unregistering, the reverse of the order in onStart().
        EventBus.getDefault().post(new RatingScreenHiddenEvent());
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this by its onEvent name on the posting thread. With the wheel on item 0 it
     * submits rating 10 for the current ApplicationContext.username.
     */
    public void onEvent(SubmitRatingEvent event) {
        if (!ratingChanging && !submitting) {
            submitRating(ApplicationContext.username, movieCode, 10 - wheel.getCurrentItem());
        }
    }

    /**
     * Inflates item_stars for each row, puts the rating text into its rating_no view and sets its
     * ten star images.
     */
    private class StarWheelAdapter extends antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter {
        private String[] ratingValues;

        protected StarWheelAdapter(Context context) {
            super(context, R.layout.item_stars, 0);

            ratingValues = new String[]{"10", "9", "8", "7", "6", "5", "4", "3", "2", "1"};

            setItemTextResource(R.id.rating_no);
        }

        @Override
        public int getItemsCount() {
            return ratingValues.length;
        }

        @Override
        public View getItem(int position, View convertView, ViewGroup parent) {
            View rootView = super.getItem(position, convertView, parent);

            ImageView star1 = (ImageView) rootView.findViewById(R.id.star1);
            ImageView star2 = (ImageView) rootView.findViewById(R.id.star2);
            ImageView star3 = (ImageView) rootView.findViewById(R.id.star3);
            ImageView star4 = (ImageView) rootView.findViewById(R.id.star4);
            ImageView star5 = (ImageView) rootView.findViewById(R.id.star5);
            ImageView star6 = (ImageView) rootView.findViewById(R.id.star6);
            ImageView star7 = (ImageView) rootView.findViewById(R.id.star7);
            ImageView star8 = (ImageView) rootView.findViewById(R.id.star8);
            ImageView star9 = (ImageView) rootView.findViewById(R.id.star9);
            ImageView star10 = (ImageView) rootView.findViewById(R.id.star10);

            List<ImageView> stars = new ArrayList<>();

            stars.add(star1);
            stars.add(star2);
            stars.add(star3);
            stars.add(star4);
            stars.add(star5);
            stars.add(star6);
            stars.add(star7);
            stars.add(star8);
            stars.add(star9);
            stars.add(star10);

            // Fill as many stars as the rating shown at this position
            for (int i = 0; i < stars.size(); ++i) {
                // Row position p fills stars 0 through 9 - p. At position 3, rating 7, stars 0 to
                // 6 are filled and stars 7 to 9 are empty gray at 30% opacity. Every star is set
                // one way or the other, so a reused row keeps none of its old images.
                if (i > 9 - position) {
                    stars.get(i).setImageResource(R.drawable.rating_star_empty_gray);
                    stars.get(i).setAlpha(0.3f);
                } else {
                    stars.get(i).setImageResource(R.drawable.rating_star_user);
                    stars.get(i).setAlpha(1f);
                }
            }

            return rootView;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return ratingValues[index];
        }
    }
}
