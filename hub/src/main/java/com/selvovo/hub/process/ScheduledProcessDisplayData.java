/*
 * Holds how a scheduled process is shown: a required label, an optional progress label and a list
 * of label and value entries. The outer constructor rejects null arguments, while the nested entry
 * class stores its strings without checks. The entry list is kept as passed in, not copied, so
 * later changes by the caller show through.
 */
package com.selvovo.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;
import java.util.Optional;

public class ScheduledProcessDisplayData {

    public static class ScheduledProcessDataEntry {
        private final String label;
        private final String value;

        public ScheduledProcessDataEntry(String label, String value) {
            super();
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

    }

    private final String label;
    private final Optional<String> progressLabel;
    private final List<ScheduledProcessDataEntry> displayData;

    public ScheduledProcessDisplayData(String label, Optional<String> progressLabel,
            List<ScheduledProcessDataEntry> displayData) {
        this.label = checkNotNull(label, "Must provide a label");
        // A missing progress label must be passed as Optional.empty(); null throws
        // NullPointerException.
        this.progressLabel = checkNotNull(progressLabel, "must provide a progressLabel");
        this.displayData = checkNotNull(displayData, "must provide displayData");
    }

    public String getLabel() {
        return label;
    }

    public Optional<String> getProgressLabel() {
        return progressLabel;
    }

    public List<ScheduledProcessDataEntry> getDisplayData() {
        return displayData;
    }

}
