package com.talnovo.pmdb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talnovo.pmdb.fragment.BannerItemFragment;
import com.talnovo.pmdb.model.Cinema;

import java.util.List;

/**
 * Builds one BannerItemFragment per Cinema. Every page gets the whole list, its own index, and the
 * same list code and list name.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private String listCode;
    private String listName;
    private List<Cinema> banners;


    public TabPagerAdapter(FragmentManager fragmentManager, List<Cinema> banners, String listCode, String listName) {
        super(fragmentManager);
        this.banners = banners;
        this.listCode = listCode;
        this.listName = listName;
    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is built on each call. The position must be below banners.size().
        BannerItemFragment bannerItemFragment = new BannerItemFragment();
        bannerItemFragment.setItem(banners.get(position));
        bannerItemFragment.setItems(banners);
        bannerItemFragment.setPosition(position);
        bannerItemFragment.setListCode(listCode);
        bannerItemFragment.setListName(listName);
        return bannerItemFragment;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

}
