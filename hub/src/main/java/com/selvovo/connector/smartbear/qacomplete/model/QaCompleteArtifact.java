package com.selvovo.connector.smartbear.qacomplete.model;

import java.util.Locale;

abstract public class QaCompleteArtifact {
    /**
     * Turns camel case into lower snake case, e.g. "DateUpdated" becomes "date_updated" and
     * "dueDate" becomes "due_date".
     */
    protected String canonicalKey(String key) {
        // Keys _already_ written with underscores are assumed to be well-
        // written and not subject to _de_novo_ camel case conversion
        if (key.contains("_")) {
            return key;
        }

        // Keys _already_ written in lower case (US English) style are
        // already in the canonical form expected, so do not subject them
        // to any further camel case conversion
        if (key.equals(key.toLowerCase(Locale.US))) {
            return key;
        }

        StringBuilder str = new StringBuilder();

        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);

            if (Character.isUpperCase(c)) {
                // No underscore goes before a leading capital, so the result never starts with
                // "_".
                if (i != 0) {
                    str.append("_");
                }
                str.append(Character.toLowerCase(c));
            } else {
                str.append(c);
            }
        }

        return str.toString();
    }
}
