package com.talnovo.pmdb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talnovo.pmdb.fragment.BannerItemFragment;
import com.talnovo.pmdb.model.Cinema;

import java.util.List;

/**
 * Builds one BannerItemFragment per Cinema. Every page gets the whole list, its own index, and the
 * same title and subtitle strings.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private String pageTitle;
    private String pageSubtitle;
    private List<Cinema> fragments;


    public TabPagerAdapter(FragmentManager fragmentManager, List<Cinema> fragments, String pageTitle, String pageSubtitle) {
        super(fragmentManager);
        this.fragments = fragments;
        this.pageTitle = pageTitle;
        this.pageSubtitle = pageSubtitle;
    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is built on each call. The position must be below fragments.size().
        BannerItemFragment bannerItemFragment = new BannerItemFragment();
        bannerItemFragment.setItem(fragments.get(position));
        bannerItemFragment.setItems(fragments);
        bannerItemFragment.setPosition(position);
        bannerItemFragment.setVideoId(pageTitle);
        bannerItemFragment.setVideoName(pageSubtitle);
        return bannerItemFragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
