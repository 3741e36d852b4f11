/*
 * Serves the REST endpoints under the association base path, which list, count, delete and
 * synchronize pairs of associated artifacts and show the field mappings of one pair. Listing and
 * bulk synchronization share one filter, built from an optional integration scenario id (turned
 * into that scenario's integration ids) and optional search text. Deletion first checks the
 * caller's permission. It then loads the selected pairs page by page through the inner iterable
 * and deletes each pair's two stored artifacts when the pair has an integration. After that it
 * removes the pairs, logs each one and expires the cached count. The synchronize endpoints convert
 * REST pairs into domain pairs and publish change events, skipping any pair whose conversion
 * throws NotFoundException.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.association.ArtifactAssociationPair;
import com.selvovo.hub.association.ArtifactAssociationPairFieldMappingDetails;
import com.selvovo.hub.association.ArtifactAssociationPairFilter;
import com.selvovo.hub.association.ArtifactAssociationPairStorageService;
import com.selvovo.hub.auth.UserContext;
import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.auth.UserRoles;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.http.error.UnauthorizedUserException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationScenario;
import com.selvovo.hub.integration.IntegrationScenarioService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.storage.StorageServiceIterable;
import com.selvovo.internal.services.rest.converters.ArtifactAssociationPairConverter;
import com.selvovo.internal.services.rest.converters.ArtifactAssociationPairFieldMappingDetailsPageConverter;
import com.selvovo.internal.services.rest.converters.ArtifactAssociationPairPageConverter;
import com.selvovo.internal.services.rest.model.ArtifactAssociatonExportState;
import com.selvovo.services.artifact.DeletedArtifactAssociationPairLogger;
import com.selvovo.services.association.ArtifactAssociationArtifactEventService;
import com.selvovo.services.association.ArtifactAssociationArtifactFieldsService;
import com.selvovo.services.rest.model.RestArtifactAssociationPair;
import com.selvovo.services.rest.model.RestArtifactAssociationPairFieldMappingDetailsPage;
import com.selvovo.services.rest.model.RestArtifactAssociationPairPage;
import com.selvovo.services.rest.model.RestCollectionPartition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ArtifactAssociationWebService.BASE_PATH)
public class ArtifactAssociationWebService {

    /**
     * Iterates only the pairs whose ids were requested. Being a non-static inner class, it reads
     * the enclosing service's pair storage for every page it fetches.
     */
    private class AssociationPairIterable extends StorageServiceIterable<ArtifactAssociationPair> {

        private final ArtifactAssociationPairFilter filter;

        protected AssociationPairIterable(List<String> pairIds) {
            super(200);
            // The filter is built once and reused for every page, so each fetch is restricted to
            // the same id list.
            this.filter = ArtifactAssociationPairFilter.builder().pairIds(pairIds).build();
        }

        @Override
        protected Page<ArtifactAssociationPair> fetchPage(int offSet, int pageSize) {

            // Each page is a plain storage list call at the offset and size chosen by the base
            // iterable, narrowed by the id filter.
            return artifactAssociationPairStorageService.list(offSet, pageSize, this.filter);
        }

    }

    private final Logger logger = LoggerFactory.getLogger(ArtifactAssociationWebService.class);

    /**
     * Kept as a compile-time constant because the class-level RequestMapping annotation refers to
     * it.
     */
    static final String BASE_PATH = "/api/artifact-associations";

    private final ArtifactAssociationPairStorageService artifactAssociationPairStorageService;
    private final ArtifactStorageService artifactStorageService;
    /**
     * Holds the pair count produced by createCounts; deleteSelectedPairs expires it so the next
     * read no longer counts removed pairs.
     */
    private final CachingResultProvider<Long> countsProvider;
    private final ArtifactAssociationPairPageConverter pairPageConverter;
    private final IntegrationScenarioService integrationScenarioService;
    private final UserContextService userContextService;
    private final ArtifactAssociationPairConverter pairConverter;
    private final DeletedArtifactAssociationPairLogger deletedPairsLogger;
    private final ArtifactAssociationArtifactEventService associationArtifactEventService;
    private final ArtifactAssociationArtifactFieldsService associationFieldsService;
    private final ArtifactAssociationPairFieldMappingDetailsPageConverter pairFieldMappingDetailsPageConverter;
    private final ArtifactAssociatonExportState artifactAssociatonExportState;

    @Inject
    ArtifactAssociationWebService(ArtifactAssociationPairStorageService artifactAssociationPairStorageService,
            ArtifactStorageService artifactStorageService,
            CountsCachingResultProviderFactory countsCachingResultProviderFactory,
            ArtifactAssociationPairPageConverter pairPageConverter, IntegrationScenarioService integrationScenarioService,
            UserContextService userContextService, ArtifactAssociationPairConverter pairConverter,
            DeletedArtifactAssociationPairLogger deletedPairsLogger,
            ArtifactAssociationArtifactEventService associationArtifactEventService,
            ArtifactAssociationArtifactFieldsService associationFieldsService,
            ArtifactAssociationPairFieldMappingDetailsPageConverter pairFieldMappingDetailsPageConverter, ArtifactAssociatonExportState artifactAssociatonExportState) {
        this.artifactAssociationPairStorageService = artifactAssociationPairStorageService;
        this.artifactStorageService = artifactStorageService;
        // The factory wraps createCounts, so the storage count query runs through the caching
        // provider rather than on every request.
        this.countsProvider = countsCachingResultProviderFactory.create(this::createCounts);
        this.pairPageConverter = pairPageConverter;
        this.integrationScenarioService = integrationScenarioService;
        this.userContextService = userContextService;
        this.pairConverter = pairConverter;
        this.deletedPairsLogger = deletedPairsLogger;
        this.associationArtifactEventService = associationArtifactEventService;
        this.associationFieldsService = associationFieldsService;
        this.pairFieldMappingDetailsPageConverter = pairFieldMappingDetailsPageConverter;
        this.artifactAssociatonExportState = artifactAssociatonExportState;
    }

    @GetMapping("/counts")
    public Long getCounts() {
        // Served from the caching provider, so the value can stay the same between requests until
        // it is expired.
        return countsProvider.get();
    }

    @GetMapping
    public RestArtifactAssociationPairPage list(@RequestParam(name = "offset", defaultValue = "0") Integer offset,
            @RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize,
            @RequestParam(name = "integrationScenarioId", required = false) @Nullable String filterIntegrationScenarioId,
            @RequestParam(
                    name = "filterText",
                    required = false) @Nullable String filterText) {

        // With no scenario id, the filter gets an empty integration id list, and the search text
        // is passed on as given, null included.
        ArtifactAssociationPairFilter filter = buildArtifactAssociationPairFilter(filterIntegrationScenarioId, filterText);
        return pairPageConverter.toRest(artifactAssociationPairStorageService.list(offset, pageSize, filter));
    }

    @PostMapping(value = "/delete-selected-pairs")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteSelectedPairs(@RequestBody List<RestArtifactAssociationPair> restSelectedPairs) {
        // Runs before any pair is read or deleted, so a refused caller changes nothing.
        checkPermissionToDeletePairs();

        List<String> selectedPairIds = restSelectedPairs.stream()
                .map(restPair -> restPair.getPairId())
                .collect(Collectors.toList());
        // retrieve the selected pairs in order to delete artifacts associated with them as well as log the deletions
        List<ArtifactAssociationPair> selectedPairs = new ArrayList<>();
        // The pairs are collected before removal because they can no longer be read for logging
        // once removeSelectedPairIds has run.
        for (ArtifactAssociationPair pair : new AssociationPairIterable(selectedPairIds)) {
            selectedPairs.add(pair);
            // stored artifacts can only be deleted when the pair has an integration
            if (pair.getIntegration().isPresent()) {
                Integration integration = pair.getIntegration().get();
                // Both sides of the pair are deleted in the same integration; pairs without an
                // integration keep their stored artifacts.
                artifactStorageService.delete(integration, pair.getArtifactHandle().getArtifactHandle());
                artifactStorageService.delete(integration, pair.getAssociatedArtifactHandle().getArtifactHandle());
            }
        }
        // Removal uses the requested id list, not only the ids of pairs the iterable returned.
        artifactAssociationPairStorageService.removeSelectedPairIds(selectedPairIds);
        logDeletedPairs(selectedPairs);
        // Expired last, after removal, so the next count reflects the deletions.
        countsProvider.expire();
    }

    @PostMapping("/synchronize-all-pairs")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void synchronizeAllPairs(
            @RequestParam(name = "integrationScenarioId", required = false) @Nullable String filterIntegrationScenarioId,
            @RequestParam(
                    name = "filterText",
                    required = false) @Nullable String filterText) {
        // Uses the same filter as list, so with the same parameters it acts on every pair the list
        // view matches, regardless of paging.
        ArtifactAssociationPairFilter filter = buildArtifactAssociationPairFilter(filterIntegrationScenarioId, filterText);
        associationArtifactEventService.generateAndPublishArtifactChangeEventsWithPropagateAllFields(filter);
    }

    @PostMapping("/synchronize-selected-pairs")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void synchronizeSelectedPairs(@RequestBody List<RestArtifactAssociationPair> selectedPairs) {
        // Each pair is handled on its own; a pair whose conversion throws NotFoundException is
        // logged and skipped while the rest are still published.
        selectedPairs.stream()
                .forEach(pair -> convertAndLogUnsynchronizedPair(pair)
                        .ifPresent(convertedPair -> associationArtifactEventService
                                .generateAndPublishArtifactChangeEventsWithPropagateAllFieldsForPair(convertedPair)));
    }

    @PostMapping("/sync-selected-pair/{collectionPartitionId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void synchronizeSelectedPairInitiatedFromOneSide(@PathVariable String collectionPartitionId,
            @RequestBody RestArtifactAssociationPair pair) {
        // Publishes for one side only. If the path partition id equals the first artifact's
        // partition id (for example both "p1"), the first artifact's handle is used; otherwise the
        // associated artifact's handle is. Nothing is published when that partition is null or the
        // pair has no integration.
        convertAndLogUnsynchronizedPair(pair)
                .ifPresent(convertedPair -> {
                    // The partition is read from the REST pair, because the choice below compares
                    // it with the path value.
                    RestCollectionPartition collectionPartition = pair.getArtifact().getCollectionPartition();
                    if (collectionPartition != null) {
                        ArtifactHandleWithSummary artifactHandleWithSummary = collectionPartitionId
                                .equals(collectionPartition.getId())? convertedPair.getArtifactHandle()
                                                                    : convertedPair.getAssociatedArtifactHandle();

                        if (convertedPair.getIntegration().isPresent()) {
                            associationArtifactEventService
                                    .publishArtifactChangeEventWithPropagateAllFields(convertedPair.getIntegration().get(),
                                            artifactHandleWithSummary,collectionPartitionId);
                        }
                    }
                });
    }


    @PostMapping("/retrieve-pair-details")
    public RestArtifactAssociationPairFieldMappingDetailsPage retrievePairDetails(
            @RequestParam(name = "offset", defaultValue = "0") Integer offset,
            @RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize,
            @RequestParam(name = "filterText", required = false) @Nullable String filterText,
            @RequestParam(
                    name = "showDifferentValuesOnly",
                    required = false) boolean showDifferentValuesOnly,
            @RequestBody RestArtifactAssociationPair pair) {

        // Unlike the synchronize endpoints, a NotFoundException from conversion is not caught here
        // and reaches the caller.
        ArtifactAssociationPair convertedPair = pairConverter.toArtifactAssociationPair(pair);
        // Both filters are applied to the whole mapping list before paging, so offset and pageSize
        // count only details that passed the filters.
        List<ArtifactAssociationPairFieldMappingDetails> details = associationFieldsService
                .getArtifactAssociationPairMappingsAndValues(convertedPair)
                .stream()
                .filter(detail -> showDifferentValuesOnly ? filterDifferentValues(detail) : true)
                .filter(detail -> filterDetailFields(detail, filterText))
                .collect(Collectors.toList());

        // Paging is done by the converter over the full filtered list, not by the storage layer.
        return pairFieldMappingDetailsPageConverter.toRest(offset, pageSize, details);
    }

    @GetMapping("/is-export-enabled")
    public boolean isExportEnabled() {
        return artifactAssociatonExportState.isEnabled();
    }

    private boolean filterDifferentValues(ArtifactAssociationPairFieldMappingDetails detail) {
        // A detail is kept when its left value is not equal to its right value by equals.
        return !detail.getLeftValue().equals(detail.getRightValue());
    }

    private boolean filterDetailFields(ArtifactAssociationPairFieldMappingDetails detail, @Nullable String filterText) {
        // With no filter text every detail is kept; otherwise the detail is kept when either its
        // left or its right field matches.
        return Optional.ofNullable(filterText)
                .map(text -> filterDetailField(detail.getLeftField(), text)
                        || filterDetailField(detail.getRightField(), text))
                .orElse(true);
    }

    private boolean filterDetailField(Field<?> field, String filterText) {
        // Identity and label are lowercased, joined with a space and searched for the lowercased
        // filter text. For identity "summary" and label "Summary" the joined text is "summary
        // summary", so the filter "SUM" matches. The English locale makes case folding independent
        // of the server's default locale.
        return ImmutableList.of(field.getIdentity(), field.getLabel())
                .stream()
                .map(value -> value.toLowerCase(Locale.ENGLISH))
                .collect(Collectors.joining(" "))
                .contains(filterText.toLowerCase(Locale.ENGLISH));
    }

    private Optional<ArtifactAssociationPair> convertAndLogUnsynchronizedPair(RestArtifactAssociationPair pair) {
        // Only NotFoundException is turned into an empty result with an info log; any other
        // exception from the converter propagates.
        try {
            return Optional.of(pairConverter.toArtifactAssociationPair(pair));
        } catch (NotFoundException e) {
            logger.info("Skipping artifact event generation for the artifact association between {} and {} in integration {} due to incomplete configuration.",
                    pair.getArtifact().getFormattedId(), pair.getAssociatedArtifact().getFormattedId(),
                    pair.getIntegrationId());
            return Optional.empty();
        }
    }

    private void logDeletedPairs(List<ArtifactAssociationPair> associatedPairs) {
        // One logger call per pair, in the order the pairs were read from storage.
        associatedPairs.forEach(deletedPairsLogger::logArtifactAssociationPairDeleted);
    }

    private Long createCounts() {
        return artifactAssociationPairStorageService.retrieveCounts();
    }

    private void checkPermissionToDeletePairs() {
        // When no user context is present the check passes; a present user passes only if their
        // roles grant the delete artifact pairs permission.
        boolean hasPermission = userContextService.getUser().map(UserContext::getUserRoles)
                .map(UserRoles::hasDeleteArtifactPairsPermission)
                .orElse(true);
        if (!hasPermission) {
            throw new UnauthorizedUserException(
                    "User must have delete artifact pair privileges to delete artifact pairs.");
        }
    }

    private ArtifactAssociationPairFilter buildArtifactAssociationPairFilter(@Nullable String filterIntegrationScenarioId,
            @Nullable String filterText) {
        // A given scenario id is resolved through the scenario service into that scenario's
        // integration ids.
        List<String> integrationIds = Optional.ofNullable(filterIntegrationScenarioId)
                .map(integrationScenarioService::retrieve)
                .map(IntegrationScenario::getIntegrationIds)
                .orElse(ImmutableList.of());
        ArtifactAssociationPairFilter filter = ArtifactAssociationPairFilter.builder()
                .integrationIds(integrationIds)
                .searchText(filterText)
                .build();
        return filter;
    }
}
