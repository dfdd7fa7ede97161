package com.talnovo.pmdb.model;

import java.util.List;

public class FilterGroup extends BaseItem {
    public String correctAnswer;
    public List<GenreOption> answers;
    public boolean multiple = false;
    public String question;
    public String code;

    // Codes of the selected answers joined with 'v', or null when none is selected
    public String getSelectedCodes() {
        // A null answers list also yields null.
        if (answers != null) {
            String codes = "";
            for (GenreOption option : answers) {
                if (option.selected)
                    codes += option.code + 'v';
            }

            if (!codes.isEmpty()) {
                // Drops the trailing 'v'; e.g. codes A and B give "AvB".
                codes = codes.substring(0, codes.length() - 1);
                return codes;
            }
        }

        return null;
    }
}
