/*
 * Runs the app's user actions over the network and keeps the shared session state in step with the
 * answers. Each method builds one request, queues it on PhotoLoader's request queue and returns at
 * once. The work happens later in Volley callbacks on the main thread: they read the status field,
 * update SessionCache and the stored preferences, show a toast or snackbar, and notify screens by
 * refreshing an adapter or posting EventBus events. The three toggle methods first check
 * connectivity and login; they return false without sending anything when either check stops them,
 * and true once the request is queued.
 */
package com.talnovo.pmdb.network;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.AuthenticateActivity;
import com.talnovo.pmdb.event.EnabledEvent;
import com.talnovo.pmdb.event.ListsChangedEvent;
import com.talnovo.pmdb.event.LoginStateEvent;
import com.talnovo.pmdb.event.RefreshEvent;
import com.talnovo.pmdb.event.WatchlistChangedEvent;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.model.Movie;
import com.talnovo.pmdb.model.Person;
import com.talnovo.pmdb.h.ratings.RatingsRequest;
import com.talnovo.pmdb.api.user.FavoriteToggleRequest;
import com.talnovo.pmdb.api.user.LikedToggleRequest;
import com.talnovo.pmdb.api.user.WatchlistToggleRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.Constants;
import com.talnovo.pmdb.util.LoginGuard;
import com.talnovo.pmdb.util.PreferenceStore;
import com.talnovo.pmdb.util.SessionCache;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every result lands in SessionCache, PreferenceStore,
 * ApplicationContext.username or a posted event.
 */
public class MovieActions {


    /**
     * Sends the credentials. On a reply with status 0 it records the user as logged in: the
     * username in ApplicationContext, the credentials, watchlist codes and favorite codes in
     * PreferenceStore, and the codes and counts in SessionCache. authenticate picks the caller's
     * mode. With false, the login screen is finished on success and shows a snackbar on failure.
     * With true, a failure posts a sticky LoginStateEvent and clears the stored credentials.
     * Sticky posting lets subscribers that register after the reply still receive the event.
     */
    public void login(final Context context, final View view, final String username, final String password, final boolean authenticate, final Bundle extras) {

        LoginRequest loginRequest = new LoginRequest(
                username, password,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A null context skips all handling, so no state changes and no event is
                        // posted.
                        if(context != null)
                        {
                            try {

                                PreferenceStore store = new PreferenceStore(context);

                                // getString throws JSONException when a field is missing, and the
                                // catch at the end stops handling there. If a later field such as
                                // rsize or fcodes is missing, the earlier fields are already
                                // stored and no LoginStateEvent is posted.
                                String status = response.getString("status");

                                if(status.equals("0"))
                                {
                                    ApplicationContext.username = username;

                                    //save username and password in preferences
                                    store.setCredentials(username, password);

                                    // wcodes is a comma list of movie codes, and the empty string
                                    // adds none. For example, "a1,b2" adds a1 and b2 to whatever
                                    // SessionCache.watchlistCodes already holds, since nothing
                                    // here clears that collection first.
                                    String wCodes = response.getString("wcodes");
                                    store.setWatchlist(wCodes);
                                    if(!wCodes.isEmpty())
                                    {
                                        List<String> watchlist = Arrays.asList(wCodes.split(","));
                                        for(String code : watchlist)
                                        {
                                            SessionCache.watchlistCodes.add(code);
                                        }
                                    }

                                    SessionCache.watchlistCount = SessionCache.watchlistCodes.size();
                                    // The three counts arrive as decimal strings; for example,
                                    // "12" sets ratingCount to 12.
                                    SessionCache.ratingCount = Integer.valueOf(response.getString("rsize"));
                                    SessionCache.checkinCount = Integer.valueOf(response.getString("csize"));
                                    SessionCache.ownMovieCount = Integer.valueOf(response.getString("osize"));

                                    // fcodes lists favorite person codes in the same comma format
                                    // and is stored and added the same way.
                                    String fCodes = response.getString("fcodes");
                                    store.setFavorites(fCodes);
                                    if(!fCodes.isEmpty())
                                    {
                                        List<String> favorites = Arrays.asList(fCodes.split(","));
                                        for(String code : favorites)
                                        {
                                            SessionCache.favoritePersonCodes.add(code);
                                        }
                                    }

                                    SessionCache.favoritePersonCount = SessionCache.favoritePersonCodes.size();

                                    // Interactive login posts (true, false, extras) and closes the
                                    // hosting screen; the cast requires context to be an
                                    // AppCompatActivity.
                                    if(authenticate == false)
                                    {
                                        EventBus.getDefault().postSticky(new LoginStateEvent(true, false, extras));
                                        if(context != null)
                                            ((AppCompatActivity) context).finish();
                                    }
                                    else {
                                        // A background login keeps the current screen open and
                                        // only posts (true, true, extras).
                                        EventBus.getDefault().postSticky(new LoginStateEvent(true, true, extras));
                                    }

                                }
                                else{

                                    // Any status other than 0 is treated as rejected credentials.
                                    if(authenticate == false)
                                    {
                                        // The keyboard and snackbar calls need both view and
                                        // context, and either being null skips them.
                                        if(view != null && context != null) {
                                            AppUtils.hideKeyboard(view, context);
                                            AppUtils.showRedSnackbar(view, R.string.error_username_or_password_wrong);
                                        }

                                        //for AuthenticateActivity...
                                        if(context instanceof AuthenticateActivity)
                                            ((AuthenticateActivity) context).showLoading(false);

                                    }
                                    else {

                                        // A failed background check posts (false, true, extras)
                                        // and then forgets the user. The stored credentials are
                                        // cleared and ApplicationContext.username is nulled, so
                                        // requests built later read a null username.
                                        EventBus.getDefault().postSticky(new LoginStateEvent(false, authenticate, extras));

                                        store.clearCredentials();

                                        ApplicationContext.username = null;

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                },
                new Response.ErrorListener() {

                    // A reply whose body is not a JSON object also lands here, as the ParseError
                    // from BaseJsonRequest.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error:", error.toString());
                        // no answer: the login screen stops loading and asks to try again; stored credentials stay
                        if(view != null && context != null)
                            AppUtils.showRedSnackbar(view, R.string.error_please_try_again);
                        if(context instanceof AuthenticateActivity)
                            ((AuthenticateActivity) context).showLoading(false);
                    }
                });

        // Every method here queues on the same PhotoLoader instance, and the call returns before
        // any reply arrives.
        PhotoLoader.getInstance(context).addToRequestQueue(loginRequest);

    }



    /**
     * Refills items with the user's rated movies for the given rating, leaving out the movie whose
     * key equals code; none is left out when code is null. Rows are appended only when the reply
     * arrives. A JSON error partway through keeps the rows parsed so far, and the adapter is still
     * notified after the catch.
     */
    public void loadRatings(final List<BaseItem> items, final Integer rating, final String code, final Context context, final RecyclerView.Adapter adapter) {

        items.clear();
        // the shown rows follow the cleared list at once, also when no answer comes
        adapter.notifyDataSetChanged();

        // The username is read now, when the request is built, not when the reply comes.
        RatingsRequest ratingsRequest = new RatingsRequest(
                ApplicationContext.username, rating,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray movies = response.getJSONArray("ratings");
                            for (int i = 0; i < movies.length(); i++) {

                                JSONObject jsonObj = movies.getJSONObject(i);

                                Movie movie = new Movie();
                                movie.key = jsonObj.getString("code");

                                // Example: with code "m7" and a reply listing m3, m7 and m9, the
                                // rows become m3 and m9.
                                if(code == null || !movie.key.equals(code))
                                {
                                    movie.nameFa = jsonObj.getString("nameP");
                                    movie.nameEn = jsonObj.getString("nameE");
                                    movie.title = movie.chooseName(true);
                                    movie.year = jsonObj.getString("year");
                                    movie.duration = jsonObj.getString("duration");
                                    movie.genres = jsonObj.getString("genres");
                                    movie.contentRating = jsonObj.getString("rate");
                                    // iRating may be missing and then defaults to 0. pRating and
                                    // uRating are required, and a missing one throws and ends
                                    // parsing for the rest of the list.
                                    movie.imdbRating = (float) jsonObj.optDouble("iRating", 0);
                                    movie.pmdbRating = Float.valueOf(jsonObj.getString("pRating"));
                                    movie.imageCode = jsonObj.getString("imageCode");
                                    movie.userRating = jsonObj.getInt("uRating");
                                    items.add(movie);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        //do this to update RecyclerView
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {

                    // On failure, items stays empty after the earlier clear, and only a log line
                    // records the error.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error:", error.toString());
                    }
                });

        PhotoLoader.getInstance(context).addToRequestQueue(ratingsRequest);
    }



    /**
     * Sends a like or unlike for code. It returns false without a request when offline or when the
     * login guard stops it, and true once the request is queued. The reply posts an EnabledEvent:
     * liked on status 0, and !liked on status 1 or any other status, each with its own toast.
     * Nothing in SessionCache changes.
     */
    public boolean submitLike(int type, String username, String code, final boolean liked, final Context context, final RecyclerView.Adapter adapter) {

        if(!isOnline(context)) return false;

        // All three toggles use the watchlist login message for the guard. A true result from
        // showLoginIfNeeded ends the action before any request, and the cast requires context to
        // be an AppCompatActivity.
        LoginGuard loginGuard = new LoginGuard(context.getResources().getString(R.string.goto_login_dialog_for_watchlist));
        if(loginGuard.showLoginIfNeeded(((AppCompatActivity) context).getSupportFragmentManager()))
            return false;

        LikedToggleRequest likedToggle = new LikedToggleRequest(
                type,
                username,
                code,
                liked,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            String status = response.getString("status");

                            if(status.equals("0"))
                            {
                                Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new EnabledEvent(liked));
                            }
                            else if(status.equals("1"))
                            {
                                Toast.makeText(context, R.string.already_liked, Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new EnabledEvent(!liked));
                            }
                            else {
                                Toast.makeText(context, R.string.unsuccessful, Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new EnabledEvent(!liked));
                            }

                            // The adapter is optional; without one, only the EnabledEvent reaches
                            // other screens.
                            if(adapter != null)
                                adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error:", error.toString());
                    }
                });

        PhotoLoader.getInstance(context).addToRequestQueue(likedToggle);

        return true;
    }



    /**
     * Shows the not_online toast itself, so callers only need to return false; every toggle calls
     * it first.
     */
    public boolean isOnline(Context context) {
        if(!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.not_online, Toast.LENGTH_SHORT).show();
            return false;
        }
        else
            return true;
    }



    /**
     * Adds person to favorites when person.isSaved() is false and removes it when it is true.
     * isSaved() is read twice, once to set the request's direction and again in the reply to
     * choose add or remove, so the two reads must agree.
     */
    public boolean togglePersonFavorite(String username, final Person person, final Context context, final RecyclerView.Adapter adapter, final boolean sendEvent) {

        if(!isOnline(context)) return false;

        LoginGuard loginGuard = new LoginGuard(context.getResources().getString(R.string.goto_login_dialog_for_watchlist));
        if(loginGuard.showLoginIfNeeded(((AppCompatActivity) context).getSupportFragmentManager()))
            return false;

        FavoriteToggleRequest favoriteToggle = new FavoriteToggleRequest(
                username,
                person.key,
                !person.isSaved(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            PreferenceStore store = new PreferenceStore(context);

                            String status = response.getString("status");
                            // Only status 0 changes any state; status 1 and other statuses only
                            // show a toast.
                            if (status.equals("0")) {
                                Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                                if(!person.isSaved())
                                {
                                    // The size check must come before the code list changes.
                                    // favoritePersons holds full Person objects and is touched
                                    // only when its size equals the code list's size, which the
                                    // code takes to mean the two lists are in step; otherwise it
                                    // is left as it is.
                                    if(SessionCache.favoritePersonCodes.size() == SessionCache.favoritePersons.size())
                                        SessionCache.favoritePersons.add(0,person);
                                    SessionCache.favoritePersonCodes.add(0,person.key);
                                    SessionCache.favoritePersonCount = SessionCache.favoritePersonCodes.size();
                                }
                                else{
                                    if(SessionCache.favoritePersonCodes.size() == SessionCache.favoritePersons.size())
                                        SessionCache.favoritePersons.remove(person);
                                    SessionCache.favoritePersonCodes.remove(person.key);
                                    SessionCache.favoritePersonCount = SessionCache.favoritePersonCodes.size();
                                }

                                if(SessionCache.favoritePersonCodes != null)
                                {
                                    // Joins the codes with commas in list order and drops the last
                                    // comma. Two codes give "p1,p2" and none give the empty
                                    // string, the same comma format that login stores through
                                    // setFavorites.
                                    String codes = "";
                                    Iterator it = SessionCache.favoritePersonCodes.iterator();
                                    while(it.hasNext()) {
                                        codes += ((String) it.next())+",";
                                    }
                                    if(codes.length()>0)
                                        codes = codes.substring(0, codes.length()-1);
                                    store.setFavorites(codes);
                                }
                                // ListsChangedEvent is posted only after a status 0 change.
                                EventBus.getDefault().post(new ListsChangedEvent());
                            }
                            else if (status.equals("1"))
                                Toast.makeText(context, R.string.already_added, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, R.string.unsuccessful, Toast.LENGTH_SHORT).show();

                            // An adapter takes precedence. With one, it is refreshed and sendEvent
                            // is ignored. Without one, sendEvent true posts RefreshEvent. With
                            // neither, nothing is refreshed.
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            else if(sendEvent){
                                EventBus.getDefault().post(new RefreshEvent());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error:", error.toString());
                    }
                });

        PhotoLoader.getInstance(context).addToRequestQueue(favoriteToggle);

        return true;

    }



    /**
     * Puts movie on one of three lists chosen by type. For Constants.WATCHLIST the flag is
     * !movie.isSaved(), so a saved movie is removed and an unsaved one added. For any other type
     * the flag is always true, so check-ins and owned movies are only ever added.
     */
    public boolean toggleMovieWatchlist(final String username, final Movie movie, final Integer type, final Context context, final RecyclerView.Adapter adapter, final boolean sendEvent) {

        if(!isOnline(context)) return false;

        LoginGuard loginGuard = new LoginGuard(context.getResources().getString(R.string.goto_login_dialog_for_watchlist));
        if(loginGuard.showLoginIfNeeded(((AppCompatActivity) context).getSupportFragmentManager()))
            return false;

        WatchlistToggleRequest watchlistToggle = new WatchlistToggleRequest(
                username,
                movie.key,
                !type.equals(Constants.WATCHLIST) || !movie.isSaved(),
                type,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            String status = response.getString("status");
                            if (status.equals("0")) {

                                PreferenceStore store = new PreferenceStore(context);

                                Toast.makeText(context, R.string.successful, Toast.LENGTH_SHORT).show();
                                // The watchlist branch mirrors the favorites update: size check
                                // first, then a prepend or removal of the code, then the count.
                                if(type.equals(Constants.WATCHLIST)) {
                                    if(!movie.isSaved())
                                    {
                                        if(SessionCache.watchlistCodes.size() == SessionCache.watchlistMovies.size())
                                            SessionCache.watchlistMovies.add(0,movie);
                                        SessionCache.watchlistCodes.add(0, movie.key);
                                        SessionCache.watchlistCount = SessionCache.watchlistCodes.size();
                                    }
                                    else{
                                        if(SessionCache.watchlistCodes.size() == SessionCache.watchlistMovies.size())
                                            SessionCache.watchlistMovies.remove(movie);
                                        SessionCache.watchlistCodes.remove(movie.key);
                                        SessionCache.watchlistCount = SessionCache.watchlistCodes.size();
                                    }
                                    if(SessionCache.watchlistCodes != null)
                                    {
                                        // The joined codes replace the stored watchlist in the
                                        // same comma format that login reads from wcodes, and
                                        // WatchlistChangedEvent follows.
                                        String codes = "";
                                        Iterator it = SessionCache.watchlistCodes.iterator();
                                        while(it.hasNext()) {
                                            codes += ((String) it.next())+",";
                                        }
                                        if(codes.length()>0)
                                            codes = codes.substring(0, codes.length()-1);
                                        store.setWatchlist(codes);
                                    }
                                    EventBus.getDefault().post(new WatchlistChangedEvent());
                                }
                                else if(type.equals(Constants.CHECKINS)) {
                                    // Check-ins and owned movies keep no code list; the count is
                                    // incremented and the movie prepended, and nothing here
                                    // removes them.
                                    SessionCache.checkinCount++;
                                    SessionCache.checkinMovies.add(0,movie);
                                }
                                else if(type.equals(Constants.OWN_MOVIES)) {
                                    SessionCache.ownMovieCount++;
                                    SessionCache.ownMovies.add(0,movie);
                                }
                                // ListsChangedEvent follows every status 0 reply, whatever the
                                // type, after any WatchlistChangedEvent.
                                EventBus.getDefault().post(new ListsChangedEvent());
                            }
                            else if(status.equals("1"))
                                Toast.makeText(context, R.string.already_added, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, R.string.unsuccessful, Toast.LENGTH_SHORT).show();

                            // The adapter and sendEvent follow the same precedence as in
                            // togglePersonFavorite.
                            if(adapter != null)
                                adapter.notifyDataSetChanged();
                            else if(sendEvent){
                                EventBus.getDefault().post(new RefreshEvent());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error:", error.toString());
                    }
                });

        PhotoLoader.getInstance(context).addToRequestQueue(watchlistToggle);

        return true;

    }

}
