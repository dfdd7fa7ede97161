/*
 * Holds one text view found by R.id.text; TextItemViewHolder uses R.id.item_text instead, so each
 * fits a different layout.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class TextViewHolder extends RecyclerView.ViewHolder {
    public final TextView text;

    public TextViewHolder(View itemView) {
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.text);
    }
}
