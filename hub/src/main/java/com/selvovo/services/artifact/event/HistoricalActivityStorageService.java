/*
 * Stores activities and reads them back a page at a time under a storage filter. It can also count
 * the activities matching a filter and remove them.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageFilter;
import com.selvovo.hub.model.Page;

public interface HistoricalActivityStorageService {

    public void add(Activity activity);

    public Page<Activity> list(int pageNumber, int pageSize, ArtifactEventStorageFilter artifactEventFilter);

    public long retrieveCount(ArtifactEventStorageFilter artifactEventFilter);

    void remove(ArtifactEventStorageFilter artifactEventFilter);
}
