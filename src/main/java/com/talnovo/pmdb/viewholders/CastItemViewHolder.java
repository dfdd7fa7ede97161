/*
 * Holds the title, subtitle and image views of one cast row, looked up once when the holder is
 * created so each later bind reuses them without calling findViewById again.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class CastItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final ImageView image;

    public CastItemViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.item_title);
        subtitle = (TextView) itemView.findViewById(R.id.item_subtitle);
        image = (ImageView) itemView.findViewById(R.id.item_image);
    }
}
