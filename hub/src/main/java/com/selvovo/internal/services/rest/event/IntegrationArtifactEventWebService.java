/*
 * Exposes two POST endpoints that start full artifact scans for an integration and wait for them
 * to finish. Each handler validates its path or body input and turns ids into a
 * RepositoryCollection or partition objects through the injected lookup services. It hands them to
 * FullScanRequestService and then blocks on the returned Future through completeSynchronously. The
 * 204 response is therefore sent only after the scan work has finished, or after its failure has
 * been rethrown to the caller.
 */
package com.selvovo.internal.services.rest.event;

import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.services.artifact.event.FullScanRequestService;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(IntegrationArtifactEventWebService.BASE_PATH)
public class IntegrationArtifactEventWebService {

    public static final String BASE_PATH = "/api/integration-artifact-event";
    private final CollectionPartitionService collectionPartitionService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final FullScanRequestService fullScanRequestService;

    /**
     * Both path segments must be non-empty. The collection is looked up before any scan is
     * requested, so a failing lookup ends the request before scanning starts.
     */
    @PostMapping(value = "/{integrationId}/{collectionId}/update-all-artifacts")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void updateAllArtifacts(@PathVariable String integrationId, @PathVariable String collectionId) {
        WebServicePreconditions.validateNotNullOrEmpty(integrationId, "Must provide an integrationId.");
        WebServicePreconditions.validateNotNullOrEmpty(collectionId, "Must provide a collectionId");

        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        completeSynchronously(fullScanRequestService.requestFullScanAndProcessAllArtifacts(collection, integrationId));
    }

    @PostMapping(value = "/{integrationId}/request-full-scan")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void requestFullScan(@PathVariable String integrationId, @RequestBody List<String> collectionPartitionIds) {
        WebServicePreconditions.validateNotNull(collectionPartitionIds, "Must provide collectionPartitionIds");
        // The null check has to run first, because calling isEmpty on a null list would throw
        // before the validation message could be produced.
        WebServicePreconditions.validate(!collectionPartitionIds.isEmpty(),
                "Must provide at least one collection partition id");
        // Ids are resolved one by one in list order. If the lookup fails for any id, the request
        // aborts before requestFullScan is called, so no partial scan is requested.
        completeSynchronously(fullScanRequestService.requestFullScan(
                collectionPartitionIds.stream().map(collectionPartitionService::retrieve).collect(Collectors.toList()),
                integrationId));
    }

    /**
     * Blocks the request thread until the future completes. An ExecutionException is unwrapped, so
     * callers and exception handlers see the scan's own cause instead of the wrapper.
     */
    private void completeSynchronously(Future<Void> future) {
        try {
            future.get();
        } catch (ExecutionException e) {
            throw CheckedExecutor.propagate(e.getCause());
        } catch (InterruptedException e) {
            CheckedExecutor.propagate(e);
        }

    }

    IntegrationArtifactEventWebService(CollectionPartitionService collectionPartitionService,
            RepositoryCollectionService repositoryCollectionService, FullScanRequestService fullScanRequestService) {
        super();
        this.collectionPartitionService = collectionPartitionService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.fullScanRequestService = fullScanRequestService;
    }

}
