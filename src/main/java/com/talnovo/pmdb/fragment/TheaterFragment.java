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

/**
 * Hosts the movies and cinemas tabs in child_container and shows a cinema's showtimes when one is
 * selected.
 */
public class TheaterFragment extends BaseFragment {
    private SegmentedGroup segmentedGroup;
    private RadioButton cinemasButton;
    private RadioButton moviesButton;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theater_root, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented);
        cinemasButton = (RadioButton) view.findViewById(R.id.radio_cinemas);
        moviesButton = (RadioButton) view.findViewById(R.id.radio_movies);
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared, which matches no case. The isChecked
                // guards let only the button that just turned on act.
                switch (checkedId) {
                    case R.id.radio_movies:
                        if (moviesButton.isChecked()) {
                            n().a().a(R.id.child_container
                                    , new InTheatersFragment(), "FRAGMENT_THEATER_MOVIE").a();
                        }
                        break;
                    case R.id.radio_cinemas:
                        if (cinemasButton.isChecked()) {
                            n().a().a(R.id.child_container
                                    , new TheatersFragment(), "FRAGMENT_THEATER_CINEMA").a();
                        }
                        break;
                }
            }
        });
        // Runs on every view build, whichever button is checked, with the same class and tag as
        // the radio_movies case.
        n().a().a(R.id.child_container
                , new InTheatersFragment(), "FRAGMENT_THEATER_MOVIE").a();
    }

    @Override
    public String getTitle() {
        return l().getString(R.string.in_theaters);
    }

    /**
     * Register and unregister must stay paired, because EventBus throws on a second register.
     */
    @Override
    public void e() {
        super.e();
        EventBus.getDefault().register(this);
    }

    @Override
    public void f() {
        EventBus.getDefault().unregister(this);
        super.f();
    }

    public void onEvent(TheaterBackEvent event) {
        n().c();
    }

    public void onEvent(CinemaSelectedEvent event) {
        ShowtimesFragment fragment = new ShowtimesFragment();
        // setSource receives the event's code and movieMode before the fragment is passed on.
        fragment.setSource(event.code, event.movieMode);
        n().a().a(R.id.child_container
                , fragment, "FRAGMENT_MOVIES_CINEMAS")
                .a("FRAGMENT_MOVIES_CINEMAS").a();
    }
}
