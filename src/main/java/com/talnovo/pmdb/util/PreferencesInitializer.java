/*
 * Writes first-run values for display and notification settings through PreferenceStore, including
 * the IS_PREFS_INITIALIZED flag. Each call overwrites the user's current values for all these keys
 * with these fixed values.
 */
package com.talnovo.pmdb.util;

import android.content.Context;

public class PreferencesInitializer {

    public void initDefaults(Context context) {

        // A fresh store is created on each call, and every put below is a separate apply.
        PreferenceStore prefStore = new PreferenceStore(context);

        // client defaults

        prefStore.putBooleanPref("IS_PREFS_INITIALIZED", true);
        prefStore.putBooleanPref("prefNamesPersian", true);
        prefStore.putBooleanPref("prefVideoQuality", true);

        // push defaults

        prefStore.putBooleanPref("prefNotifMain", true);
        // Of the notification settings, only prefNotifMain, prefNotifNewVideos and
        // prefNotifNewInTheater start true; all the others start false.
        prefStore.putBooleanPref("prefNotifNewVideos", true);
        prefStore.putBooleanPref("prefNotifTopNews", false);
        prefStore.putBooleanPref("prefNotifNewInTheater", true);
        prefStore.putBooleanPref("prefNotifNewInHomeShows", false);
        prefStore.putBooleanPref("prefNotifNewInTopMovies", false);
        prefStore.putBooleanPref("prefNotifShowsTime", false);
        prefStore.putBooleanPref("prefNotifNewsMovies", false);
        prefStore.putBooleanPref("prefNotifNewsPersons", false);
        prefStore.putBooleanPref("prefNotifNewVideosForWatchlist", false);
        prefStore.putBooleanPref("prefNotifNewPicsForWatchlist", false);
        prefStore.putBooleanPref("prefNotifInTheater", false);
        prefStore.putBooleanPref("prefNotifChangesInLists", false);
        prefStore.putBooleanPref("prefNotifNewReview", false);
    }
}
