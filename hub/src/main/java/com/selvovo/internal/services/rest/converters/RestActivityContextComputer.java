package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.services.rest.model.RestActivity;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Builds an activity's source and target artifact, collection and partition from its source
 * context and, when present, its error context.
 */
@Component
public class RestActivityContextComputer {
    private final HubContextConverter contextConverter;

    @Inject
    RestActivityContextComputer(HubContextConverter contextConverter) {
        this.contextConverter = contextConverter;
    }

    /**
     * Determine source and target artifact, collection and partition.
     */
    RestActivity.RestActivityContext computeActivityContext(Activity activity) {

        ElementHandle sourceArtifact = findSingleHandleOfType(activity.getSourceContext(),
                        ArtifactHandleWithSummary.class);
        ElementHandle sourceCollection = findSingleHandleOfType(activity.getSourceContext(), Collection.class);
        ElementHandle sourcePartition = findSingleHandleOfType(activity.getSourceContext(),
                        CollectionPartition.class);
        // Without an error there is no participant context, so every target is null.
        if (!activity.getError().isPresent()) {
            // One-sided-activities have no target
            return new RestActivity.RestActivityContext(toRestHandleWithSummary(sourceArtifact),
                            // no target artifact
                            null, toRestReference(sourceCollection),
                            // no target collection
                            null, toRestReference(sourcePartition),
                            // no target partition
                            null);
        }

        // The target of each kind is the single handle in the error context of the same type other
        // than the source handle; a kind without a source gets no target.
        HubContext errorContext = activity.getError().get().getParticipantContext();
        // find the handle in the error context which matches the source context's handle type.
        ElementHandle targetArtifact = sourceArtifact != null
                        ? findSingleHandleOfTypeNotEqualTo(errorContext, ArtifactHandleWithSummary.class, sourceArtifact)
                        : null;
        ElementHandle targetCollection = sourceCollection != null
                        ? findSingleHandleOfTypeNotEqualTo(errorContext, Collection.class, sourceCollection)
                        : null;
        ElementHandle targetPartition = sourcePartition != null
                        ? findSingleHandleOfTypeNotEqualTo(errorContext, CollectionPartition.class, sourcePartition)
                        : null;
        return new RestActivity.RestActivityContext(toRestHandleWithSummary(sourceArtifact),
                        toRestHandleWithSummary(targetArtifact), toRestReference(sourceCollection),
                        toRestReference(targetCollection), toRestReference(sourcePartition),
                        toRestReference(targetPartition));
    }

    /**
     *
     * @param handle
     *            source or target artifact handle for the activity
     * @return REST handle with summary for the artifact, or null
     */
    @Nullable
    private RestArtifactHandleWithSummary toRestHandleWithSummary(@Nullable ElementHandle handle) {
        // A null handle, or a converted context with no entry of the expected kind, gives null.
        if (handle == null) {
            return null;
        }
        HubContext hubContext = HubContext.create(ImmutableSet.of(handle));
        return contextConverter.toRest(hubContext).getArtifactHandles().stream().findFirst()
                        .orElse(null);
    }

    /**
     *
     * @param handle
     *            source or target collection handle for the activity
     * @return user readable summary of the collection
     */
    @Nullable
    RestConfigurationElementReference toRestReference(@Nullable ElementHandle handle) {
        if (handle == null) {
            return null;
        }
        HubContext hubContext = HubContext.create(ImmutableSet.of(handle));
        return contextConverter.toRest(hubContext).getConfigurationElements().stream().findFirst().orElse(null);
    }

    /**
     * Find a handle, the class of which matches a given type. Apart from {@code notEqualToHandle}, the type should
     * match one and only one handle within the supplied context.
     *
     * @return matching handle, or null
     */
    @Nullable
    private ElementHandle findSingleHandleOfTypeNotEqualTo(HubContext context, Class<?> type,
                    ElementHandle notEqualToHandle) {
        // Matching uses isAssignableFrom, so handles of subclasses of the type also match. The
        // source handle is removed before counting so it does not make an otherwise unique target
        // look ambiguous.
        List<ElementHandle> handles = context.getElementHandles().stream()
                        .filter(e -> type.isAssignableFrom(e.getElementClass())).filter(e -> !e.equals(notEqualToHandle))
                        .collect(Collectors.toList());
        return getIfListHasOneElement(handles);
    }

    /**
     * Find a handle, the class of which matches a given type. A type should match one and only one handle within the
     * supplied context.
     *
     * @return matching handle, or null
     */
    @Nullable
    private ElementHandle findSingleHandleOfType(HubContext context, Class<?> type) {
        // Zero matches or several matches both give null, so an ambiguous context yields no handle
        // at all.
        List<ElementHandle> handles = context.getElementHandles().stream()
                        .filter(e -> type.isAssignableFrom(e.getElementClass())).collect(Collectors.toList());
        return getIfListHasOneElement(handles);
    }

    /**
     * @return list's single element or {@code null} if list has 0 or more than 1 element
     */
    @Nullable
    private <T> T getIfListHasOneElement(List<T> list) {
        if (list.size() == 1) {
            return list.get(0);
        }
        return null;
    }
}
