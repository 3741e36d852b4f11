/*
 * Resolves the identifiers the metrics accumulator groups by. The integration ID and target
 * repository ID are read directly from the activity and change objects. The artifact model ID is
 * looked up through the integration and collection services. Every method throws
 * NullPointerException on a null argument.
 */
package com.selvovo.internal.hub.activity.metrics;

import com.google.common.base.Preconditions;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;

import java.text.MessageFormat;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ActivityInspectionService
{
    private final IntegrationService integrationService;
    private final CollectionService collectionService;

    @Inject
    public ActivityInspectionService(IntegrationService integrationService, CollectionService collectionService)
    {
        this.integrationService = Preconditions.checkNotNull(integrationService);
        this.collectionService = Preconditions.checkNotNull(collectionService);
    }

    public String getIntegrationId(Activity activity)
    {
        return Preconditions.checkNotNull(activity).getIntegrationId();
    }

    public String getTargetRepositoryId(ArtifactChange change)
    {
        // Follows the chain from the change's target artifact through its artifact handle and
        // repository handle to that repository's ID.
        return Preconditions.checkNotNull(change).getTargetArtifact().getArtifactHandle().getRepositoryHandle()
                .getId();
    }

    public String getArtifactModelId(Activity activity)
    {
        Preconditions.checkNotNull(activity);
        // Each call retrieves the integration and all its collections anew, so each call costs one
        // service lookup per collection.
        Integration integration = integrationService.retrieve(getIntegrationId(activity));
        // Gathering into a set merges duplicates: two collections both on model A give {A}.
        Set<String> modelIds = integration.getCollectionIds().stream()
                .map((String collectionId) -> collectionService.retrieve(collectionId))
                .map((Collection collection) -> collection.getArtifactModelId()).collect(Collectors.toSet());
        // Exactly one distinct model is required. Collections on models A and B give size 2, and
        // an integration with no collections gives size 0; both throw IllegalStateException with
        // this message.
        Preconditions.checkState(modelIds.size() == 1,
                MessageFormat.format(
                        "Expected integration {0} collections to have the same model but got {1}", //$NON-NLS-1$
                        getIntegrationId(activity), modelIds));
        // The size check above guarantees that findFirst finds an element.
        return modelIds.stream().findFirst().get();
    }

}
