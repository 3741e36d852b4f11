/*
 * Reports conditional field flow on collection pairs when the conditional field flow feature is
 * not licensed; when it is licensed the result is an empty list. Pairs are walked in order and
 * deduplicated by their unordered source and target ids, and each kept pair that has conditional
 * field flow lists yields one error. Each error names both collections by label and is marked as
 * blocking services.
 */
package com.selvovo.internal.services.integration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.internal.services.error.ApplicationErrorType;
import com.selvovo.services.license.HubFeatures;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class IntegrationLicensedConditionalFieldFlowValidationRule  extends IntegrationValidationRule {
    private final LicensedFeatureService licensedFeatureService;
    private final CollectionService collectionService;
    private final LabelProvider labelProvider;

    @Inject
    public IntegrationLicensedConditionalFieldFlowValidationRule(HubContextService contextService,
                                                           LicensedFeatureService licensedFeatureService,
                                                           CollectionService collectionService,
                                                           LabelProvider labelProvider) {
        super(contextService);
        this.licensedFeatureService = checkNotNull(licensedFeatureService);
        this.collectionService = checkNotNull(collectionService);
        this.labelProvider = checkNotNull(labelProvider);
    }


    @Override
    public List<ApplicationError> validate(Integration integration) {
        List<ApplicationError> applicationErrors = new ArrayList<>();

        if (!licensedFeatureService.isLicensed(HubFeatures.CONDITIONAL_FIELD_FLOW)) {
            // Holds unordered id pairs already seen, so a pair from A to B and a later pair from B
            // to A count as one.
            Set<Set<String>> visitedPairs = new HashSet<>();
            integration.getCollectionPairs().stream()
                    .filter(pair -> reversePairNotAlreadyVisited(pair, visitedPairs))
                    .forEach(pair -> {
                        if (!pair.getConditionalFieldFlowLists().isEmpty()) {
                            applicationErrors.add(createError(pair, integration));
                        }
                    });
        }
        return applicationErrors;
    }

    /**
     * Set.add returns false for an id set already present, which filters the pair out. Only the
     * first pair of each unordered set is inspected, so if A to B has no conditional flows, a
     * later B to A is skipped even when it has them. A pair with equal source and target ids forms
     * a one-element set.
     */
    private boolean reversePairNotAlreadyVisited(CollectionPair pair, Set<Set<String>> visitedPairs) {
        Set<String> keys = ImmutableSet.of(pair.getSourceCollectionId(), pair.getTargetCollectionId());
        return visitedPairs.add(keys);
    }

    /**
     * Both collections are retrieved again here and attached to the error along with the
     * integration.
     */
    private ApplicationError createError(CollectionPair pair, Integration integration) {
        Collection sourceCollection = collectionService.retrieve(pair.getSourceCollectionId());
        Collection targetCollection = collectionService.retrieve(pair.getTargetCollectionId());

        String errorMessage = MessageFormat.format("Conditional field flow configured for collection pair {0}/{1}.",
                labelProvider.getLabel(sourceCollection), labelProvider.getLabel(targetCollection));

        return newErrorBuilder(ApplicationErrorType.CONDITIONAL_FIELD_FLOW_NOT_LICENSED, integration, sourceCollection, targetCollection)
                .impact(ErrorImpact.BLOCKS_SERVICES)
                .detailMessage(errorMessage)
                .create();
    }
}
