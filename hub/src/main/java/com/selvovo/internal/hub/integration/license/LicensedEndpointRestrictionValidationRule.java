/*
 * Validates an integration against licensed endpoint restrictions. For each collection pair, the
 * source and target ids are resolved to collections through the collection service and checked by
 * the endpoint restriction service. The first failing pair yields one violation error for the
 * whole integration. Disabled integrations are not checked and yield no errors.
 */
package com.selvovo.internal.hub.integration.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.integration.license.EndpointRestrictionService;
import com.selvovo.internal.hub.integration.IntegrationErrorType;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;
import org.springframework.stereotype.Component;

@Component
class LicensedEndpointRestrictionValidationRule extends IntegrationValidationRule {

    private final EndpointRestrictionService endpointRestrictionService;
    private final CollectionService collectionService;

    @Inject
    public LicensedEndpointRestrictionValidationRule(HubContextService contextService,
            EndpointRestrictionService endpointRestrictionService,
            CollectionService collectionService) {
        super(contextService);
        // Null collaborators fail here with a NullPointerException carrying the message, rather
        // than later during validation.
        this.endpointRestrictionService = Preconditions.checkNotNull(endpointRestrictionService,
                "Must provide an endpointRestrictionService");
        this.collectionService = Preconditions.checkNotNull(collectionService,
                "Must provide a collectionService");
    }

    @Override
    public @NonNull List<ApplicationError> validate(@NonNull Integration model) {
        Preconditions.checkNotNull(model, "Must provide a model");
        ImmutableList.Builder<ApplicationError> validationResult = ImmutableList.builder();
        // A disabled integration returns an empty list without retrieving any collection.
        if (!model.isEnabled()) {
            return validationResult.build();
        }
        // Stops at the first failing pair, so the result holds at most one error. Example: with
        // three pairs where the second fails, only two are checked and one error is returned. With
        // no pairs, the list is empty.
        for (CollectionPair pair : model.getCollectionPairs()) {
            if (!satisfiesRestrictions(pair)) {
                validationResult.add(createEndpointRestrictionViolationError(model));
                return validationResult.build();
            }
        }

        return validationResult.build();
    }

    private ApplicationError createEndpointRestrictionViolationError(Integration model) {
        // The error is built against the integration as a whole and does not identify the
        // offending pair.
        return newErrorBuilder(IntegrationErrorType.INTEGRATION_ENDPOINTS_VIOLATE_LICENSE_RESTRICTIONS, model).create();
    }

    private boolean satisfiesRestrictions(CollectionPair pair) {
        // Both collections are retrieved anew for every pair checked, even when pairs share a
        // collection.
        Collection sourceCollection = collectionService.retrieve(pair.getSourceCollectionId());
        Collection targetCollection = collectionService.retrieve(pair.getTargetCollectionId());
        return endpointRestrictionService.satisfiesEndpointRestrictions(sourceCollection, targetCollection);
    }
}
