package com.talnovo.pmdb.model;

import java.util.List;

public class FilterGroup extends BaseItem {
    public String defaultValue;
    public List<GenreOption> options;
    public boolean multiple = false;
    public String key2;
    public String title;

    // Labels of the selected options joined with 'v', or null when none is selected
    public String getSelectedValues() {
        // A null options list also yields null.
        if (options != null) {
            String items = "";
            for (GenreOption option : options) {
                if (option.selected)
                    items += option.label + 'v';
            }

            if (!items.isEmpty()) {
                // Drops the trailing 'v'; e.g. labels A and B give "AvB".
                items = items.substring(0, items.length() - 1);
                return items;
            }
        }

        return null;
    }
}
