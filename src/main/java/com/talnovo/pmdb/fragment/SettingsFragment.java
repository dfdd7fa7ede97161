package com.talnovo.pmdb.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.MainActivity;
import com.talnovo.pmdb.util.FragmentHelper;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;
import com.talnovo.pmdb.util.ThemeColorizer;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Each switch pairs with one preference key, read in syncSwitchStates and written in
	 * onCheckedChanged. A new switch needs its key in both places and a listener registration in
	 * onViewCreated, or its state will not be loaded or saved.
	 */
	private SwitchButton darkThemeSwitch, persianNamesSwitch, videoQualitySwitch, notifMainSwitch, notifNewVideosSwitch, notifTopNewsSwitch, notifNewInTheaterSwitch,
						 notifNewInHomeShowsSwitch, notifNewInTopMoviesSwitch, notifShowsTimeSwitch, notifNewsMoviesSwitch, notifNewsPersonsSwitch, notifNewVideosForWatchlistSwitch,
						 notifNewPicsForWatchlistSwitch, notifInTheaterSwitch, notifChangesInListsSwitch, notifNewReviewSwitch;
    /**
     * Root of the inflated layout; ThemeColorizer recolors it on creation and on every refresh.
     */
    private ViewGroup root;
    private TextView currentVersionText;
    /**
     * Created in onViewCreated and used by both syncSwitchStates and onCheckedChanged, so neither
     * may run before the view is created.
     */
    private PreferenceStore prefs;
	private ImageView websiteImage, bazaarImage, telegramImage, instagramImage;

    /**
     * Pulls every stored value into its switch. It is called after the listeners are attached, so
     * a switch whose state changes here can pass back through onCheckedChanged. That call stores
     * the value just read, and for the theme switch it also runs refresh and updateTheme.
     */
    private void syncSwitchStates() {
        // Theme mode 0 loads as checked and any other mode as unchecked. onCheckedChanged maps the
        // reverse way, checked to 0 and unchecked to 1, so a stored 0 loads as on and is saved
        // again as 0.
        darkThemeSwitch.setChecked( prefs.getTheme() == 0 );
        persianNamesSwitch.setChecked( prefs.getBooleanPref("prefNamesPersian") );
        videoQualitySwitch.setChecked( prefs.getBooleanPref("prefVideoQuality") );
        
        notifMainSwitch.setChecked( prefs.getBooleanPref("prefNotifMain") );
        notifNewVideosSwitch.setChecked( prefs.getBooleanPref("prefNotifNewVideos") );
        notifTopNewsSwitch.setChecked( prefs.getBooleanPref("prefNotifTopNews") );
        notifNewInTheaterSwitch.setChecked( prefs.getBooleanPref("prefNotifNewInTheater") );
        notifNewInHomeShowsSwitch.setChecked( prefs.getBooleanPref("prefNotifNewInHomeShows") );
        notifNewInTopMoviesSwitch.setChecked( prefs.getBooleanPref("prefNotifNewInTopMovies") );
        notifShowsTimeSwitch.setChecked( prefs.getBooleanPref("prefNotifShowsTime") );
        notifNewsMoviesSwitch.setChecked( prefs.getBooleanPref("prefNotifNewsMovies") );
        notifNewsPersonsSwitch.setChecked( prefs.getBooleanPref("prefNotifNewsPersons"));
        notifNewVideosForWatchlistSwitch.setChecked( prefs.getBooleanPref("prefNotifNewVideosForWatchlist") );
        notifNewPicsForWatchlistSwitch.setChecked( prefs.getBooleanPref("prefNotifNewPicsForWatchlist") );
        notifInTheaterSwitch.setChecked( prefs.getBooleanPref("prefNotifInTheater") );
        notifChangesInListsSwitch.setChecked( prefs.getBooleanPref("prefNotifChangesInLists") );
        notifNewReviewSwitch.setChecked( prefs.getBooleanPref("prefNotifNewReview") );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preference, container, false);
    }

    /**
     * Adds recoloring of the root to the base refresh. It needs root to have been bound by
     * onViewCreated.
     */
    @Override
    public void refresh() {
    	super.refresh();

        ThemeColorizer.applyThemeColors(getActivity(), root);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built before any listener is registered or any switch is loaded, since both paths read
        // or write through it.
        prefs = new PreferenceStore(getActivity());
    
    	root = (ViewGroup) view.findViewById(R.id.root);
    	darkThemeSwitch = (SwitchButton) view.findViewById(R.id.pref_dark_theme);
        persianNamesSwitch = (SwitchButton) view.findViewById(R.id.pref_names_persian);
        videoQualitySwitch = (SwitchButton) view.findViewById(R.id.pref_video_quality);

        notifMainSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_main);
        notifNewVideosSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_new_videos);
        notifTopNewsSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_top_news);
        notifNewInTheaterSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_new_in_theater);
        notifNewInHomeShowsSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_new_in_home_shows);
        notifNewInTopMoviesSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_new_in_top_movies);
        notifShowsTimeSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_shows_time);
        notifNewsMoviesSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_news_movies);
        notifNewsPersonsSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_news_persons);
        notifNewVideosForWatchlistSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_new_videos_for_watchlist);
        notifNewPicsForWatchlistSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_new_pics_for_watchlist);
        notifInTheaterSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_in_theater);
        notifChangesInListsSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_changes_in_lists);
        notifNewReviewSwitch = (SwitchButton) view.findViewById(R.id.pref_notif_new_review);
        
        currentVersionText = (TextView) view.findViewById(R.id.pref_current_version);
        websiteImage = (ImageView) view.findViewById(R.id.anoons_site);
        bazaarImage = (ImageView) view.findViewById(R.id.bazaar);
        telegramImage = (ImageView) view.findViewById(R.id.telegram);
        instagramImage = (ImageView) view.findViewById(R.id.instagram);

        // Applied before the switches are loaded so the screen starts in the current theme colors.
        ThemeColorizer.applyThemeColors(getActivity(), root);
        
        // Every switch shares this fragment as its listener, and onCheckedChanged separates them
        // by view id. A switch left out here still loads its value but never saves changes.
        darkThemeSwitch.setOnCheckedChangeListener(this);
        persianNamesSwitch.setOnCheckedChangeListener(this);
        videoQualitySwitch.setOnCheckedChangeListener(this);
        notifMainSwitch.setOnCheckedChangeListener(this);
        notifNewVideosSwitch.setOnCheckedChangeListener(this);
        notifTopNewsSwitch.setOnCheckedChangeListener(this);
        notifNewInTheaterSwitch.setOnCheckedChangeListener(this);
        notifNewInHomeShowsSwitch.setOnCheckedChangeListener(this);
        notifNewInTopMoviesSwitch.setOnCheckedChangeListener(this);
        notifShowsTimeSwitch.setOnCheckedChangeListener(this);
        notifNewsMoviesSwitch.setOnCheckedChangeListener(this);
        notifNewsPersonsSwitch.setOnCheckedChangeListener(this);
        notifNewVideosForWatchlistSwitch.setOnCheckedChangeListener(this);
        notifNewPicsForWatchlistSwitch.setOnCheckedChangeListener(this);
        notifInTheaterSwitch.setOnCheckedChangeListener(this);
        notifChangesInListsSwitch.setOnCheckedChangeListener(this);
        notifNewReviewSwitch.setOnCheckedChangeListener(this);
        
        syncSwitchStates();
        
        // Looks up this app's own package to show its version name. If the lookup throws
        // NameNotFoundException, the text is cleared instead.
        PackageInfo pInfo = null;
        try {
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			if (pInfo != null) {
				currentVersionText.setText(pInfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			currentVersionText.setText("");
		}
        
        websiteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The site link always opens its fixed web address with ACTION_VIEW; unlike the
				// other three links, it makes no installed-app check.
				Intent website = new Intent(Intent.ACTION_VIEW);
				website.setData(Uri.parse("http://moviehub.example"));
				startActivity(website);
			}
		});
        
        // Each link opens the native app when it is installed, otherwise the web page
        bazaarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bazaar = new Intent(Intent.ACTION_VIEW);
				try {
					// getPackageInfo throws NameNotFoundException when the package is not
					// installed. The empty catch then sends control to the web fallback below.
					PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("com.farsitel.bazaar", 0);
					if (pinfo != null) {
						bazaar.setData(Uri.parse("bazaar://details?id=com.example.moviedb"));
						// setPackage limits the intent to that installed app, so the app-specific
						// link is not offered to other handlers.
						bazaar.setPackage("com.farsitel.bazaar");
						startActivity(bazaar);
						// Returning here keeps the web fallback below from starting as well.
						return ;
					}
				} catch (PackageManager.NameNotFoundException e) {}
				
				bazaar.setData(Uri.parse("https://cafebazaar.ir/app/com.example.moviedb"));
				startActivity(bazaar);
			}
		});
        
        telegramImage.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	// Unlike the other app links, this intent gets no package, so once the installed
            	// check passes, any app that handles the link scheme can open it.
            	Intent telegram = new Intent();
            	telegram.setAction(Intent.ACTION_VIEW);
            	try {
            		PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("org.telegram.messenger", 0);
					if (pinfo != null) {
						telegram.setData(Uri.parse("tg://resolve?domain=moviehub"));
						startActivity(telegram);
						return ;
					}
				} catch (PackageManager.NameNotFoundException e) {}
            	
            	telegram.setData(Uri.parse("http://www.telegram.me/moviehub"));
            	startActivity(telegram);
            }
        });
        
        instagramImage.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	Intent instagram = new Intent();
            	instagram.setAction(Intent.ACTION_VIEW);
            	try {
            		PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo("com.instagram.android", 0);
					if (pinfo != null) {
						instagram.setData(Uri.parse("http://instagram.com/_u/moviehub.example"));
						// Pinned to the installed app like the store link, so its own handler
						// opens the profile link.
						instagram.setPackage("com.instagram.android");
						startActivity(instagram);
						return ;
					}
				} catch (PackageManager.NameNotFoundException e) {}
            	
            	instagram.setData(Uri.parse("http://instagram.com/moviehub.example"));
            	startActivity(instagram);
            }
        });
    }

    /**
     * Drives the theme switch from outside this fragment and needs onViewCreated to have bound
     * darkThemeSwitch first. The listener is attached by then, so a change here goes through
     * onCheckedChanged, which stores and applies the theme.
     */
    public void setDarkThemeChecked(boolean darkThemeChecked) {
        if ( darkThemeChecked )
            darkThemeSwitch.setChecked( true );
        else
            darkThemeSwitch.setChecked( false );
    }

	@Override
	public String getTitle() {
        return getResources().getString(R.string.preferences);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ids are compared one by one; a view whose id is not listed is ignored.
		if (buttonView.getId() == R.id.pref_dark_theme) {
			// The reverse of the reading in syncSwitchStates: checked becomes mode 0 and unchecked
			// becomes 1.
			if (isChecked)
				ApplicationContext.themeMode = 0;
	        else
	        	ApplicationContext.themeMode = 1;
			
	        // The new mode is assigned first, so prefs.setTheme saves it before this screen and
	        // the others are recolored.
	        prefs.setTheme(ApplicationContext.themeMode);
	        refresh();

            ((MainActivity)getActivity()).updateTheme();
            
            // The menu is found by its tag and recolored only when it exists and is a
            // MenuFragment; otherwise the theme still changes here and in the activity.
            Fragment menuFragment = FragmentHelper.findFragmentByTag(getActivity(), "FRAGMENT_MENU");
	        if ( menuFragment != null && menuFragment instanceof MenuFragment ) {
                ((MenuFragment)menuFragment).applyTheme();
	        }
		} else if (buttonView.getId() == R.id.pref_names_persian) {
			prefs.putBooleanPref("prefNamesPersian", isChecked);
			// Also mirrored into SessionCache.namesInPersian so the running session follows the switch
			// without re-reading preferences.
			SessionCache.namesInPersian = isChecked;
		} else if (buttonView.getId() == R.id.pref_video_quality) {
			// Each remaining branch only stores the new state under its key. The key strings must
			// match those in syncSwitchStates exactly, or a change is saved under one key and
			// loaded from another.
			prefs.putBooleanPref("prefVideoQuality", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_main) {
			prefs.putBooleanPref("prefNotifMain", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_new_videos) {
			prefs.putBooleanPref("prefNotifNewVideos", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_top_news) {
			prefs.putBooleanPref("prefNotifTopNews", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_new_in_theater) {
			prefs.putBooleanPref("prefNotifNewInTheater", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_new_in_home_shows) {
			prefs.putBooleanPref("prefNotifNewInHomeShows", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_new_in_top_movies) {
			prefs.putBooleanPref("prefNotifNewInTopMovies", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_shows_time) {
			prefs.putBooleanPref("prefNotifShowsTime", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_news_movies) {
			prefs.putBooleanPref("prefNotifNewsMovies", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_news_persons) {
			prefs.putBooleanPref("prefNotifNewsPersons", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_new_videos_for_watchlist) {
			prefs.putBooleanPref("prefNotifNewVideosForWatchlist", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_new_pics_for_watchlist) {
			prefs.putBooleanPref("prefNotifNewPicsForWatchlist", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_in_theater) {
			prefs.putBooleanPref("prefNotifInTheater", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_changes_in_lists) {
			prefs.putBooleanPref("prefNotifChangesInLists", isChecked);
		} else if (buttonView.getId() == R.id.pref_notif_new_review) {
			prefs.putBooleanPref("prefNotifNewReview", isChecked);
		}
	}
}
