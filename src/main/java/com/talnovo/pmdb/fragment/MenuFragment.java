/*
 * Runs the navigation drawer's menu: an expandable list backed by the host MainActivity's menu
 * data source, plus theme, home, history and settings icons. Menu items arrive as KeyValueEvent
 * objects over EventBus while the fragment is between onStart and onStop. Each one is mapped to a
 * fragment placed in R.id.container, or to an activity launch, and most cases then close the
 * drawer. The theme lives in the static ApplicationContext.themeMode, which this fragment toggles,
 * persists and applies to itself, to the activity and to the current content fragment. A
 * ReloadMenuEvent replaces this fragment with a fresh instance.
 */
package com.talnovo.pmdb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.AuthenticateActivity;
import com.talnovo.pmdb.activity.ChargeActivity;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.event.KeyValueEvent;
import com.talnovo.pmdb.event.ReloadMenuEvent;
import com.talnovo.pmdb.expandable.adapter.ExpandableItemAdapter;
import com.talnovo.pmdb.expandable.fragment.ExpandableFragment;
import com.talnovo.pmdb.expandable.drawermenu.DefaultExpandableDataSource;
import com.talnovo.pmdb.expandable.drawermenu.ExpandableDataSource;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.LoginGuard;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import de.greenrobot.event.EventBus;

public class MenuFragment extends Fragment implements RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {
    private DefaultExpandableDataSource dataProvider;
    private RecyclerViewExpandableItemManager expandableManager;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ExpandableItemAdapter expandableAdapter;
    /**
     * The host activity, captured in onViewCreated; it serves as the Context for PreferenceStore
     * and is cast to AppCompatActivity or FragmentActivity for fragment transactions.
     */
    private Context activity;
    private ImageView settingIcon;
    private ImageView themeIcon;
    private ImageView homeIcon;
    private ImageView historyIcon;
    private ViewGroup menuButtonsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    /**
     * Brings the fragment currently shown in R.id.container up to date after a theme change;
     * fragments of any other type are left untouched.
     */
    private void refreshContent() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).refresh();
        }
        // This check is separate from the BaseFragment one, so a BaseFragment that is also an
        // EditListFragment or SettingsFragment gets both calls.
        if (fragment instanceof EditListFragment) {
            ((EditListFragment) fragment).addDivider();
        } else if (fragment instanceof SettingsFragment) {
            ((SettingsFragment) fragment).setDarkThemeChecked(ApplicationContext.themeMode == 0);
        }
    }

    /**
     * Rebinds the rows so they pick up the new theme, then swaps the divider decoration. The loop
     * walks backwards so that removing index i does not shift indices not yet visited: with
     * [shadow, divider], i=1 removes the divider and i=0 keeps the shadow.
     */
    private void updateDividers() {
        expandableAdapter.notifyDataSetChanged();
        // The divider of the former theme goes first, so only one is drawn.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--)
            if (recyclerView.getItemDecorationAt(i) instanceof SimpleListDividerDecorator)
                recyclerView.removeItemDecorationAt(i);
        // A themeMode of 0 selects the dark resources and any other value selects the light ones,
        // matching the colours chosen in applyTheme.
        if (ApplicationContext.themeMode == 0) {
            recyclerView.addItemDecoration(new SimpleListDividerDecorator(
                    ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));
        } else {
            recyclerView.addItemDecoration(new SimpleListDividerDecorator(
                    ContextCompat.getDrawable(getContext(), R.drawable.list_divider_light_h), true));
        }
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Scrolls so the expanded group is shown with room above and below it. The list item height
     * serves as the first margin, and 16dp converted to pixels serves as both remaining margins;
     * at density 2.0 that is 32 px.
     */
    private void scrollToGroup(int groupPosition) {
        int extraTopMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.list_item_height);
        int extraTopMarginForHeader = (int) (16 * getActivity().getResources().getDisplayMetrics().density);
        expandableManager.scrollToGroup(groupPosition, extraTopMargin, extraTopMarginForHeader, extraTopMarginForHeader);
    }

    /**
     * Recolours the buttons bar and the background, then replaces the divider. It does nothing
     * while there is no view, and it relies on menuButtonsLayout and recyclerView already being
     * set in onViewCreated.
     */
    public void applyTheme() {
        if (getView() != null) {
            menuButtonsLayout.setBackgroundColor(getResources().getColor(ApplicationContext.themeMode == 0 ? R.color.colorPrimaryDark : R.color.primary_light_status_bar));
            getView().setBackgroundColor(getResources().getColor(ApplicationContext.themeMode == 0 ? R.color.bg_menu_dark : R.color.bg_menu_light));
            updateDividers();
        }
    }

    /**
     * The collapse callback has an empty body; only expansions are acted on, in onGroupExpand.
     */
    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getContext());

        // The key must match the one written in onSaveInstanceState, so that expanded groups are
        // restored after recreation.
        Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable("RecyclerViewExpandableItemManager") : null;

        expandableManager = new RecyclerViewExpandableItemManager(eimSavedState);
        expandableManager.setOnGroupExpandListener(this);
        expandableManager.setOnGroupCollapseListener(this);

        // The host must be a MainActivity whose menu data source is a DefaultExpandableDataSource,
        // or this cast throws.
        dataProvider = (DefaultExpandableDataSource) getDataProvider();

        expandableAdapter = new ExpandableItemAdapter(dataProvider, getActivity());
        // The RecyclerView gets the manager's wrapper around ExpandableItemAdapter, not the
        // adapter itself; onDestroyView releases that wrapper chain.
        adapter = expandableManager.createWrappedAdapter(expandableAdapter);

        final com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();

        // With change animations off, the notifyDataSetChanged in updateDividers redraws the rows
        // in place instead of animating them.
        animator.setSupportsChangeAnimations(false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(animator);
        // The content height changes as groups expand and collapse, so the size is not declared
        // fixed.
        recyclerView.setHasFixedSize(false);

        // older platforms have no elevation, so draw the shadow by hand
        if (!isLollipop())
            recyclerView.addItemDecoration(new ItemShadowDecorator(
                    (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z1)));
        // This first divider always uses the dark drawable; the applyTheme call below replaces it
        // to match the current theme.
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(
                ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));

        // The manager is attached only after the wrapped adapter and the decorations are set on
        // the view.
        expandableManager.attachRecyclerView(recyclerView);
        themeIcon = (ImageView) getView().findViewById(R.id.theme_icon);
        homeIcon = (ImageView) getView().findViewById(R.id.home_icon);
        settingIcon = (ImageView) getView().findViewById(R.id.setting_icon);
        historyIcon = (ImageView) getView().findViewById(R.id.history_icon);
        menuButtonsLayout = (ViewGroup) getView().findViewById(R.id.menu_buttons_layout);

        // This call comes after menuButtonsLayout is looked up, since applyTheme reads it.
        applyTheme();

        themeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1; any value other than 0 becomes 0, so 1 becomes 0 and 0
                // becomes 1.
                ApplicationContext.themeMode = ApplicationContext.themeMode == 0 ? 1 : 0;
                // The new mode is saved first, then applied to this menu, then to the activity
                // through updateTheme, and finally to the content fragment.
                new PreferenceStore(activity).setTheme(ApplicationContext.themeMode);
                applyTheme();
                ((MainActivity) getActivity()).updateTheme();
                refreshContent();
            }
        });

        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = FragmentHelper.findContainerFragment(getActivity());
                // The home page is replaced unless the container already holds a HomeFragment
                // whose isHomePage is true; the drawer is closed in either case.
                if (!(fragment instanceof HomeFragment) || !((HomeFragment) fragment).isHomePage) {
                    HomeFragment homeFragment = HomeFragment.newInstance(null, getResources().getString(R.string.anoons), true);
                    FragmentHelper.replaceFragment(getActivity(), homeFragment, R.id.container, "FRAGMENT_HOME");
                }
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
            }
        });

        historyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a false result from showLoginIfNeeded opens history and closes the drawer;
                // on true the drawer stays open and nothing else happens here.
                boolean needsLogin = new LoginGuard(getResources().getString(R.string.goto_login_dialog_for_history)).showLoginIfNeeded(((AppCompatActivity) activity).getSupportFragmentManager());
                if (!needsLogin) {
                    Fragment fragment = FragmentHelper.findContainerFragment(getActivity());
                    if (!(fragment instanceof HistoryFragment)) {
                        FragmentHelper.replaceFragment(getActivity(), new HistoryFragment(), R.id.container, "FRAGMENT_HISTORY");
                    }
                    ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                }
            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = FragmentHelper.findContainerFragment(getActivity());
                // A new SettingsFragment is created only when the container holds a different
                // fragment, so tapping again does not stack a duplicate.
                if (!(fragment instanceof SettingsFragment)) {
                    FragmentHelper.replaceFragment(getActivity(), new SettingsFragment(), R.id.container, "FRAGMENT_PREFERENCE");
                }
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
            }
        });

        // With a logged-in user, group 0 starts out expanded.
        if (ApplicationContext.username != null)
            expandFirstGroup();
    }

    /**
     * Reads the menu data source held by the host MainActivity; onViewCreated casts the result to
     * DefaultExpandableDataSource.
     */
    public ExpandableDataSource getDataProvider() {
        return ((MainActivity) getActivity()).getMenuDataProvider();
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser) {
        // This callback keeps one group open at a time for user taps. For example, with group 0
        // open, a user expanding group 2 makes the loop collapse 0 and skip 2. Expansions made
        // from code do not collapse anything or scroll.
        if (fromUser) {
            // keep only the group the user opened expanded
            for (int i = 0; i < expandableManager.getGroupCount(); i++) {
                if (groupPosition != i && expandableManager.isGroupExpanded(i))
                    expandableManager.collapseGroup(i);
            }
            scrollToGroup(groupPosition);
        }
    }

    /**
     * Expands group 0 only if it is not already open, so repeated calls have no effect; at least
     * one group must exist.
     */
    public void expandFirstGroup() {
        if (!expandableManager.isGroupExpanded(0))
            expandableManager.expandGroup(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers after super.onStart() and with priority 1, so this fragment receives events ahead of
        // default-priority subscribers. onStop() unregisters it.
        EventBus.getDefault().register(this, 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null when the view was never created or has already been torn down in onDestroyView().
        if (expandableManager != null) {
            outState.putParcelable("RecyclerViewExpandableItemManager", expandableManager.getSavedState());
        }
    }

    @Override
    public void onStop() {
        // Unregisters before calling super.onStop(), the reverse of the order in onStart().
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Teardown releases the manager, detaches the animator and adapter from the view, then
        // releases the wrapped adapters. The fields are nulled so later calls such as
        // onSaveInstanceState skip the released objects.
        if (expandableManager != null) {
            expandableManager.release();
            expandableManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (adapter != null) {
            WrapperAdapterUtils.releaseAll(adapter);
            adapter = null;
        }

        layoutManager = null;

        // The superclass teardown runs last, after this fragment's own references are cleared.
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    public void onEvent(KeyValueEvent event) {
        // Returns early when the fragment is no longer attached, since every case below needs the
        // activity.
        if (getActivity() == null)
            return;
        // longer keys carry a 4-character prefix that is dropped here
        String id = event.key.length() < 4 ? event.key : event.key.substring(4);

        // For example, a key of "abcdwatchlist" selects the "watchlist" case, and "m0" is kept
        // whole because it is shorter than four characters. Ids that match no case are ignored.
        switch (id) {
            // Clears the user, the stored credentials and the session cache. It then finishes the
            // activity and starts it again with its own intent, which is read before finish(). The
            // restartedAfterLogout flag is set before the new start.
            case "logout":
                ApplicationContext.username = null;
                new PreferenceStore(getActivity()).clearCredentials();
                SessionCache.clearAll();
                Intent it = getActivity().getIntent();
                getActivity().finish();
                ApplicationContext.restartedAfterLogout = true;
                startActivity(it);
                break;

            // The drawer starts closing at once, while the ChargeActivity launch is posted to run
            // 500 ms later.
            case "m0":
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().startActivity(new Intent(getActivity(), ChargeActivity.class));
                    }
                }, 500);
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            // Opens AuthenticateActivity; unlike the other cases, this one leaves the drawer open.
            case "m1":
                getActivity().startActivity(new Intent(getActivity(), AuthenticateActivity.class));
                break;

            // Always requests the fixed list id "inTheaterIran" with the event's title, rather
            // than the stripped key.
            case "inTheater":
                SpecialListFragment inTheaterIranVerticalListFragment = SpecialListFragment.newInstance(2, "inTheaterIran", event.title);

                FragmentHelper.replaceFragment(((FragmentActivity) activity), inTheaterIranVerticalListFragment, R.id.container, "FRAGMENT_VERTICAL");

                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            // This case and the three below all create a YourListFragment under the same
            // "FRAGMENT_LIST" tag; only the Constants list type passed to setListType differs.
            case "watchlist":

                YourListFragment watchListFragment = new YourListFragment();
                watchListFragment.setListType(Constants.WATCHLIST);

                FragmentHelper.replaceFragment(getActivity(), watchListFragment, R.id.container, "FRAGMENT_LIST");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "favPersons":

                YourListFragment favPersonsFragment = new YourListFragment();
                favPersonsFragment.setListType(Constants.FAVORITE_PERSONS);

                FragmentHelper.replaceFragment(getActivity(), favPersonsFragment, R.id.container, "FRAGMENT_LIST");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "checkIns":

                YourListFragment checkInsFragment = new YourListFragment();
                checkInsFragment.setListType(Constants.CHECKINS);

                FragmentHelper.replaceFragment(getActivity(), checkInsFragment, R.id.container, "FRAGMENT_LIST");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "ownMovies":

                YourListFragment ownMoviesFragment = new YourListFragment();
                ownMoviesFragment.setListType(Constants.OWN_MOVIES);

                FragmentHelper.replaceFragment(getActivity(), ownMoviesFragment, R.id.container, "FRAGMENT_LIST");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            // Each of these ids is passed on unchanged to SpecialListFragment with first argument
            // 2, under the "FRAGMENT_VERTICAL" tag.
            case "anoonsMeter":
            case "topMoviesAll":
            case "hotMoviesAll":
            case "topMoviesPersian":
            case "hotMoviesPersian":
            case "topTvAll":
            case "hotTvAll":
            case "topTvPersian":
            case "hotTvPersian":
            case "boxOfficeAll":
            case "boxOfficePersian":
            case "worstMoviesAll":
            case "oscarMovies":

                SpecialListFragment fragment = SpecialListFragment.newInstance(2, id, event.title);

                FragmentHelper.replaceFragment(((FragmentActivity) activity), fragment, R.id.container, "FRAGMENT_VERTICAL");

                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            // The person ids take the same path as the lists above, but with first argument 4.
            case "topPersonsAll":
            case "hotPersonsAll":
            case "topPersonsPersian":
            case "hotPersonsPersian":

                SpecialListFragment personFragment = SpecialListFragment.newInstance(4, id, event.title);

                FragmentHelper.replaceFragment(((FragmentActivity) activity), personFragment, R.id.container, "FRAGMENT_VERTICAL");

                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "hotByGenre":
                GenreListFragment genreListFragment = new GenreListFragment();
                FragmentHelper.replaceFragment(((FragmentActivity) activity), genreListFragment, R.id.container, "FRAGMENT_GENRE");

                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            // The four news cases differ only in the index given to NewsFragment.newInstance: 0
            // for news_top, 1 for news_movie, 2 for news_tv and 3 for news_celebrity.
            case "news_top":
                NewsFragment topNewsFragment = NewsFragment.newInstance(0);

                FragmentHelper.replaceFragment(((FragmentActivity) activity), topNewsFragment, R.id.container, "FRAGMENT_NEWS_ROOT");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "news_movie":
                NewsFragment movieNewsFragment = NewsFragment.newInstance(1);

                FragmentHelper.replaceFragment(((FragmentActivity) activity), movieNewsFragment, R.id.container, "FRAGMENT_NEWS_ROOT");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "news_tv":
                NewsFragment tvNewsFragment = NewsFragment.newInstance(2);

                FragmentHelper.replaceFragment(((FragmentActivity) activity), tvNewsFragment, R.id.container, "FRAGMENT_NEWS_ROOT");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "news_celebrity":
                NewsFragment celebrityNewsFragment = NewsFragment.newInstance(3);

                FragmentHelper.replaceFragment(((FragmentActivity) activity), celebrityNewsFragment, R.id.container, "FRAGMENT_NEWS_ROOT");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "latestTrailers":
                // The shared videoPageList is cleared before the new VideoFragment is created.
                SessionCache.videoPageList = null;
                VideoFragment videoFragment = VideoFragment.newInstance("lastTrailers", "", "جدیدترین ویدیوها");
                FragmentHelper.replaceFragment(((FragmentActivity) activity), videoFragment, R.id.container, "FRAGMENT_VIDEO");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "yourLists":
                UserListsFragment userListsFragment = new UserListsFragment();
                FragmentHelper.replaceFragment(getActivity(), userListsFragment, R.id.container, "FRAGMENT_YOUR_LIST");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;

            case "yourRating":
                FragmentHelper.replaceFragment(getActivity(), new MyRatingsFragment(), R.id.container, "FRAGMENT_MY_RATING");
                ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                break;
        }
    }

    /**
     * Adds an ExpandableFragment under the tag "data provider", then swaps a new MenuFragment into
     * R.id.drawer_container. The new instance runs onViewCreated again and rebuilds the list from
     * the activity's data source.
     */
    public void onEvent(ReloadMenuEvent event) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(new ExpandableFragment(), "data provider")
                .commit();
        FragmentHelper.replaceFragmentWithStack(getActivity(), new MenuFragment(), R.id.drawer_container, "FRAGMENT_MENU", false);
    }
}
