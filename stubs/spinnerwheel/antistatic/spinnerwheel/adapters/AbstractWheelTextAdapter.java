/*
 * Stand-in for antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter (android-spinnerwheel).
 * That library is not served by any registry here, so this small adapter takes its place: it
 * inflates the item layout and puts getItemText(index) into the item's text view.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // Always inflates the item resource. The library's adapter instead builds and styles a
            // plain TextView in code when given its TEXT_VIEW_ITEM_RESOURCE marker.
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = null;
        if (itemTextResourceId != 0) {
            textView = convertView.findViewById(itemTextResourceId);
        } else if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        }
        if (textView != null) {
            textView.setText(getItemText(index));
        }
        return convertView;
    }
}
