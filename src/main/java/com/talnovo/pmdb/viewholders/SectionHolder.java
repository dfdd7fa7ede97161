/*
 * Holds a generic list section: a header with title and more text, a footer with title and more
 * text, a more icon and a horizontal inner list. The constructor finds each view and sets up the
 * inner list; all texts are left to binding code.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class SectionHolder extends RecyclerView.ViewHolder {

    public final ViewGroup headerLayout, footerLayout;
    public final TextView headerTitle, headerMore, footerTitle, footerMore;
    public final ImageView moreIcon;
    public final RecyclerView recycler;
    public final LinearLayoutManager layoutManager;

    public SectionHolder(View view) {
        super(view);
        headerLayout = (ViewGroup) view.findViewById(R.id.layout_header);
        footerLayout = (ViewGroup) view.findViewById(R.id.layout_footer);
        headerTitle = (TextView) view.findViewById(R.id.header_title);
        headerMore = (TextView) view.findViewById(R.id.header_more);
        moreIcon = (ImageView) view.findViewById(R.id.more_icon);
        footerTitle = (TextView) view.findViewById(R.id.footer_title);
        footerMore = (TextView) view.findViewById(R.id.footer_more);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // Tells the inner RecyclerView that its own size does not depend on adapter contents, so
        // item inserts and removals skip a relayout of the list itself. Content changes will
        // therefore not resize it.
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, true);
        recycler.setLayoutManager(layoutManager);
    }
}
