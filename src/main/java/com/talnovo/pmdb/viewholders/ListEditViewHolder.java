/*
 * Holds the editing controls of one list row: the list type text and its surrounding layout, a
 * private switch from the kyleduo SwitchButton library, and title and description fields.
 */
package com.talnovo.pmdb.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovo.pmdb.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Extends the advrecyclerview draggable holder instead of RecyclerView.ViewHolder so that
 * library's drag manager can track this row's drag state.
 */
public class ListEditViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
    public final ViewGroup listTypeLayout;
    public final SwitchButton privateSwitch;
    public final TextView listType;
    public final EditText titleEdit;
    public final EditText descriptionEdit;

    public ListEditViewHolder(View itemView) {
        super(itemView);
        listTypeLayout = (ViewGroup) itemView.findViewById(R.id.list_type_layout);
        privateSwitch = (SwitchButton) itemView.findViewById(R.id.is_private_switch);
        listType = (TextView) itemView.findViewById(R.id.list_type);
        titleEdit = (EditText) itemView.findViewById(R.id.list_title_et);
        descriptionEdit = (EditText) itemView.findViewById(R.id.list_desc_et);
    }
}
