/*
 * Builds the navigation drawer's menu as a two-level tree of TreeNode objects with fixed ids and
 * labels. Only the account group varies, depending on whether ApplicationContext.username is set
 * at call time and on the counters in SessionCache. The single static method builds one level-1
 * node at a time. For each, it attaches a fresh children list, fills that list with level-2 nodes
 * that point back through parentId, and appends the level-1 node to the result. Labels are built
 * as plain strings during the call, so later changes to the user name or counters show only after
 * the menu is built again.
 */
package com.talnovo.pmdb.expandable.drawermenu;

import android.content.Context;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.model.TreeNode;
import com.talnovo.pmdb.util.SessionCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own; everything is produced by the one static method, so it can be called
 * again whenever a fresh menu is needed.
 */
public class DrawerMenuBuilder {

    /**
     * Returns a new list on every call with seven level-1 nodes: account, today, best, hot, movie,
     * tv and person, in that order. Every level-1 node gets a non-null children list. Every
     * level-2 node stores its parent's id in parentId and gets no children of its own.
     */
    public static List<TreeNode> buildDrawerMenu(Context context) {

        // The caller sees the groups in the order of the treeNodeList.add calls, so moving one of
        // those calls reorders the drawer.
        List<TreeNode> treeNodeList = new ArrayList<>();
        //Level 1

        TreeNode accountNode = new TreeNode();
        // Every level-2 id in this method begins with its parent's id followed by a digit, for
        // example m11_watchlist under m1. The actual link, though, is the parentId field, not this
        // prefix.
        accountNode.id = "m1";
        // When logged in, the account node shows the user name itself as its label. Otherwise it shows
        // the login/register string resource.
        if (ApplicationContext.username != null) {
            accountNode.label = ApplicationContext.username;
        } else {
            // Context is dereferenced here when logged out and at the your_lists lookup when
            // logged in, so it must be non-null on either path.
            accountNode.label = context.getResources().getString(R.string.login_register);
        }
        // The list is attached before it is filled; the adds below go into the same object the
        // node already references, and when logged out the node keeps this empty list rather than
        // null.
        List<TreeNode> nodeListL2 = new ArrayList<>();
        accountNode.children = nodeListL2;

        // The account sub-items exist only while a user name is set. With none the account node
        // has no level-2 entries.
        if (ApplicationContext.username != null) {
            //Level 2
            TreeNode item = new TreeNode();
            item.id = "m11_watchlist";
            // The count is joined into the label now, so with a watchlistCount of 3 the label ends
            // in (3) and stays that way even if the counter changes afterwards.
            item.label = "نشان شده های شما (" + SessionCache.watchlistCount + ")";
            // parentId links a level-2 item back to its level-1 node by id, here "m1".
            item.parentId = accountNode.id;
            nodeListL2.add(item);

            // A new TreeNode is needed before each set of assignments, because the previous node
            // is already in the list and reusing it would overwrite that entry instead of adding
            // one.
            item = new TreeNode();
            item.id = "m17_favPersons";
            item.label = "هنرمندان مورد علاقه شما (" + SessionCache.favoritePersonCount + ")";
            item.parentId = accountNode.id;
            nodeListL2.add(item);

            item = new TreeNode();
            item.id = "m12_yourRating";
            item.label = "نمره های شما (" + SessionCache.ratingCount + ")";
            item.parentId = accountNode.id;
            nodeListL2.add(item);

            item = new TreeNode();
            item.id = "m13_checkIns";
            item.label = "فیلم هایی که این هفته می بینم (" + SessionCache.checkinCount + ")";
            item.parentId = accountNode.id;
            nodeListL2.add(item);

            item = new TreeNode();
            item.id = "m14_ownMovies";
            item.label = "فیلم هایی که دارم (" + SessionCache.ownMovieCount + ")";
            item.parentId = accountNode.id;
            nodeListL2.add(item);

            item = new TreeNode();
            item.id = "m15_yourLists";
            // This is the only level-2 label read from string resources; every other level-2 label
            // in the method is a literal.
            item.label = context.getString(R.string.your_lists);
            item.parentId = accountNode.id;
            nodeListL2.add(item);

            item = new TreeNode();
            // The logout entry is the seventh and last account item, so a logged-in account group
            // always has seven children.
            item.id = "m16_logout";
            item.label = "خروج از حساب کاربری";
            item.parentId = accountNode.id;
            nodeListL2.add(item);
        }
        treeNodeList.add(accountNode);


        //Level 1
        TreeNode today = new TreeNode();
        today.id = "m2";
        today.label = "امروز ببینید";
        //Level 2
        nodeListL2 = new ArrayList<>();
        today.children = nodeListL2;
        // item is declared here at method scope because the earlier item lived only inside the
        // logged-in block.
        TreeNode item = new TreeNode();
        item.id = "m21_inTheater";
        item.label = "در حال اکران در سینماهای ایران";
        item.parentId = today.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m22_latestTrailers";
        item.label = "جدیدترین ویدیوها";
        item.parentId = today.id;
        nodeListL2.add(item);
        // Adding after the children are filled is not required for correctness, since the list is
        // held by reference, but keeps each group self-contained.
        treeNodeList.add(today);


        //Level 1
        TreeNode best = new TreeNode();
        best.id = "m3";
        best.label = "بهترین ها";
        //Level 2
        nodeListL2 = new ArrayList<>();
        best.children = nodeListL2;
        // List order follows the order of the add calls, not the digits in the id. That is why
        // m39 comes before m31 here.
        item = new TreeNode();
        // Because of the add order, this entry appears first in its group.
        item.id = "m39_anoonsMeter";
        item.label = "123 فیلم برتر سینمای جهان به انتخاب فیلمنو";
        item.parentId = best.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m31_oscarMovies";
        item.label = "برندگان اسکار";
        item.parentId = best.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m32_boxOfficePersian";
        item.label = "پرفروشترین های ایران";
        item.parentId = best.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m33_boxOfficeAll";
        item.label = "پرفروشترین های جهان";
        item.parentId = best.id;
        nodeListL2.add(item);
        item = new TreeNode();
        // The same label is also used under the movie node (m51). Only id tells the two entries
        // apart, so ids must stay unique across groups.
        item.id = "m34_topMoviesAll";
        item.label = "250 فیلم برتر جهان";
        item.parentId = best.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m35_topMoviesPersian";
        item.label = "بهترین فیلم های ایران";
        item.parentId = best.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m36_topTvAll";
        item.label = "بهترین سریال های جهان";
        item.parentId = best.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m37_topTvPersian";
        item.label = "بهترین سریال های ایران";
        item.parentId = best.id;
        nodeListL2.add(item);
        // The best group ends with eight entries, m39 followed by m31 through m37.
        treeNodeList.add(best);


        //Level 1
        TreeNode hot = new TreeNode();
        hot.id = "m4";
        hot.label = "محبوب ترین های روز";
        //Level 2
        nodeListL2 = new ArrayList<>();
        hot.children = nodeListL2;
        item = new TreeNode();
        item.id = "m41_hotByGenre";
        item.label = "محبوب ترین ها براساس ژانر";
        item.parentId = hot.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m42_hotMoviesAll";
        item.label = "محبوب ترین فیلم های روز جهان";
        item.parentId = hot.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m43_hotMoviesPersian";
        item.label = "محبوب ترین فیلم های روز ایران";
        item.parentId = hot.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m44_hotTvAll";
        item.label = "محبوب ترین سریال های روز جهان";
        item.parentId = hot.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m45_hotTvPersian";
        item.label = "محبوب ترین سریال های روز ایران";
        item.parentId = hot.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m46_hotPersonsAll";
        item.label = "محبوب ترین هنرمندان روز جهان";
        item.parentId = hot.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m47_hotPersonsPersian";
        item.label = "محبوب ترین هنرمندان روز ایران";
        item.parentId = hot.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m48_news_top";
        item.label = "داغ ترین اخبار";
        item.parentId = hot.id;
        nodeListL2.add(item);
        // The hot group ends with eight entries, the last being the news item m48_news_top.
        treeNodeList.add(hot);


        //Level 1
        TreeNode movie = new TreeNode();
        movie.id = "m5";
        movie.label = "فیلم";
        //Level 2
        nodeListL2 = new ArrayList<>();
        movie.children = nodeListL2;
        item = new TreeNode();
        // Several movie entries repeat entries from other groups under new ids, such as
        // m53_hotMoviesAll alongside m42_hotMoviesAll and m56_boxOfficePersian alongside
        // m32_boxOfficePersian, so any handler keyed on id must cover both.
        item.id = "m51_topMoviesAll";
        item.label = "250 فیلم برتر جهان";
        item.parentId = movie.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m52_topMoviesPersian";
        item.label = "بهترین فیلم های ایران";
        item.parentId = movie.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m53_hotMoviesAll";
        item.label = "محبوب ترین فیلم های روز جهان";
        item.parentId = movie.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m54_hotMoviesPersian";
        item.label = "محبوب ترین فیلم های روز ایران";
        item.parentId = movie.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m55_inTheater";
        item.label = "در حال اکران";
        item.parentId = movie.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m56_boxOfficePersian";
        item.label = "پرفروشترین های ایران";
        item.parentId = movie.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m57_boxOfficeAll";
        item.label = "پرفروشترین های جهان";
        item.parentId = movie.id;
        nodeListL2.add(item);
        item = new TreeNode();
        // Each of the hot, movie, tv and person groups ends with one news entry whose id contains
        // news_ followed by a topic word.
        item.id = "m58_news_movie";
        item.label = "اخبار فیلم و سینما";
        item.parentId = movie.id;
        nodeListL2.add(item);
        treeNodeList.add(movie);


        //Level 1
        TreeNode tv = new TreeNode();
        tv.id = "m6";
        tv.label = "سریال";
        //Level 2
        nodeListL2 = new ArrayList<>();
        tv.children = nodeListL2;
        item = new TreeNode();
        item.id = "m61_topTvAll";
        item.label = "بهترین سریال های جهان";
        item.parentId = tv.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m62_topTvPersian";
        item.label = "بهترین سریال های ایران";
        item.parentId = tv.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m63_hotTvAll";
        item.label = "محبوب ترین سریال های روز جهان";
        item.parentId = tv.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m64_hotTvPersian";
        item.label = "محبوب ترین سریال های روز ایران";
        item.parentId = tv.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m65_news_tv";
        item.label = "اخبار سریال و تلویزیون";
        item.parentId = tv.id;
        nodeListL2.add(item);
        // The tv group holds five entries, four lists plus the news item.
        treeNodeList.add(tv);


        //Level 1
        TreeNode person = new TreeNode();
        person.id = "m7";
        person.label = "هنرمندان";
        //Level 2
        nodeListL2 = new ArrayList<>();
        person.children = nodeListL2;
        item = new TreeNode();
        item.id = "m71_topPersonsAll";
        item.label = "برترین هنرمندان جهان";
        item.parentId = person.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m72_topPersonsPersian";
        item.label = "برترین هنرمندان ایران";
        item.parentId = person.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m73_hotPersonsAll";
        item.label = "محبوب ترین هنرمندان روز جهان";
        item.parentId = person.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m74_hotPersonsPersian";
        item.label = "محبوب ترین هنرمندان روز ایران";
        item.parentId = person.id;
        nodeListL2.add(item);
        item = new TreeNode();
        item.id = "m75_news_celebrity";
        item.label = "اخبار هنرمندان";
        item.parentId = person.id;
        nodeListL2.add(item);
        // The person group is added last, so it is the seventh and final level-1 node.
        treeNodeList.add(person);

        // The result holds seven level-1 nodes. Level-2 entries total 36 when logged out (2 + 8 +
        // 8 + 8 + 5 + 5) and 43 when logged in, adding the seven account items.
        return treeNodeList;
    }
}
