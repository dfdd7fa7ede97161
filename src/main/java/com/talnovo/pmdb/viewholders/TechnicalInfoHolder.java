/*
 * Holds the four text views of the technical details row (duration, sound, color and aspect
 * ratio), found once in the constructor and filled by binding code.
 */
package com.talnovo.pmdb.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnovo.pmdb.R;

public class TechnicalInfoHolder extends RecyclerView.ViewHolder {

    public final TextView duration, sound, color, aspectRatio;

    public TechnicalInfoHolder(View v) {
        super(v);
        duration = (TextView) v.findViewById(R.id.item_duration);
        sound = (TextView) v.findViewById(R.id.item_sound);
        color = (TextView) v.findViewById(R.id.item_color);
        aspectRatio = (TextView) v.findViewById(R.id.item_aspect_ratio);
    }
}
