package com.selvovo.hub.activity;

/**
 * Returns text to index for an activity.
 */
public interface ActivitySearchTextService {

    /**
     * Returns text that should be used by {@link Activity} searches.
     */
    public String toSearchText(Activity subject);
}
