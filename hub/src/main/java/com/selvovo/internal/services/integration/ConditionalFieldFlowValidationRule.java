/*
 * Checks an integration's conditional field flow settings, treating the pairs that connect the
 * same two collections as one group regardless of direction. validate groups the pairs by their
 * unordered pair of collection ids. For each group it checks the first pair's artifact filter
 * predicates against the source collection's artifact model. When the group has a second pair, it
 * also requires both directions to have matching conditional field flow lists. The lists come from
 * the field flow service, and all errors are gathered into one immutable list.
 */
package com.selvovo.internal.services.integration;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorTypes;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.ConditionalFieldFlowList;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * A validation rule for validating conditional field flow settings.
 */
@Component
public class ConditionalFieldFlowValidationRule extends IntegrationValidationRule {

    private final CollectionService collectionService;
    private final ArtifactModelService artifactModelService;
    private final FieldFlowService fieldFlowService;

    @Inject
    ConditionalFieldFlowValidationRule(HubContextService contextService,
                                       CollectionService collectionService, ArtifactModelService artifactModelService, 
                                       FieldFlowService fieldFlowService) {
        super(contextService);
        this.collectionService = collectionService;
        this.artifactModelService = artifactModelService;
        this.fieldFlowService = fieldFlowService;
    }

    @Override
    public List<ApplicationError> validate(Integration integration) {
        ImmutableList.Builder<ApplicationError> builder = ImmutableList.builder();
        // ArrayListMultimap keeps pairs in insertion order within each key, so a group's first
        // pair is whichever comes first in the integration's pair list, whatever its direction.
        Multimap<Set<String>, CollectionPair> respectiveCollectionPair = groupCollectionPair(integration);
        respectiveCollectionPair.asMap().entrySet().forEach(map -> {
            List<CollectionPair> collectionPairs = map.getValue()
                    .stream()
                    .collect(Collectors.toList());

            // Every group holds at least one pair, so get(0) always has an element. Pairs after
            // the second in a group are not examined.
            CollectionPair pairLeftToRight = collectionPairs.get(0);
            Optional<CollectionPair> pairRightToLeft = Optional.ofNullable(collectionPairs.size() > 1
                                                                           ? collectionPairs.get(1)
                                                                           : null);
            // Only the first pair of a group has its predicates checked against a model. The
            // second pair is used only in the matching comparison.
            validateArtifactFilterPredicateAgainstModel(builder, integration, pairLeftToRight);
            if (pairRightToLeft.isPresent()) {
                validateNonMatchingConditionFieldFlow(builder, integration, pairLeftToRight, pairRightToLeft.get());
            }
        });
        return builder.build();
    }

    /**
     * Keying on a set makes direction irrelevant: a pair from A to B and one from B to A both get
     * the key {A, B}. A pair whose source and target are the same collection gets a one-element
     * set.
     */
    private Multimap<Set<String>, CollectionPair> groupCollectionPair(Integration integration) {
        Multimap<Set<String>, CollectionPair> map = ArrayListMultimap.create();
        for (CollectionPair pair : integration.getCollectionPairs()) {
            Set<String> key = ImmutableSet.of(pair.getTargetCollectionId(), pair.getSourceCollectionId());
            map.put(key, pair);
        }
        return map;

    }

    /**
     * Validate that fields used in the artifact filter predicate of the conditional field flow are in the model of the
     * source collection.
     */
    private void validateArtifactFilterPredicateAgainstModel(ImmutableList.Builder<ApplicationError> builder,
            Integration integration, CollectionPair pair) {
        Collection source = getCollectionById(pair.getSourceCollectionId());
        Collection target = getCollectionById(pair.getTargetCollectionId());
        // A source collection without an artifact model id yields an empty model, and the
        // predicate check is skipped without an error.
        Optional<ArtifactModel> model = getArtifactModelById(source.getArtifactModelId());
        if (!model.isPresent()) {
            return;
        }
        // One status object is shared by all conditional lists of the pair, so at most one error
        // is added per pair. That error carries the status's message and exception.
        ValidationStatus status = new ValidationStatus();
        fieldFlowService.getConditionalFieldFlowLists(pair).forEach(
                conditionalField -> conditionalField.getArtifactFilterPredicate()
                        .validate(status, artifactModelService, model.get()));

        if (status.isError()) {
            builder.add(newErrorBuilder(ApplicationErrorType.CONDITIONAL_FIELD_FLOW_ERROR,
                    integration, source, target).detailMessage(status.getMessage()).exception(status.getException())
                    .create());
        }
    }

    /**
     * Compares the two directions' conditional lists position by position. A mismatch adds a
     * single error of the unexpected exception type, naming the second pair's source and target
     * collections.
     */
    private void validateNonMatchingConditionFieldFlow(ImmutableList.Builder<ApplicationError> builder,
            Integration integration, CollectionPair pairLeftToRight, CollectionPair pairRightToLeft) {
        List<ConditionalFieldFlowList> sourceConditionalFieldFlowList = fieldFlowService
                .getConditionalFieldFlowLists(pairLeftToRight);
        List<ConditionalFieldFlowList> targetConditionalFieldFlowList = fieldFlowService
                .getConditionalFieldFlowLists(pairRightToLeft);

        // Always validate with left to right and right to left. For example the number of fields and the names of the fields must must match.
        if (!haveEqualNamesAndPredicates(sourceConditionalFieldFlowList, targetConditionalFieldFlowList)) {
            Collection source = getCollectionById(pairRightToLeft.getSourceCollectionId());
            Collection target = getCollectionById(pairRightToLeft.getTargetCollectionId());
            String message = String.format("Integration configuration is invalid: %s and %s "
                    + "have non-matching conditional field flow configurations.",
                    source.getName(), target.getName());
            builder.add(newErrorBuilder(ErrorTypes.unexpectedException(),
                    integration, source, target).detailMessage(message).create());

        }

    }

    private boolean haveEqualNamesAndPredicates(List<ConditionalFieldFlowList> sourceConditionalFieldFlowList,
            List<ConditionalFieldFlowList> targetConditionalFieldFlowList) {
        return containsSameNames(sourceConditionalFieldFlowList, targetConditionalFieldFlowList)
                && containsSamePredicates(sourceConditionalFieldFlowList, targetConditionalFieldFlowList);
    }

    /**
     * List equality means the names must match in count and order: lists named [high, low] and
     * [low, high] do not match.
     */
    private boolean containsSameNames(List<ConditionalFieldFlowList> sourceConditionalFieldFlowList,
            List<ConditionalFieldFlowList> targetConditionalFieldFlowList) {
        return sourceConditionalFieldFlowList.stream().map(ConditionalFieldFlowList::getName).collect(Collectors.toList())
                .equals(targetConditionalFieldFlowList.stream().map(ConditionalFieldFlowList::getName).collect(Collectors.toList()));
    }

    /**
     * Predicates are compared with their own equals method, also in list order.
     */
    private boolean containsSamePredicates(List<ConditionalFieldFlowList> sourceConditionalFieldFlowList,
            List<ConditionalFieldFlowList> targetConditionalFieldFlowList) {
            return sourceConditionalFieldFlowList.stream().map(ConditionalFieldFlowList::getArtifactFilterPredicate).collect(Collectors.toList())
                    .equals(targetConditionalFieldFlowList.stream().map(ConditionalFieldFlowList::getArtifactFilterPredicate).collect(Collectors.toList()));
    }

    /**
     * A null id gives an empty result without consulting the artifact model service.
     */
    private Optional<ArtifactModel> getArtifactModelById(@Nullable String id) {
        if (id == null) {
            return Optional.empty();
        }
        return Optional.of(artifactModelService.retrieve(id));
    }

    private Collection getCollectionById(String id) {
        return collectionService.retrieve(id);
    }
}
