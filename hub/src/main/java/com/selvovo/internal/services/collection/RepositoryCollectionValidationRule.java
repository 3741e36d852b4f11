/*
 * Validation rule that reports a collection whose projects resolve to value-equal partitions. It
 * loads the collection's partitions through the validator, checks them for duplicates, and when
 * any are found returns a single error carrying a fixed detail message. The error's cause context
 * joins the collection with every integration that lists the collection's id, so the integrations
 * affected are reported with it. With no duplicates the result is an empty list.
 */
package com.selvovo.internal.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.util.List;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RepositoryCollectionValidationRule extends ValidationRule<RepositoryCollection> {

    /**
     * Exposed to tests so they can compare the detail message exactly.
     */
    @VisibleForTesting
    static final String DUPLICATE_PARTITION_MESSAGE = 
            "The high-level container (i.e. the type of container chosen when clicking 'Manage Projects' on the " +
            "Collections screen) has changed.  Before resolving this issue, please:" +
            " 1) navigate to the collection to review what is now selected under 'Manage Projects,'" +
            " and 2) review and write down the current artifact routing configuration for any integrations utilizing " +
            "this collection.  Once this issue is resolved, your artifact routing will be removed from any relevant " +
            "integrations, and need to be manually reconfigured.";

    private final HubContextService contextService;

    private final RepositoryCollectionValidator repositoryCollectionValidator;

    private final IntegrationService integrationService;
    
    @Inject
    RepositoryCollectionValidationRule(
            HubContextService contextService, 
            RepositoryCollectionValidator repositoryCollectionValidator,
            IntegrationService integrationService) {
        this.contextService = checkNotNull(contextService);
        this.repositoryCollectionValidator = checkNotNull(repositoryCollectionValidator);
        this.integrationService = checkNotNull(integrationService);
    }

    @Override
    public List<ApplicationError> validate(RepositoryCollection collection) {

        // A fresh status is handed to the partition lookup, which records ids that cannot be found
        // and leaves them out; the status tested below is the one built by the duplicate check
        // over the partitions that were found.
        ValidationStatus status = repositoryCollectionValidator.validateUniqueCollectionPartitions(
                repositoryCollectionValidator.retrieveCollectionPartitionsValidated(new ValidationStatus(), collection));

        if (status.isError()) {
            // However many duplicates there are, exactly one error is returned.
            return ImmutableList.of(
                    ApplicationError.builder(ApplicationErrorType.REPOSITORY_COLLECTION_DUPLICATE_PARTITIONS)
                            .detailMessage(DUPLICATE_PARTITION_MESSAGE)
                            .causeContext(createContextForDuplicatePartitionError(collection)).create());
        } else {
            return ImmutableList.of();
        }
    }

    /**
     * The reduce starts from the collection's own context and unions in one context per affected
     * integration; with no integrations attached the context holds the collection alone, and with
     * two it is the union of three contexts.
     */
    private HubContext createContextForDuplicatePartitionError(RepositoryCollection collection) {
        // add each affected integration to context
        return findAffectedIntegrations(collection)
                .map(contextService::create)
                .reduce(contextService.create(collection), HubContext::union);
    }

    private Stream<Integration> findAffectedIntegrations(RepositoryCollection collection) {
        // Lists all integrations and keeps those whose collection ids contain this collection's
        // id, so the cost grows with the total number of integrations.
        return integrationService.list().stream()
                .filter(i -> i.getCollectionIds().contains(collection.getId()));
    }

}
