package com.talnovo.pmdb.util;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.model.SearchState;
import com.talnovo.pmdb.model.Cinema;
import com.talnovo.pmdb.model.Section;
import com.talnovo.pmdb.model.Movie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state kept in static fields, with no lock around any read or write.
 */
public class SessionCache {

    public static boolean isDataLoaded = false;
    public static boolean isUpdating = false;
    public static boolean isSyncing = false;
    public static boolean isPaused = false;
    public static boolean isMuted = false;
    public static String currentQuery = "";
    public static boolean isEnabled = true;
    public static List<String> pendingCodes = new ArrayList<>();
    public static List<String> pendingNames = new ArrayList<>();
    public static Integer pageCount = 0;
    public static Integer totalCount = 0;
    public static Integer itemCount = 0;
    public static Integer offsetCount = 0;
    public static Integer resultCount = 0;
    /**
     * These two lists start as null, unlike the other lists. clearAll sets them back to null, so
     * readers must check for null.
     */
    public static List<Cinema> cinemaItems;
    public static List<Cinema> cinemaItemsAlt;
    public static Map<String, List<Section>> itemsByKey = new HashMap<>();
    public static Map<String, Boolean> flagsByKey = new HashMap<>();
    public static Map<String, Integer> countsByKey = new HashMap<>();
    public static Map<String, Integer> indexByKey = new HashMap<>();
    public static List<SearchState> moviesList = new ArrayList<>();
    public static List<SearchState> seriesList = new ArrayList<>();
    public static List<Movie> topItems = new ArrayList<>();
    public static List<Person> extraItems = new ArrayList<>();
    public static List<Movie> recentItems = new ArrayList<>();
    public static List<Movie> featuredItems = new ArrayList<>();
    public static List<Movie> cachedItems = new ArrayList<>();
    /**
     * themeColorIds and alphabet both hold 26 entries, in matching order.
     */
    public static int[] themeColorIds = {R.color.lc1, R.color.lc2, R.color.lc3, R.color.lc4, R.color.lc5,
            R.color.lc6, R.color.lc7, R.color.lc8, R.color.lc9, R.color.lc10, R.color.lc11, R.color.lc12,
            R.color.lc13, R.color.lc14, R.color.lc15, R.color.lc16, R.color.lc17, R.color.lc18, R.color.lc19,
            R.color.lc20, R.color.lc21, R.color.lc22, R.color.lc23, R.color.lc24, R.color.lc25, R.color.lc26};
    public static String[] alphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static List<SearchState> combinedList;

    /**
     * Builds a new list on every call, movies first and then series. Adding to or removing from
     * the result does not change moviesList or seriesList, but the elements themselves are shared.
     */
    public static List<SearchState> getCombinedList(){
        combinedList = new ArrayList<>();
        combinedList.addAll(moviesList);
        combinedList.addAll(seriesList);
        return combinedList;
    }

    /**
     * Resets the cached data and counters only. The boolean flags, currentQuery, themeColorIds and
     * alphabet keep their values.
     */
    public static void clearAll() {
        cinemaItems = null;
        cinemaItemsAlt = null;
        // Collections are replaced rather than cleared, so a reference taken before the reset
        // still sees the old contents.
        itemsByKey = new HashMap<>();
        flagsByKey = new HashMap<>();
        countsByKey = new HashMap<>();
        indexByKey = new HashMap<>();
        combinedList = null;
        moviesList = new ArrayList<>();
        seriesList = new ArrayList<>();
        pendingCodes = new ArrayList<>();
        pendingNames = new ArrayList<>();
        topItems = new ArrayList<>();
        extraItems = new ArrayList<>();
        recentItems = new ArrayList<>();
        featuredItems = new ArrayList<>();
        cachedItems = new ArrayList<>();
        pageCount = 0;
        totalCount = 0;
        itemCount = 0;
        offsetCount = 0;
        resultCount = 0;
    }
}
