/*
 * Supplies one ImageHeaderFragment page per section. Each page gets its section's key plus the
 * code, title and isMovie values that are shared by every page. FragmentPagerAdapter calls getItem
 * when it needs a page.
 */
package com.talnovo.pmdb.adapter;

import android.support.v4.app.Fragment;

import com.talnovo.pmdb.fragment.ImageHeaderFragment;
import com.talnovo.pmdb.model.Section;

import java.util.List;

public class MoviePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<Section> items;
    private String code;
    private String title;
    private boolean isMovie;

    public MoviePagerAdapter(android.support.v4.app.FragmentManager fm, List<Section> items, String code, String title, boolean isMovie) {
        super(fm);
        this.items = items;
        this.code = code;
        this.title = title;
        this.isMovie = isMovie;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the section's key varies between pages, and a new fragment is built on each call.
        return ImageHeaderFragment.newInstance(items.get(position).key, code, title, isMovie);
    }

    /**
     * One page per section; positions passed to getItem(int) run from 0 to this count minus one.
     */
    @Override
    public int getCount()     {
        return  items.size();
    }

}
