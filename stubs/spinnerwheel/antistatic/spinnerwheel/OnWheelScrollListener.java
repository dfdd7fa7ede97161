/*
 * Stand-in for antistatic.spinnerwheel.OnWheelScrollListener (android-spinnerwheel). That library is
 * not served by any registry here; see AbstractWheel.
 */
package antistatic.spinnerwheel;

public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
