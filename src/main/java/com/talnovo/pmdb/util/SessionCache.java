/*
 * Holds process-wide, in-memory state as public static fields that any code can read and replace.
 * This includes flags, counters, cached movie, person, cinema and image lists, and maps keyed by
 * string. No method here persists or synchronizes them; values last until the process ends or
 * clearAll resets the caches. getCombinedList merges the two SearchState lists on demand.
 */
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

public class SessionCache {

    public static boolean sadFlag = false;
    public static boolean sadpFlag = false;
    public static boolean trackingEnabled = false;
    public static boolean prallFlag = false;
    public static boolean prreFlag = false;
    public static String deviceId = "";
    public static boolean namesInPersian = true;
    public static List<String> watchlistCodes = new ArrayList<>();
    public static List<String> favoritePersonCodes = new ArrayList<>();
    /**
     * Boxed counters that start at 0 and are set back to 0 by clearAll.
     */
    public static Integer ratingCount = 0;
    public static Integer watchlistCount = 0;
    public static Integer favoritePersonCount = 0;
    public static Integer checkinCount = 0;
    public static Integer ownMovieCount = 0;
    /**
     * Unlike the other lists, these two start null, and clearAll sets them back to null, so
     * readers must handle null. NotificationIntentHandler also nulls videoPageList before opening
     * a video page.
     */
    public static List<Cinema> videoPageList;
    public static List<Cinema> homeVideos;
    /**
     * clearAll replaces these maps with new ones instead of emptying them, so code still holding
     * an old map keeps its old contents.
     */
    public static Map<String, List<Section>> imagesByCode = new HashMap<>();
    public static Map<String, Boolean> flagsByKey = new HashMap<>();
    public static Map<String, Integer> countsByKey = new HashMap<>();
    public static Map<String, Integer> indexByKey = new HashMap<>();
    public static List<SearchState> movieLists = new ArrayList<>();
    public static List<SearchState> personLists = new ArrayList<>();
    public static List<Movie> watchlistMovies = new ArrayList<>();
    public static List<Person> favoritePersons = new ArrayList<>();
    public static List<Movie> recentItems = new ArrayList<>();
    public static List<Movie> checkinMovies = new ArrayList<>();
    public static List<Movie> ownMovies = new ArrayList<>();
    /**
     * letterColorIds and alphabet both hold 26 entries, in matching order.
     */
    public static int[] letterColorIds = {R.color.lc1, R.color.lc2, R.color.lc3, R.color.lc4, R.color.lc5,
            R.color.lc6, R.color.lc7, R.color.lc8, R.color.lc9, R.color.lc10, R.color.lc11, R.color.lc12,
            R.color.lc13, R.color.lc14, R.color.lc15, R.color.lc16, R.color.lc17, R.color.lc18, R.color.lc19,
            R.color.lc20, R.color.lc21, R.color.lc22, R.color.lc23, R.color.lc24, R.color.lc25, R.color.lc26};
    /**
     * Index i pairs with letterColorIds[i]; for example, "C" at index 2 goes with R.color.lc3.
     */
    public static String[] alphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Only remembers the most recent getCombinedList result; clearAll sets it back to null.
     */
    private static List<SearchState> combinedList;

    /**
     * Builds a new list on every call, movie lists first and then person lists. Adding to or
     * removing from the result does not change movieLists or personLists, but the elements
     * themselves are shared.
     */
    public static List<SearchState> getCombinedList(){
        // With movieLists [m1] and personLists [p1, p2], the result is [m1, p1, p2].
        combinedList = new ArrayList<>();
        combinedList.addAll(movieLists);
        combinedList.addAll(personLists);
        return combinedList;
    }

    /**
     * Resets the cached data and counters only. The boolean flags, deviceId, letterColorIds and
     * alphabet keep their values.
     */
    public static void clearAll() {
        // Each field gets a new, empty list or map rather than being cleared in place, so lists
        // already handed out are not emptied.
        videoPageList = null;
        homeVideos = null;
        imagesByCode = new HashMap<>();
        flagsByKey = new HashMap<>();
        countsByKey = new HashMap<>();
        indexByKey = new HashMap<>();
        combinedList = null;
        movieLists = new ArrayList<>();
        personLists = new ArrayList<>();
        watchlistCodes = new ArrayList<>();
        favoritePersonCodes = new ArrayList<>();
        watchlistMovies = new ArrayList<>();
        favoritePersons = new ArrayList<>();
        recentItems = new ArrayList<>();
        checkinMovies = new ArrayList<>();
        ownMovies = new ArrayList<>();
        ratingCount = 0;
        watchlistCount = 0;
        favoritePersonCount = 0;
        checkinCount = 0;
        ownMovieCount = 0;
    }
}
