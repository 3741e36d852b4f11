/*
 * Checks an integration's collection pairs and returns all problems found as a list of application
 * errors rather than stopping at the first. validate is the single entry point: it fills one
 * shared list builder by running the field flow check, the key lookup check and the conflict
 * resolution check in that order, then appends whatever the injected routing and twinless update
 * validators report. Collections and artifact models are fetched from their services by id as each
 * check needs them. Error messages name collections by their name or by the label provider's
 * label.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A validation rule for validation operations on collection pairs.
 */
@Component
class CollectionPairValidationRule extends IntegrationValidationRule {

    private final CollectionService collectionService;
    private final ArtifactModelService artifactModelService;
    private final LabelProvider labelProvider;
    private final IntegrationRoutingValidator integrationRoutingValidator;
    private final IntegrationTwinlessUpdateValidator integrationTwinlessUpdateValidator;
    private final ConflictResolutionValidator conflictResolutionValidator;

    @Inject
    CollectionPairValidationRule(HubContextService contextService, CollectionService collectionService,
            ArtifactModelService artifactModelService, LabelProvider labelProvider,
            IntegrationRoutingValidator integrationRoutingValidator,
            IntegrationTwinlessUpdateValidator integrationTwinlessUpdateValidator,
            ConflictResolutionValidator conflictResolutionValidator) {
        super(contextService);
        this.collectionService = collectionService;
        this.artifactModelService = artifactModelService;
        this.labelProvider = labelProvider;
        this.integrationRoutingValidator = integrationRoutingValidator;
        this.integrationTwinlessUpdateValidator = integrationTwinlessUpdateValidator;
        this.conflictResolutionValidator = conflictResolutionValidator;
    }

    /**
     * Errors appear in the order the checks run, so field flow errors come first and twinless
     * update errors last. The returned list is immutable and empty when nothing fails.
     */
    @Override
    public List<ApplicationError> validate(Integration integration) {
        // A null integration fails with a NullPointerException carrying this message before any
        // check runs.
        Preconditions.checkNotNull(integration, "Must provide a model");
        ImmutableList.Builder<ApplicationError> builder = ImmutableList.builder();
        validateFieldFlow(builder, integration);
        validateKeyLookup(builder, integration);
        validateConflictResolutionStrategy(builder, integration);
        // The two delegated validators return their own lists, which are appended unchanged after
        // this rule's own errors.
        builder.addAll(integrationRoutingValidator.validate(integration));
        builder.addAll(integrationTwinlessUpdateValidator.validate(integration));
        return builder.build();
    }

    /**
     * Indexes every pair by its ordered (source, target) id so that each pair's reverse can be
     * found with one lookup. If two pairs run in the same direction, the later one replaces the
     * earlier in the map.
     */
    private void validateConflictResolutionStrategy(ImmutableList.Builder<ApplicationError> builder,
            Integration integration) {
        List<CollectionPair> collectionPairs = integration.getCollectionPairs();
        Map<Object, CollectionPair> collectionPairMap = new HashMap<>();
        for (CollectionPair pair : collectionPairs) {
            collectionPairMap.put(collectionPairId(pair), pair);
        }
        // Every pair is visited, so a two-way pairing of A and B is checked once from A to B and
        // again from B to A.
        for (CollectionPair pair : collectionPairs) {
            validateConflictResolutionStrategy(builder, integration, pair, collectionPairMap);
        }
    }

    /**
     * Reports an error only when the pair has a reverse counterpart and the conflict resolution
     * validator rejects the two together. A one-way pair is never reported here.
     */
    private void validateConflictResolutionStrategy(ImmutableList.Builder<ApplicationError> builder,
            Integration integration, CollectionPair pair, Map<Object, CollectionPair> collectionPairMap) {
        // Swapping the ids builds the key of the opposite direction. For a pair from A to B this
        // is [B, A], which matches a pair from B to A if one exists. A pair whose source and
        // target are the same collection matches itself.
        Object targetPairId = collectionPairId(pair.getTargetCollectionId(), pair.getSourceCollectionId());

        CollectionPair correspondingCollectionPair = collectionPairMap.get(targetPairId);
        if (correspondingCollectionPair != null) {
            if (!conflictResolutionValidator.hasValidConflictResolutionCombinations(pair, correspondingCollectionPair)) {
                String detailMessage = MessageFormat.format(
                        "The configured conflict resolution strategy for collections \"{0}\" and \"{1}\" is invalid.",
                        getCollectionLabel(pair.getSourceCollectionId()),
                        getCollectionLabel(pair.getTargetCollectionId()));

                builder.add(newErrorBuilder(ApplicationErrorType.INVALID_CONFLICT_RESOLUTION_STRATEGY, integration)
                        .detailMessage(detailMessage).create());
            }
        }
    }

    private String getCollectionLabel(String collectionId) {
        return labelProvider.getLabel(retrieveCollection(collectionId));
    }

    /**
     * Pair ids are two-element immutable lists, whose equality depends on element order, so [A, B]
     * and [B, A] are distinct keys.
     */
    private Object collectionPairId(CollectionPair pair) {
        return collectionPairId(pair.getSourceCollectionId(), pair.getTargetCollectionId());
    }

    private Object collectionPairId(String sourceCollectionId, String targetCollectionId) {
        return ImmutableList.of(sourceCollectionId, targetCollectionId);
    }

    private void validateKeyLookup(ImmutableList.Builder<ApplicationError> builder, Integration integration) {
        for (CollectionPair pair : integration.getCollectionPairs()) {
            validateKeyLookup(builder, integration, pair);

        }
    }

    /**
     * The key lookup requirement comes from the integration style, not from the pair. When the
     * style supports key lookup, every pair lacking a source lookup key field gets its own error
     * naming its source and target collections.
     */
    private void validateKeyLookup(ImmutableList.Builder<ApplicationError> builder, Integration integration,
            CollectionPair pair) {
        boolean usesKeyLookup = integration.getIntegrationStyle().getConstraints().isKeyLookupSupported();
        boolean hasSourceKey = pair.getSourceLookupKeyField().isPresent();
        if (usesKeyLookup && !hasSourceKey) {
            Collection sourceCollection = retrieveCollection(pair.getSourceCollectionId());
            Collection targetCollection = retrieveCollection(pair.getTargetCollectionId());
            builder.add(newErrorBuilder(ApplicationErrorType.INTEGRATION_MUST_HAVE_ARTIFACT_LOOKUP_KEY, integration,
                    sourceCollection, targetCollection).create());
        }
    }

    private void validateFieldFlow(ImmutableList.Builder<ApplicationError> builder, Integration integration) {
        for (CollectionPair pair : integration.getCollectionPairs()) {
            validateFieldFlow(builder, integration, pair);

        }
    }

    /**
     * Field flows are checked against the artifact model of the target collection. A target with
     * no artifact model id skips the check, so its field flows are never reported.
     */
    private void validateFieldFlow(ImmutableList.Builder<ApplicationError> builder, Integration integration,
            CollectionPair pair) {
        Collection targetCollection = retrieveCollection(pair.getTargetCollectionId());

        String artifactModelId = targetCollection.getArtifactModelId();
        if (artifactModelId == null) {
            return;
        }
        ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
        // One error is added per field flow whose model field is missing, so a pair with three
        // unknown fields yields three errors.
        for (FieldFlow flow : pair.getFieldFlow()) {
            if (!hasFieldInModel(flow.getModelField(), artifactModel)) {
                Collection sourceCollection = retrieveCollection(pair.getSourceCollectionId());
                String message = MessageFormat
                        .format("Integration field flow for collections \"{0}\" to \"{1}\" references field \"{2}\" which is missing from model \"{3}\".",
                                sourceCollection.getName(), targetCollection.getName(),
                                flow.getModelField().getLabel(), artifactModel.getName());
                builder.add(newErrorBuilder(ApplicationErrorType.INVALID_FIELD_FLOW, integration,
                        retrieveCollection(pair.getTargetCollectionId())).detailMessage(message).create());
            }
        }
    }

    /**
     * A field counts as present only when the descriptor resolves within a working copy of the
     * model and the resolved field's identity equals the descriptor's own identity. Resolving to a
     * field with another identity counts as missing.
     */
    private boolean hasFieldInModel(FieldDescriptor<?> fieldDescriptor, ArtifactModel model) {
        return fieldDescriptor.resolveWithin(model.createWorkingCopy()).map(Field::getIdentity)
                .filter(fieldDescriptor.getIdentity()::equals).isPresent();
    }

    private Collection retrieveCollection(String collectionId) {
        return collectionService.retrieve(collectionId);
    }

}
