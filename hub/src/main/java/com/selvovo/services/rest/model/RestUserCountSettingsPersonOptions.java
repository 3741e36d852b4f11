/*
 * Holds a list of person options and a total count, both set once in the constructor. The total is
 * supplied separately and never checked against the list, so it may be larger than the list.
 */
package com.selvovo.services.rest.model;

import java.util.List;

/**
 * A subset of person options, together with the total number of available options.
 */
public class RestUserCountSettingsPersonOptions {

    /**
     * Stored as passed in, without a copy, so later changes the caller makes to that list show
     * through getOptions.
     */
    private final List<RestPersonOption> options;
    /**
     * Taken from the caller rather than computed from options.size(). For example, three options
     * with a total of 40 are accepted as they are.
     */
    private final long totalOptionsCount;

    public RestUserCountSettingsPersonOptions(List<RestPersonOption> options, long totalOptionsCount) {
        this.options = options;
        this.totalOptionsCount = totalOptionsCount;
    }

    /**
     * Pairs a handle id string with a label string. Neither value is checked for null.
     */
    public static class RestPersonOption {
        private final String handleId;
        private final String label;

        public RestPersonOption(String handleId, String label) {
            super();
            this.handleId = handleId;
            this.label = label;
        }

        public String getHandleId() {
            return handleId;
        }

        public String getLabel() {
            return label;
        }
    }

    public List<RestPersonOption> getOptions() {
        return options;
    }

    public long getTotalOptionsCount() {
        return totalOptionsCount;
    }

}
