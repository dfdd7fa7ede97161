/*
 * Shows four news lists as swipeable pages under a tab strip, opening on the page picked by the
 * tab number passed to newInstance. The number goes through the arguments bundle into onCreate,
 * and onViewCreated builds titles, attaches NewsPagerAdapter to the pager, links the tabs and
 * selects the start page before it calls refresh. refresh recolours the tab strip from the theme
 * mode and reapplies the tab font, so it has effect only once the tabs exist. The inner adapter
 * reads tabCount and titles straight from the outer fragment.
 */
package com.talnovo.pmdb.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;

public class NewsFragment extends BaseFragment {
    private ViewPager pager;
    private NewsPagerAdapter pagerAdapter;

    private TabLayout tabLayout;

    /**
     * Must equal the length of titles, since getPageTitle(position) indexes titles with every position below
     * this count.
     */
    final int tabCount = 4;
    private String[] titles;

    private int newsTab;

    /**
     * onCreate reads NEWS_TAB from the arguments without a null check, so the fragment has to be
     * made through this factory.
     */
    public static NewsFragment newInstance(int newsTab) {
        Bundle args = new Bundle();
        args.putInt("NEWS_TAB", newsTab);
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void refresh() {
        // Theme mode 0 picks colorPrimary and any other value picks primary_light; before
        // onViewCreated tabLayout is still null and the colour step is skipped.
        if (tabLayout != null) {
            if (ApplicationContext.themeMode == 0) {
                tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            } else {
                tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary_light));
            }
        }

        // With a null tabLayout this call throws inside setTabFont's try block and the exception
        // is swallowed, so refresh then changes nothing.
        setTabFont(tabLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsTab = getArguments().getInt("NEWS_TAB");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Filled before the pager and tab layout are attached, since getPageTitle(position) reads titles once
        // the tabs are set up.
        titles = new String[]{
                getResources().getString(R.string.news_actor),
                getResources().getString(R.string.news_tv),
                getResources().getString(R.string.news_movie),
                getResources().getString(R.string.news_top)
        };

        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new NewsPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(pager);

        // With four pages, a limit of three keeps every page's fragment alive whichever page is
        // shown; the start position is getCount() - 1 - newsTab, so newsTab 1 gives position 4 - 1
        // - 1 = 2.
        pager.setOffscreenPageLimit(3);
        // Pages are laid out in reverse order of the tab numbers
        pager.setCurrentItem(pagerAdapter.getCount() - 1 - newsTab);

        refresh();
    }

    /**
     * Walks the views TabLayout builds: its first child holds one view per tab, and each TextView
     * directly inside a tab gets the app font. Any other structure, such as a child that is not a
     * ViewGroup, throws and is ignored, so tabs after that point keep their old font.
     */
    private void setTabFont(TabLayout tabLayout) {
        try {
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(ApplicationContext.iranSansFont);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.news);
    }

    /**
     * Pages are built on demand through the child fragment manager, so the page fragments belong
     * to this fragment rather than to the activity.
     */
    private class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map to tab numbers in reverse: position 0 gives tab 4 and position 3 gives
            // tab 1.
            return NewsListFragment.newInstanceForTab(4 - position);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
