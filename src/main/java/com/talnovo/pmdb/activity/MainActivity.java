/*
 * Starts the app and hosts every page, the drawer menu and the shared header. onCreate copies
 * preferences, the installation id and the screen size into static fields of ApplicationContext
 * and SessionCache before building views. On first creation it adds a view-less data-provider
 * fragment, the menu and the home page. Everything else runs through EventBus while the activity
 * is started: state-change events fan out as ReloadMenuEvent, and show/hide events set
 * pendingAction, which the header button posts back to the bus. Back presses are tried in a fixed
 * order: drawer, fullscreen video, theater child pages, the fragment helper, then the exit dialog.
 */
package com.talnovo.pmdb.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.event.CommentsHiddenEvent;
import com.talnovo.pmdb.event.CommentsShownEvent;
import com.talnovo.pmdb.event.EditDoneEvent;
import com.talnovo.pmdb.event.EditListStartEvent;
import com.talnovo.pmdb.event.EditListStopEvent;
import com.talnovo.pmdb.event.EditModeEndedEvent;
import com.talnovo.pmdb.event.EditModeStartedEvent;
import com.talnovo.pmdb.event.ExitFullscreenEvent;
import com.talnovo.pmdb.event.FavoritesUpdatedEvent;
import com.talnovo.pmdb.event.FinishEditEvent;
import com.talnovo.pmdb.event.ListChangedEvent;
import com.talnovo.pmdb.event.ListEditHiddenEvent;
import com.talnovo.pmdb.event.ListEditShownEvent;
import com.talnovo.pmdb.event.ListsChangedEvent;
import com.talnovo.pmdb.event.LoginStateEvent;
import com.talnovo.pmdb.event.RatingAddedEvent;
import com.talnovo.pmdb.event.RatingScreenHiddenEvent;
import com.talnovo.pmdb.event.RatingScreenShownEvent;
import com.talnovo.pmdb.event.RefreshEvent;
import com.talnovo.pmdb.event.ReloadMenuEvent;
import com.talnovo.pmdb.event.RestartBannerTimerEvent;
import com.talnovo.pmdb.event.SaveListEvent;
import com.talnovo.pmdb.event.SearchCancelEvent;
import com.talnovo.pmdb.event.SearchClosedEvent;
import com.talnovo.pmdb.event.SubmitRatingEvent;
import com.talnovo.pmdb.event.TextEvent;
import com.talnovo.pmdb.event.TextValue;
import com.talnovo.pmdb.event.TheaterBackEvent;
import com.talnovo.pmdb.event.UrlEvent;
import com.talnovo.pmdb.event.VisibilityEvent;
import com.talnovo.pmdb.event.WatchlistChangedEvent;
import com.talnovo.pmdb.event.WatchlistEvent;
import com.talnovo.pmdb.event.WatchlistRibbonClickEvent;
import com.talnovo.pmdb.expandable.drawermenu.ExpandableDataSource;
import com.talnovo.pmdb.expandable.fragment.ExpandableFragment;
import com.talnovo.pmdb.fragment.BaseFragment;
import com.talnovo.pmdb.fragment.ExitDialog;
import com.talnovo.pmdb.fragment.HomeFragment;
import com.talnovo.pmdb.fragment.MenuFragment;
import com.talnovo.pmdb.fragment.SearchFragment;
import com.talnovo.pmdb.fragment.TheaterFragment;
import com.talnovo.pmdb.fragment.VideoFragment;
import com.talnovo.pmdb.network.MovieActions;
import com.talnovo.pmdb.service.RegistrationIntentService;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.PreferencesInitializer;
import com.talnovo.pmdb.util.SessionCache;

import de.greenrobot.event.EventBus;

/**
 * The launcher and the host of every page: R.id.container shows the current page, R.id.drawer_container
 * the drawer menu. The header shows the page title, the search box while a SearchFragment is open, and
 * one action button while an edit, list, rating or comments screen asks for it.
 */
public class MainActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private ViewGroup headerLayout;
    private ViewGroup container;
    private TextView titleText;
    private EditText searchBox;
    private ImageView searchIcon;
    private TextView actionButton;
    /**
     * The event object the header button posts on every tap; null means the button is hidden. Only
     * showAction sets it, and the same instance is posted again on each tap.
     */
    private Object pendingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceStore store = new PreferenceStore(this);
        // The initializer runs only while IS_PREFS_INITIALIZED reads false, and before any
        // preference below is read.
        if (!store.getBooleanPref("IS_PREFS_INITIALIZED"))
            new PreferencesInitializer().initDefaults(this);
        // Read later by updateTheme: 0 picks the dark colors, any other value the light ones.
        ApplicationContext.themeMode = store.getTheme();
        SessionCache.namesInPersian = store.getBooleanPref("prefNamesPersian");
        SessionCache.deviceId = AppUtils.getInstallationId(this);
        AppUtils.setVersionName(this);
        store.incrementEnterAppCount();
        // Pixel size taken once per creation and kept in static fields for the rest of the app.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ApplicationContext.screenWidth = metrics.widthPixels;
        ApplicationContext.screenHeight = metrics.heightPixels;

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        headerLayout = (ViewGroup) findViewById(R.id.header_layout);
        container = (ViewGroup) findViewById(R.id.container);
        titleText = (TextView) findViewById(R.id.title);
        searchBox = (EditText) findViewById(R.id.search_box);
        searchIcon = (ImageView) findViewById(R.id.search_icon);
        actionButton = (TextView) findViewById(R.id.action_btn);

        findViewById(R.id.menu_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the search page is open the icon closes it; otherwise it opens it.
                if (FragmentHelper.findContainerFragment(MainActivity.this) instanceof SearchFragment)
                    EventBus.getDefault().post(new SearchCancelEvent());
                else
                    FragmentHelper.replaceFragment(MainActivity.this, new SearchFragment(), R.id.container, "FRAGMENT_SEARCH");
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimmed, so a query of only spaces counts as empty; returning false leaves the
                // key to the editor's default handling.
                String query = searchBox.getText().toString().trim();
                if (query.isEmpty())
                    return false;
                AppUtils.hideKeyboard(searchBox, MainActivity.this);
                // The query leaves this activity only as a UrlEvent on the bus; the keyboard is
                // hidden first.
                EventBus.getDefault().post(new UrlEvent(query));
                return true;
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until showAction has run with a non-null event there is nothing to post, so a
                // tap does nothing.
                if (pendingAction != null)
                    EventBus.getDefault().post(pendingAction);
            }
        });
        // The title follows the page after every push and pop, but only if the new current
        // fragment is a BaseFragment with a non-null title; otherwise the previous title stays.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateTitle();
            }
        });

        // After a recreation the FragmentManager restores these fragments itself; adding them
        // again would give duplicates.
        if (savedInstanceState == null) {
            // Added without a container, under the tag "data provider" that getMenuDataProvider
            // looks up. commit is asynchronous, so the lookup finds it only after this transaction
            // has run.
            getSupportFragmentManager().beginTransaction()
                    .add(new ExpandableFragment(), "data provider")
                    .commit();
            FragmentHelper.replaceFragmentWithStack(this, new MenuFragment(), R.id.drawer_container, "FRAGMENT_MENU", false);
            HomeFragment homeFragment = HomeFragment.newInstance(null, getString(R.string.anoons), true);
            FragmentHelper.replaceFragmentWithStack(this, homeFragment, R.id.container, "FRAGMENT_HOME", false);
        }
        updateTheme();
        titleText.setText(R.string.anoons);

        // silent login with the stored credentials; a refused login clears them
        if (ApplicationContext.username == null && store.getUsername() != null)
            new MovieActions().login(this, null, store.getUsername(), store.getPassword(), true, null);

        // Started on every creation of this activity, not just the first.
        startService(new Intent(this, RegistrationIntentService.class));
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public ExpandableDataSource getMenuDataProvider() {
        // Depends on the fragment added under the same tag in onCreate; the two tag strings must
        // stay equal.
        return ((ExpandableFragment) getSupportFragmentManager().findFragmentByTag("data provider")).getDataSource();
    }

    public void updateTheme() {
        if (ApplicationContext.themeMode == 0) {
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            container.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_dark));
        } else {
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_light));
            container.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_main_light));
        }
    }

    private void updateTitle() {
        Fragment current = FragmentHelper.findContainerFragment(this);
        if (current instanceof BaseFragment && ((BaseFragment) current).getTitle() != null)
            titleText.setText(((BaseFragment) current).getTitle());
    }

    /**
     * Example: EditListStartEvent passes a FinishEditEvent, labelled "done" and shown;
     * CommentsShownEvent passes a TextValue, labelled "add comment"; the Stop and Hidden events
     * pass null, which hides the button.
     */
    private void showAction(Object event) {
        pendingAction = event;
        actionButton.setText(event instanceof TextValue ? R.string.add_comment : R.string.done);
        actionButton.setVisibility(event == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press before any page sees it.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        Fragment current = FragmentHelper.findContainerFragment(this);
        // A video page with landscape requested is treated as fullscreen, so back leaves
        // fullscreen rather than the page.
        if (current instanceof VideoFragment && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            EventBus.getDefault().post(new ExitFullscreenEvent());
        } else if (current instanceof TheaterFragment && current.getChildFragmentManager().getBackStackEntryCount() > 0) {
            EventBus.getDefault().post(new TheaterBackEvent());
        } else if (FragmentHelper.handleBackPress(this) == 0) {
            ExitDialog.newInstance().show(getSupportFragmentManager(), "DIALOG_FRAGMENT_EXIT");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // sticky, so a login finished in AuthenticateActivity reaches this activity when it returns
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        // Events posted while the activity is stopped are lost to it, except sticky ones, which
        // registerSticky delivers at the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(LoginStateEvent event) {
        // Removing the sticky event keeps the next registerSticky from delivering the same login
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        EventBus.getDefault().post(new ReloadMenuEvent());
        // the shown page follows the logged-in user's lists
        onEvent(new RefreshEvent());
    }

    public void onEvent(WatchlistChangedEvent event) {
        // Both the menu and the video page's ribbon depend on the watchlist, so one change posts
        // two events.
        EventBus.getDefault().post(new ReloadMenuEvent());
        // the video page's ribbon follows the watchlist
        EventBus.getDefault().post(new WatchlistEvent());
    }

    /**
     * This and the next three handlers only ask the drawer menu to rebuild.
     */
    public void onEvent(ListsChangedEvent event) {
        EventBus.getDefault().post(new ReloadMenuEvent());
    }

    public void onEvent(ListChangedEvent event) {
        EventBus.getDefault().post(new ReloadMenuEvent());
    }

    public void onEvent(FavoritesUpdatedEvent event) {
        EventBus.getDefault().post(new ReloadMenuEvent());
    }

    public void onEvent(RatingAddedEvent event) {
        EventBus.getDefault().post(new ReloadMenuEvent());
    }

    /**
     * Also called directly by the login handler, not only through the bus; the current page
     * refreshes first, then the ribbon is told to redraw.
     */
    public void onEvent(RefreshEvent event) {
        Fragment current = FragmentHelper.findContainerFragment(this);
        if (current instanceof BaseFragment)
            ((BaseFragment) current).refresh();
        EventBus.getDefault().post(new WatchlistEvent());
    }

    public void onEvent(WatchlistRibbonClickEvent event) {
        // A ribbon tap restarts the home banner timer.
        EventBus.getDefault().post(new RestartBannerTimerEvent());
    }

    public void onEvent(VisibilityEvent event) {
        // Lets any page hide or show the whole header bar.
        headerLayout.setVisibility(event.visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the title for the search box, prefilled with the query; the static searchKeyboardOpen
     * flag is set here, and the SearchClosedEvent handler does not clear it.
     */
    public void onEvent(TextEvent event) {
        titleText.setVisibility(View.GONE);
        searchBox.setVisibility(View.VISIBLE);
        searchBox.setText(event.query);
        searchBox.requestFocus();
        ApplicationContext.searchKeyboardOpen = true;
    }

    /**
     * Undoes the swap done for TextEvent and hides the keyboard.
     */
    public void onEvent(SearchClosedEvent event) {
        searchBox.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        AppUtils.hideKeyboard(searchBox, this);
    }

    /**
     * Each Start/Shown event below installs the event the button should post, and its Stop/Hidden
     * partner hides the button again.
     */
    public void onEvent(EditListStartEvent event) {
        showAction(new FinishEditEvent());
    }

    public void onEvent(EditListStopEvent event) {
        showAction(null);
    }

    public void onEvent(EditModeStartedEvent event) {
        showAction(new EditDoneEvent());
    }

    public void onEvent(EditModeEndedEvent event) {
        showAction(null);
    }

    public void onEvent(ListEditShownEvent event) {
        showAction(new SaveListEvent());
    }

    public void onEvent(ListEditHiddenEvent event) {
        showAction(null);
    }

    public void onEvent(RatingScreenShownEvent event) {
        showAction(new SubmitRatingEvent());
    }

    public void onEvent(RatingScreenHiddenEvent event) {
        showAction(null);
    }

    // the comments page's "add comment": a TextValue without a parent comment opens its comment dialog
    public void onEvent(CommentsShownEvent event) {
        showAction(new TextValue(null));
    }

    public void onEvent(CommentsHiddenEvent event) {
        showAction(null);
    }
}
