/*
 * Holds a map row: an icon, a title, two subtitles, and a layout that contains the sance times
 * text, all looked up once from the item view.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class MapItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final TextView subtitle2;
    public final ViewGroup sanceLayout;
    public final TextView sanceTimes;

    public MapItemViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.map_icon);
        title = (TextView) itemView.findViewById(R.id.item_title);
        subtitle = (TextView) itemView.findViewById(R.id.item_subtitle);
        subtitle2 = (TextView) itemView.findViewById(R.id.item_subtitle2);
        // sanceLayout is typed as ViewGroup, so any container widget with this id passes the cast,
        // while sanceTimes is the text inside it.
        sanceLayout = (ViewGroup) itemView.findViewById(R.id.sance_layout);
        sanceTimes = (TextView) itemView.findViewById(R.id.sance_times);
    }
}
