/*
 * Holds a text view and a play icon from one item view, looked up by R.id.text and R.id.play_icon,
 * the same ids that TextViewHolder and ImagePlayViewHolder use.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class TextPlayViewHolder extends RecyclerView.ViewHolder {
    public final TextView text;
    public final ImageView playIcon;

    public TextPlayViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.text);
        playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
    }
}
