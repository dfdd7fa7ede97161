/*
 * Reads and writes the app's settings, credentials and small id lists in a single
 * SharedPreferences file. Lists are stored as comma-joined strings: each add method reads the
 * string, appends ",value" (no leading comma when the string is empty) and writes it back, and the
 * matching getter splits on commas. Numeric lists drop pieces that AppUtils.isNumeric rejects,
 * while string lists keep every piece. Missing keys read as null, false or 0, depending on the
 * getter.
 */
package com.talnovo.pmdb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything lives in the private "talnovo" preferences file. Each setter applies at once, and
 * apply() writes to disk in the background.
 */
public class PreferenceStore {

    SharedPreferences prefs;
    Context context;

    public PreferenceStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("talnovo", Context.MODE_PRIVATE);
    }

    public String getUsername() {
        return prefs.getString("username", null);
    }

    public void setTheme(int themeMode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("theme", themeMode);
        editor.apply();
    }

    /**
     * Duplicates are not checked: adding 7 to an empty store gives "7", then adding 12 gives
     * "7,12", and adding 7 again gives "7,12,7".
     */
    public void addSeenPush(Integer id) {
        String ids = prefs.getString("seen_pushes", "");
        if (!ids.isEmpty()) ids += ",";
        ids += id;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("seen_pushes", ids);
        editor.apply();
    }

    public void setDeviceId(String deviceId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("device_id", deviceId);
        editor.apply();
    }

    public void putIntPref(String name, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    /**
     * Both keys are written in one editor, so they are applied together.
     */
    public void setCredentials(String username, String password) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }

    public void putBooleanPref(String name, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    /**
     * Same append scheme as addSeenPush. The log right after apply already shows the new value,
     * because apply updates the in-memory preferences at once.
     */
    public void addSeenMessage(Integer id) {
        String ids = prefs.getString("seen_messages", "");
        if (!ids.isEmpty()) ids += ",";
        ids += id;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("seen_messages", ids);
        editor.apply();

        Log.d("MESSAGE_COMMA_SEPARATED", "messages: " + prefs.getString("seen_messages", ""));
    }

    /**
     * Replaces the whole stored string; getWatchlist later splits it on commas.
     */
    public void setWatchlist(String ids) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("watchlist", ids);
        editor.apply();
    }

    public String getPassword() {
        return prefs.getString("password", null);
    }

    public void setFavorites(String favorites) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("favorites", favorites);
        editor.apply();
    }

    /**
     * Returns 0 when no theme has ever been saved.
     */
    public int getTheme() {
        return prefs.getInt("theme", 0);
    }

    public void setVote35CellNo(String cellNo) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("vote35_cellno", cellNo);
        editor.apply();
    }

    /**
     * After this call, getUsername and getPassword return null.
     */
    public void clearCredentials() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("username");
        editor.remove("password");
        editor.apply();
    }

    /**
     * A movie code that contains a comma is read back as two separate entries.
     */
    public void addVote35Wrong(String movieCode) {
        String ids = prefs.getString("vote35_wrong", "");
        if (!ids.isEmpty()) ids += ",";
        ids += movieCode;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("vote35_wrong", ids);
        editor.apply();
    }

    public void addVote35Correct(String movieCode) {
        String ids = prefs.getString("vote35_correct", "");
        if (!ids.isEmpty()) ids += ",";
        ids += movieCode;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("vote35_correct", ids);
        editor.apply();
    }

    public boolean isCommented() {
        return getBooleanPref("commented");
    }

    /**
     * The commented flag uses the generic boolean helpers under the key "commented", so it reads
     * false until this is called.
     */
    public void markCommented() {
        putBooleanPref("commented", true);
    }

    public boolean getBooleanPref(String name) {
        return prefs.getBoolean(name, false);
    }

    public int getIntPref(String name) {
        return prefs.getInt(name, 0);
    }

    /**
     * "7,12" gives [7, 12]. A piece that AppUtils.isNumeric accepts but that does not fit in an
     * int would make Integer.valueOf throw NumberFormatException.
     */
    public List<Integer> getSeenPushIds() {
        List<Integer> ids = new ArrayList<>();
        String[] oldIds = prefs.getString("seen_pushes", "").split(",");
        for (String id : oldIds) {
            if (id != null && AppUtils.isNumeric(id)) {
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }

    public List<Integer> getSeenMessageIds() {
        List<Integer> ids = new ArrayList<>();
        String[] oldIds = prefs.getString("seen_messages", "").split(",");
        for (String id : oldIds) {
            if (id != null && AppUtils.isNumeric(id)) {
                ids.add(Integer.valueOf(id));
            }
        }
        for (int id : ids) Log.d("MESSAGE_IDS", "message id: " + id);
        return ids;
    }

    /**
     * split drops trailing empty pieces, but an empty store still splits into one empty string. So
     * "" gives [""], not an empty list, "a,b" gives [a, b], and "a,b," also gives [a, b].
     */
    public List<String> getWatchlist() {
        List<String> ids = new ArrayList<>();
        String[] oldIds = prefs.getString("watchlist", "").split(",");
        for (String id : oldIds) {
            if (id != null) ids.add(id);
        }
        return ids;
    }

    public List<String> getFavorites() {
        List<String> ids = new ArrayList<>();
        String[] oldIds = prefs.getString("favorites", "").split(",");
        for (String id : oldIds) {
            if (id != null) ids.add(id);
        }
        return ids;
    }

    public int getEnterAppCount() {
        return getIntPref("no_of_enter_app");
    }

    /**
     * Reads the count and stores it plus one; since the count starts at 0, the first call stores
     * 1.
     */
    public void incrementEnterAppCount() {
        putIntPref("no_of_enter_app", getIntPref("no_of_enter_app") + 1);
    }

    public String getVote35CellNo() {
        return prefs.getString("vote35_cellno", null);
    }

    public boolean hasVote35General() {
        return prefs.getBoolean("vote35_general", false);
    }

    /**
     * This class only ever sets the flag to true; no method here clears it.
     */
    public void setVote35General() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("vote35_general", true);
        editor.apply();
    }

    /**
     * Same splitting as getWatchlist: an empty store yields a list holding one empty string.
     */
    public List<String> getVote35Wrong() {
        List<String> codes = new ArrayList<>();
        String[] oldCodes = prefs.getString("vote35_wrong", "").split(",");
        for (String code : oldCodes) {
            if (code != null) codes.add(code);
        }
        return codes;
    }

    public List<String> getVote35Correct() {
        List<String> codes = new ArrayList<>();
        String[] oldCodes = prefs.getString("vote35_correct", "").split(",");
        for (String code : oldCodes) {
            if (code != null) codes.add(code);
        }
        return codes;
    }
}
