/*
 * Hosts a two-segment switch between in-theater movies and cinemas, each shown as a child fragment
 * in child_container. Checking a segment replaces the child with a new page, and the movies page
 * is placed when nothing was restored. While the fragment is started, EventBus events drive
 * navigation inside the child container: a CinemaSelectedEvent pushes a ShowtimesFragment onto the
 * child back stack, and a TheaterBackEvent pops it.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.CinemaSelectedEvent;
import com.talnovo.pmdb.event.TheaterBackEvent;

import de.greenrobot.event.EventBus;

import info.hoang8f.android.segmented.SegmentedGroup;

public class TheaterFragment extends BaseFragment {
    private SegmentedGroup segmentedGroup;
    private RadioButton cinemasButton;
    private RadioButton moviesButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theater_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented);
        cinemasButton = (RadioButton) view.findViewById(R.id.radio_cinemas);
        moviesButton = (RadioButton) view.findViewById(R.id.radio_movies);
        // Each segment change builds a new child page and does not add to the back stack, so back
        // never returns to the other segment.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_movies:
                        if (moviesButton.isChecked()) {
                            getChildFragmentManager().beginTransaction().replace(R.id.child_container
                                    , new InTheatersFragment(), "FRAGMENT_THEATER_MOVIE").commit();
                        }
                        break;
                    case R.id.radio_cinemas:
                        if (cinemasButton.isChecked()) {
                            getChildFragmentManager().beginTransaction().replace(R.id.child_container
                                    , new TheatersFragment(), "FRAGMENT_THEATER_CINEMA").commit();
                        }
                        break;
                }
            }
        });
        // Runs only when no child page was restored into the container, with the same class and tag as
        // the radio_movies case.
        if (getChildFragmentManager().findFragmentById(R.id.child_container) == null)
        getChildFragmentManager().beginTransaction().replace(R.id.child_container
                , new InTheatersFragment(), "FRAGMENT_THEATER_MOVIE").commit();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.in_theaters);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so theater events posted while stopped are not handled
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(TheaterBackEvent event) {
        // Pops the latest child back-stack entry, such as a ShowtimesFragment added by a
        // CinemaSelectedEvent; with an empty stack nothing is popped.
        getChildFragmentManager().popBackStack();
    }

    public void onEvent(CinemaSelectedEvent event) {
        ShowtimesFragment fragment = new ShowtimesFragment();
        // setSource hands the event's code and movieMode to the new fragment directly, not through
        // its arguments.
        fragment.setSource(event.code, event.movieMode);
        // Unlike the segment switches, this replace is added to the back stack, so back returns to
        // the page shown before.
        getChildFragmentManager().beginTransaction().replace(R.id.child_container
                , fragment, "FRAGMENT_MOVIES_CINEMAS")
                .addToBackStack("FRAGMENT_MOVIES_CINEMAS").commit();
    }
}
