/*
 * Wraps an item view that needs no child view references for binding.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
