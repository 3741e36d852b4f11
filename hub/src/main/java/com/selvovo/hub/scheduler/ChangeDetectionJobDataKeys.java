/*
 * String constants used as keys in a change detection job's data map, letting code that stores and
 * reads entries share each name.
 */
package com.selvovo.hub.scheduler;

public class ChangeDetectionJobDataKeys {
    public static final String ID = "id";
    public static final String COLLECTION_PARTITIONS = "collectionPartitions";
    public static final String SEARCH_DEFINITIONS = "searchDefinitions";
    public static final String ARTIFACT_EVENT_CHANNEL = "channel";
    public static final String IS_FULL_SCAN = "isFullScan";
    public static final String IS_REQUESTED = "isRequested";

}
