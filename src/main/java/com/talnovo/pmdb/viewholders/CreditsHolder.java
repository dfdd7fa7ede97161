/*
 * Caches the views of one cast-and-crew row of a RecyclerView list: a header, a horizontal inner
 * list and three footer rows. The constructor looks every view up once, writes the fixed Persian
 * labels (cast, director, writer, all crew) and attaches a horizontal layout manager. Binding code
 * then only fills values, sets visibility and gives the inner recycler its adapter.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class CreditsHolder extends RecyclerView.ViewHolder {

    public final ViewGroup headerLayout;
    public final ViewGroup footer1Layout;
    public final ViewGroup footer2Layout;
    public final ViewGroup footer3Layout;
    public final TextView headerTitle, headerMore,
            footer1Label, footer1Value,
            footer2Label, footer2Value,
            footer3Label, footer3Value;
    public final ImageView footer1More, footer2More, footer3More;
    public final RecyclerView recycler;
    public final LinearLayoutManager layoutManager;

    public CreditsHolder(View view) {
        super(view);

        headerLayout = (ViewGroup) view.findViewById(R.id.layout_header);
        footer1Layout = (ViewGroup) view.findViewById(R.id.layout_footer1);
        footer2Layout = (ViewGroup) view.findViewById(R.id.layout_footer2);
        footer3Layout = (ViewGroup) view.findViewById(R.id.layout_footer3);

        headerTitle = (TextView) view.findViewById(R.id.header_title);
        headerMore = (TextView) view.findViewById(R.id.header_more);
        // All three footers contain children with the same ids, so each lookup searches inside one
        // footer layout. A lookup from the root view would return the first match every time,
        // which is why the footer layouts must be found before their children.
        footer1Label = (TextView) footer1Layout.findViewById(R.id.item_label);
        footer1Value = (TextView) footer1Layout.findViewById(R.id.item_value);
        footer1More = (ImageView) footer1Layout.findViewById(R.id.item_more);
        footer2Label = (TextView) footer2Layout.findViewById(R.id.item_label);
        footer2Value = (TextView) footer2Layout.findViewById(R.id.item_value);
        footer2More = (ImageView) footer2Layout.findViewById(R.id.item_more);
        footer3Label = (TextView) footer3Layout.findViewById(R.id.item_label);
        footer3Value = (TextView) footer3Layout.findViewById(R.id.item_value);
        footer3More = (ImageView) footer3Layout.findViewById(R.id.item_more);

        headerTitle.setText("بازیگران");
        footer1Label.setText("کارگردان : ");
        footer2Label.setText("نویسنده : ");
        footer3Label.setText("همه عوامل و دست اندرکاران");

        // The third footer shows only its label. Its value and arrow are GONE, so they take no
        // space in the row.
        footer3Value.setVisibility(View.GONE);
        footer3More.setVisibility(View.GONE);

        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // With reverseLayout true, item order runs against the layout direction: in a
        // left-to-right layout, item 0 sits at the right edge and later items run leftward.
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, true);
        recycler.setLayoutManager(layoutManager);
    }
}
