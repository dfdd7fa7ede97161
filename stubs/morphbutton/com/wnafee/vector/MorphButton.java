/*
 * Stand-in for com.wnafee.vector.MorphButton (the vector-compat MorphButton). That library is not
 * served by any registry here, so this small two-state button takes its place. The state is the
 * button's checked state (END when checked, START when not): a click toggles it as well, and a
 * state-list drawable set as android:button in the layout shows it. There is no morph animation.
 */
package com.wnafee.vector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class MorphButton extends CompoundButton {

    public enum MorphState {
        START,
        END
    }

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MorphState getState() {
        return isChecked() ? MorphState.END : MorphState.START;
    }

    public void setState(MorphState state, boolean animate) {
        setChecked(state == MorphState.END);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
