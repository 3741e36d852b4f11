/*
 * Holds shared constants for the Pivotal Tracker connector: the token header name, resource
 * collection names, property keys, a default parent story ID, and three search types with their
 * IDs, labels and descriptions. The private constructor prevents instantiation.
 */
package com.selvovo.connector.pivotal.tracker;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;

public class PivotalConstants {
    /**
     * Denotes the HTTP authorization header.
     */
    public static final String HEADER_TRACKER_TOKEN = "X-TrackerToken";
    public static final String RELEASES = "releases";
    public static final String STORIES = "stories";
    public static final String EPICS = "epics";
    public static final String TASKS = "tasks";

    public static final String EPIC_ID_PROPERTY = "Epic ID";
    public static final String BASE_URL_PROPERTY = "baseUrl";
    public static final String POINT_SCALE_PROPERTY = "pointScale";

    /**
     * Default parent story ID, held as the string "-1" rather than as a number.
     */
    public static final String DEFAULT_PARENT_STORY_ID = "-1";

    public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project-search",
            "Project-specific search",
            "Searches for artifacts of a specific type in a project", StandardSearchType.COLLECTION);

    /**
     * Unlike the other two search types, this one is created without a StandardSearchType
     * argument.
     */
    public static final SearchType SEARCH_TYPE_RECENTLY_MODIFIED = SearchType.create("recent", "Recently modified",
            "Searches for artifacts that have been modified within a specified time span");

    public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID",
            "Searches for an artifact based on the Formatted ID", StandardSearchType.FORMATTED_ID);

    private PivotalConstants() {
        // defeat instantiation
    }
}
