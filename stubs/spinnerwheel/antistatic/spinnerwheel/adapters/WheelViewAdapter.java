/*
 * Stand-in for antistatic.spinnerwheel.adapters.WheelViewAdapter (android-spinnerwheel). That
 * library is not served by any registry here; see AbstractWheel.
 */
package antistatic.spinnerwheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * The library's interface also declares getEmptyItem and the data set observer methods.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
