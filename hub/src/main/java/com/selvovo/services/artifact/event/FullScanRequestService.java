/*
 * Declares requests for full scans of a whole collection or of a list of partitions, each
 * returning a Future<Void> for the caller to wait on. It also lets callers check for and clear a
 * pending request per partition. Requests are keyed by partition together with the invoking class
 * name string.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;

import java.util.List;
import java.util.concurrent.Future;

public interface FullScanRequestService {

    Future<Void> requestFullScan(RepositoryCollection collection, String invokingClass);

    /**
     * Differs from requestFullScan only in also asking for all artifacts to be processed.
     */
    Future<Void> requestFullScanAndProcessAllArtifacts(RepositoryCollection collection, String invokingClass);

    Future<Void> requestFullScan(List<CollectionPartition> partitions, String invokingClass);

    boolean isFullScanRequested(CollectionPartition partition, String invokingClass);

    void removeFullScanRequest(CollectionPartition partition, String invokingClass);
}
