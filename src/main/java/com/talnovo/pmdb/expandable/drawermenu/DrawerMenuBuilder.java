package com.talnovo.pmdb.expandable.drawermenu;

import android.content.Context;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.TreeNode;
import com.talnovo.pmdb.util.SessionCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the two-level tree of drawer menu entries. Labels are fixed at build time, so the tree
 * has to be rebuilt to reflect a login, a logout or new counts.
 */
public class DrawerMenuBuilder {

    /**
     * Returns a new list on every call with seven level-1 nodes: account, today, best, hot, movie,
     * tv and person, in that order. Every level-1 node gets a non-null children list. Every
     * level-2 node stores its parent's name in value and gets no children of its own.
     */
    public static List<TreeNode> buildDrawerMenu(Context context) {

        List<TreeNode> treeNodeList = new ArrayList<>();
        //Level 1

        TreeNode accountNode = new TreeNode();
        accountNode.name = "m1";
        // When logged in, the account node shows the user name itself as its label. Otherwise it shows
        // the login/register string resource.
        if (ApplicationContext.username != null) {
            accountNode.label = ApplicationContext.username;
        } else {
            accountNode.label = context.getResources().getString(R.string.login_register);
        }
        // The children list is attached even when logged out, so the account node then has an
        // empty list rather than null.
        List<TreeNode> nodeListL2 = new ArrayList<>();
        accountNode.children = nodeListL2;

        // The account sub-items exist only while a user name is set. With none the account node
        // has no level-2 entries.
        if (ApplicationContext.username != null) {
            //Level 2
            TreeNode item = new TreeNode();
            item.name = "m11_watchlist";
            // The count is copied into the label as text now. A later change in SessionCache does
            // not show until this method runs again.
            item.label = "نشان شده های شما (" + SessionCache.watchlistCount + ")";
            // value links a level-2 item back to its level-1 node by name, here "m1".
            item.value = accountNode.name;
            nodeListL2.add(item);

            item = new TreeNode();
            item.name = "m17_favPersons";
            item.label = "هنرمندان مورد علاقه شما (" + SessionCache.favoritePersonCount + ")";
            item.value = accountNode.name;
            nodeListL2.add(item);

            item = new TreeNode();
            item.name = "m12_yourRating";
            item.label = "نمره های شما (" + SessionCache.ratingCount + ")";
            item.value = accountNode.name;
            nodeListL2.add(item);

            item = new TreeNode();
            item.name = "m13_checkIns";
            item.label = "فیلم هایی که این هفته می بینم (" + SessionCache.checkinCount + ")";
            item.value = accountNode.name;
            nodeListL2.add(item);

            item = new TreeNode();
            item.name = "m14_ownMovies";
            item.label = "فیلم هایی که دارم (" + SessionCache.ownMovieCount + ")";
            item.value = accountNode.name;
            nodeListL2.add(item);

            item = new TreeNode();
            item.name = "m15_yourLists";
            item.label = context.getString(R.string.your_lists);
            item.value = accountNode.name;
            nodeListL2.add(item);

            item = new TreeNode();
            item.name = "m16_logout";
            item.label = "خروج از حساب کاربری";
            item.value = accountNode.name;
            nodeListL2.add(item);
        }
        // Added first, so the account node is always at index 0 of the returned list.
        treeNodeList.add(accountNode);


        //Level 1
        TreeNode today = new TreeNode();
        today.name = "m2";
        today.label = "امروز ببینید";
        //Level 2
        nodeListL2 = new ArrayList<>();
        // nodeListL2 now points to a new list. If the previous list were reused, these items would
        // also land under the node that list was attached to.
        today.children = nodeListL2;
        // item is reused for every entry, but each add needs a new TreeNode. The list keeps the
        // reference, so reassigning fields on the same object would change entries already added.
        TreeNode item = new TreeNode();
        item.name = "m21_inTheater";
        item.label = "در حال اکران در سینماهای ایران";
        item.value = today.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m22_latestTrailers";
        item.label = "جدیدترین ویدیوها";
        item.value = today.name;
        nodeListL2.add(item);
        treeNodeList.add(today);


        //Level 1
        TreeNode best = new TreeNode();
        best.name = "m3";
        best.label = "بهترین ها";
        //Level 2
        nodeListL2 = new ArrayList<>();
        best.children = nodeListL2;
        // List order follows the order of the add calls, not the digits in the name. That is why
        // m39 comes before m31 here.
        item = new TreeNode();
        item.name = "m39_anoonsMeter";
        item.label = "123 فیلم برتر سینمای جهان به انتخاب فیلمنو";
        item.value = best.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m31_oscarMovies";
        item.label = "برندگان اسکار";
        item.value = best.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m32_boxOfficePersian";
        item.label = "پرفروشترین های ایران";
        item.value = best.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m33_boxOfficeAll";
        item.label = "پرفروشترین های جهان";
        item.value = best.name;
        nodeListL2.add(item);
        item = new TreeNode();
        // The same label is also used under the movie node (m51). Only name tells the two entries
        // apart, so names must stay unique across groups.
        item.name = "m34_topMoviesAll";
        item.label = "250 فیلم برتر جهان";
        item.value = best.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m35_topMoviesPersian";
        item.label = "بهترین فیلم های ایران";
        item.value = best.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m36_topTvAll";
        item.label = "بهترین سریال های جهان";
        item.value = best.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m37_topTvPersian";
        item.label = "بهترین سریال های ایران";
        item.value = best.name;
        nodeListL2.add(item);
        treeNodeList.add(best);


        //Level 1
        TreeNode hot = new TreeNode();
        hot.name = "m4";
        hot.label = "محبوب ترین های روز";
        //Level 2
        nodeListL2 = new ArrayList<>();
        hot.children = nodeListL2;
        item = new TreeNode();
        item.name = "m41_hotByGenre";
        item.label = "محبوب ترین ها براساس ژانر";
        item.value = hot.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m42_hotMoviesAll";
        item.label = "محبوب ترین فیلم های روز جهان";
        item.value = hot.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m43_hotMoviesPersian";
        item.label = "محبوب ترین فیلم های روز ایران";
        item.value = hot.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m44_hotTvAll";
        item.label = "محبوب ترین سریال های روز جهان";
        item.value = hot.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m45_hotTvPersian";
        item.label = "محبوب ترین سریال های روز ایران";
        item.value = hot.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m46_hotPersonsAll";
        item.label = "محبوب ترین هنرمندان روز جهان";
        item.value = hot.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m47_hotPersonsPersian";
        item.label = "محبوب ترین هنرمندان روز ایران";
        item.value = hot.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m48_news_top";
        item.label = "داغ ترین اخبار";
        item.value = hot.name;
        nodeListL2.add(item);
        treeNodeList.add(hot);


        //Level 1
        TreeNode movie = new TreeNode();
        movie.name = "m5";
        movie.label = "فیلم";
        //Level 2
        nodeListL2 = new ArrayList<>();
        movie.children = nodeListL2;
        item = new TreeNode();
        item.name = "m51_topMoviesAll";
        item.label = "250 فیلم برتر جهان";
        item.value = movie.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m52_topMoviesPersian";
        item.label = "بهترین فیلم های ایران";
        item.value = movie.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m53_hotMoviesAll";
        item.label = "محبوب ترین فیلم های روز جهان";
        item.value = movie.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m54_hotMoviesPersian";
        item.label = "محبوب ترین فیلم های روز ایران";
        item.value = movie.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m55_inTheater";
        item.label = "در حال اکران";
        item.value = movie.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m56_boxOfficePersian";
        item.label = "پرفروشترین های ایران";
        item.value = movie.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m57_boxOfficeAll";
        item.label = "پرفروشترین های جهان";
        item.value = movie.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m58_news_movie";
        item.label = "اخبار فیلم و سینما";
        item.value = movie.name;
        nodeListL2.add(item);
        treeNodeList.add(movie);


        //Level 1
        TreeNode tv = new TreeNode();
        tv.name = "m6";
        tv.label = "سریال";
        //Level 2
        nodeListL2 = new ArrayList<>();
        tv.children = nodeListL2;
        item = new TreeNode();
        item.name = "m61_topTvAll";
        item.label = "بهترین سریال های جهان";
        item.value = tv.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m62_topTvPersian";
        item.label = "بهترین سریال های ایران";
        item.value = tv.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m63_hotTvAll";
        item.label = "محبوب ترین سریال های روز جهان";
        item.value = tv.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m64_hotTvPersian";
        item.label = "محبوب ترین سریال های روز ایران";
        item.value = tv.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m65_news_tv";
        item.label = "اخبار سریال و تلویزیون";
        item.value = tv.name;
        nodeListL2.add(item);
        treeNodeList.add(tv);


        //Level 1
        TreeNode person = new TreeNode();
        person.name = "m7";
        person.label = "هنرمندان";
        //Level 2
        nodeListL2 = new ArrayList<>();
        person.children = nodeListL2;
        item = new TreeNode();
        item.name = "m71_topPersonsAll";
        item.label = "برترین هنرمندان جهان";
        item.value = person.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m72_topPersonsPersian";
        item.label = "برترین هنرمندان ایران";
        item.value = person.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m73_hotPersonsAll";
        item.label = "محبوب ترین هنرمندان روز جهان";
        item.value = person.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m74_hotPersonsPersian";
        item.label = "محبوب ترین هنرمندان روز ایران";
        item.value = person.name;
        nodeListL2.add(item);
        item = new TreeNode();
        item.name = "m75_news_celebrity";
        item.label = "اخبار هنرمندان";
        item.value = person.name;
        nodeListL2.add(item);
        treeNodeList.add(person);

        // The tree is built entirely by this method and shares no nodes with earlier calls.
        return treeNodeList;
    }
}
