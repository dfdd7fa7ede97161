/*
 * Turns a notification's extras into navigation. The "type" extra picks a destination, and "code"
 * and "name" supply its arguments. The matching branch builds a fragment and passes it to
 * FragmentHelper.replaceFragment, which shows it in the container and adds it to the back stack.
 * Type "5" instead starts an image viewer activity. Each extra a branch uses is removed from the
 * intent, so the same intent does not navigate twice.
 */
package com.talnovo.pmdb.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talnovo.pmdb.R;
import com.talnovo.pmdb.activity.ImageViewerActivity;
import com.talnovo.pmdb.fragment.MovieProfileFragment;
import com.talnovo.pmdb.fragment.ShowtimesFragment;
import com.talnovo.pmdb.fragment.NewsDetailFragment;
import com.talnovo.pmdb.fragment.ProfileFragment;
import com.talnovo.pmdb.fragment.CommentListFragment;
import com.talnovo.pmdb.fragment.TheaterFragment;
import com.talnovo.pmdb.fragment.VideoFragment;

public class NotificationIntentHandler {

    /**
     * context is cast to FragmentActivity in every fragment branch, so any other kind of context throws
     * ClassCastException. The result is true once a page replaced the container.
     */
    public boolean handleNotificationIntent(Intent intent, Context context) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Without a "type" key the method changes nothing and returns false.
            if (extras != null && extras.containsKey("type")) {
                String type = extras.getString("type");
                // "type" is removed before any branch is chosen. A second call with the same
                // intent therefore returns false, even when this call navigated nowhere because
                // the type was unknown or "code" was missing.
                intent.removeExtra("type");
                // Type "1", and any value no branch below matches, fall through to return false.
                if (type != null && !type.equals("1")) {
                    // The theater page is the only fragment destination that needs no "code"
                    // extra.
                    if (type.equals("11")) { // theater
                        TheaterFragment frag = new TheaterFragment();
                        FragmentHelper.replaceFragment((FragmentActivity) context, frag, R.id.container, "FRAGMENT_THEATER_ROOT");
                        return true;
                    } else if (type.equals("6")) { // featured videos
                        // Clears SessionCache.videoPageList before opening the video list, so
                        // readers see null until it is filled again.
                        SessionCache.videoPageList = null;
                        // Types "6" and "7" both clear the video cache and open a VideoFragment
                        // under the tag "FRAGMENT_VIDEO". They differ only in the first argument
                        // ("bannerVideos" or "lastTrailers") and the fixed title passed third.
                        VideoFragment frag = VideoFragment.newInstance("bannerVideos", "", "\u0648\u06cc\u062f\u06cc\u0648\u0647\u0627\u06cc \u0648\u06cc\u0698\u0647");
                        FragmentHelper.replaceFragment((FragmentActivity) context, frag, R.id.container, "FRAGMENT_VIDEO");
                        return true;
                    } else if (type.equals("7")) { // latest videos
                        SessionCache.videoPageList = null;
                        VideoFragment frag = VideoFragment.newInstance("lastTrailers", "", "\u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646 \u0648\u06cc\u062f\u06cc\u0648\u0647\u0627");
                        FragmentHelper.replaceFragment((FragmentActivity) context, frag, R.id.container, "FRAGMENT_VIDEO");
                        return true;
                    } else if (type.equals("13")) { // showtimes
                        // Types "13" and "12" build the same ShowtimesFragment and differ only in
                        // the flag passed to setSource: true for "13", false for "12". When "code"
                        // is missing, nothing is removed and the method returns false.
                        String code = extras.getString("code");
                        if (code != null) {
                            intent.removeExtra("code");
                            ShowtimesFragment frag = new ShowtimesFragment();
                            frag.setSource(code, true);
                            FragmentHelper.replaceFragment((FragmentActivity) context, frag, R.id.container, "FRAGMENT_MOVIES_CINEMAS");
                            return true;
                        }
                    } else if (type.equals("12")) { // showtimes
                        String code = extras.getString("code");
                        if (code != null) {
                            intent.removeExtra("code");
                            ShowtimesFragment frag = new ShowtimesFragment();
                            frag.setSource(code, false);
                            FragmentHelper.replaceFragment((FragmentActivity) context, frag, R.id.container, "FRAGMENT_MOVIES_CINEMAS");
                            return true;
                        }
                    } else if (type.equals("10")) { // review
                        // Only "code" is required here. A missing "name" reaches
                        // CommentListFragment.newInstance as null.
                        String code = extras.getString("code");
                        String name = extras.getString("name");
                        if (code != null) {
                            intent.removeExtra("code");
                            intent.removeExtra("name");
                            CommentListFragment frag = CommentListFragment.newInstance(code, name, false);
                            FragmentHelper.replaceFragment((FragmentActivity) context, frag, R.id.container, "FRAGMENT_REVIEW");
                            return true;
                        }
                    } else if (type.equals("2")) { // movie
                        String code = extras.getString("code");
                        String name = extras.getString("name");
                        // Movie and person pages need both "code" and "name". If either is absent,
                        // both extras stay in the intent and the method returns false.
                        if (code != null && name != null) {
                            intent.removeExtra("code");
                            intent.removeExtra("name");
                            MovieProfileFragment frag = MovieProfileFragment.newInstance(code, name);
                            FragmentHelper.replaceFragment((FragmentActivity) context, frag, R.id.container, "FRAGMENT_MOVIE");
                            return true;
                        }
                    } else if (type.equals("3")) { // person
                        String code = extras.getString("code");
                        String name = extras.getString("name");
                        if (code != null && name != null) {
                            intent.removeExtra("code");
                            intent.removeExtra("name");
                            ProfileFragment frag = ProfileFragment.newInstance(code, name);
                            FragmentHelper.replaceFragment((FragmentActivity) context, frag, R.id.container, "FRAGMENT_PERSON");
                            return true;
                        }
                    } else if (type.equals("4")) { // news
                        String code = extras.getString("code");
                        if (code != null) {
                            intent.removeExtra("code");
                            // News needs only "code"; any "name" extra is left in the intent.
                            NewsDetailFragment frag = NewsDetailFragment.newInstance(code);
                            FragmentHelper.replaceFragment((FragmentActivity) context, frag, R.id.container, "FRAGMENT_NEWS_ITEM");
                            return true;
                        }
                    } else if (type.equals("5")) { // image viewer
                        String code = extras.getString("code");
                        if (code != null) {
                            intent.removeExtra("code");
                            // The image viewer is a separate activity, not a fragment. It receives
                            // the code under "MOVIE_OR_PERSON_CODE" with "IS_SPECIAL_CONTENT" set
                            // to true.
                            Intent imageIntent = new Intent(context, ImageViewerActivity.class);
                            imageIntent.putExtra("MOVIE_OR_PERSON_CODE", code);
                            imageIntent.putExtra("IS_SPECIAL_CONTENT", true);
                            // No return follows, so this branch ends at return false even after
                            // the activity has started.
                            context.startActivity(imageIntent);
                        }
                    }
                }
            }
        }
        // Reached for a null intent, a missing or unmatched type, type "1", a missing required
        // extra, and after the image viewer branch.
        return false;
    }
}
