/*
 * Stand-in for antistatic.spinnerwheel.WheelVerticalView (android-spinnerwheel). That library is
 * not served by any registry here; this is the concrete wheel the layouts inflate, see
 * AbstractWheel.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

    /**
     * This is the only constructor, the one used for inflation. The library's class has other
     * constructors as well.
     */
    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
