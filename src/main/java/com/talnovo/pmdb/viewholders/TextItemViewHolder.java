/*
 * Holds the single text view of a plain text row, found by R.id.item_text when the holder is
 * created.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class TextItemViewHolder extends RecyclerView.ViewHolder {

    public final TextView text;

    public TextItemViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.item_text);
    }
}
