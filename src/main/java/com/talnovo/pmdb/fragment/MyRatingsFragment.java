/*
 * Switches a child container between two rating lists with a segmented control, and starts on the
 * recent list each time the view is created. Each switch replaces the container's fragment and
 * pushes a named back-stack entry, so Back steps through earlier choices.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talnovo.pmdb.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class MyRatingsFragment extends BaseFragment {

    private SegmentedGroup segmentedGroup;
    private RadioButton topRadio;
    private RadioButton recentRadio;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.your_ratings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_ratings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented);
        topRadio = (RadioButton) view.findViewById(R.id.radio_top);
        recentRadio = (RadioButton) view.findViewById(R.id.radio_recent);

        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radio_top:
                        // Each case acts only when its button reports checked, so a change event
                        // for a button that is not checked loads nothing.
                        if(topRadio.isChecked())
                            showTopRatings();
                        break;
                    case R.id.radio_recent:
                        if(recentRadio.isChecked())
                            showRecentRatings();
                        break;
                }
            }});
        // Runs on every view creation, so recreating the view adds another recent-ratings entry to
        // the child back stack.
        showRecentRatings();
    }

    /**
     * Uses the child fragment manager so the list lives inside this fragment's child_container;
     * the tag and the back-stack name are the same string.
     */
    private void showTopRatings(){
        getChildFragmentManager().beginTransaction()
                .replace(R.id.child_container, new RatingListFragment(), "FRAGMENT_TOP_RATING")
                .addToBackStack("FRAGMENT_TOP_RATING")
                .commit();
    }

    private void showRecentRatings(){
        getChildFragmentManager().beginTransaction()
                .replace(R.id.child_container, new RatingsFragment(), "FRAGMENT_RECENT_RATING")
                .addToBackStack("FRAGMENT_RECENT_RATING")
                .commit();
    }
}
