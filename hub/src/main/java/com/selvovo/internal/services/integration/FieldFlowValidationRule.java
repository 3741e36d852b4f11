/*
 * Turns each invalid field flow reported by FieldFlowValidator into an application error for the
 * integration. Each error has a message naming the integration, the field and, when relevant, the
 * field flow list it belongs to. It also carries a participant context built from the pair's
 * source and target collections. validate gathers the errors into an immutable list, which is
 * empty when no flow is invalid.
 */
package com.selvovo.internal.services.integration;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.internal.services.error.ApplicationErrorType;
import com.selvovo.services.integration.FieldFlowValidator;
import com.selvovo.services.integration.IndexedFieldFlow;
import com.selvovo.services.license.HubFeatures;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class FieldFlowValidationRule extends IntegrationValidationRule {

    private final LabelProvider labelProvider;
    private final RepositoryCollectionService repositoryCollectionService;
    private final HubContextService contextService;
    private final FieldFlowValidator fieldFlowValidator;
    private final LicensedFeatureService licensedFeatureService;
    private final IntegrationService integrationService;

    @Inject
    public FieldFlowValidationRule(LabelProvider labelProvider,
            RepositoryCollectionService repositoryCollectionService, HubContextService contextService,
            FieldFlowValidator fieldFlowValidator, LicensedFeatureService licensedFeatureService,
            IntegrationService integrationService) {
        // The context service goes to the superclass, which provides newErrorBuilder, and is also
        // kept here to build participant contexts.
        super(contextService);

        this.labelProvider = labelProvider;
        this.repositoryCollectionService = repositoryCollectionService;
        this.contextService = contextService;
        this.fieldFlowValidator = fieldFlowValidator;
        this.licensedFeatureService = licensedFeatureService;
        this.integrationService = integrationService;
    }

    @Override
    public List<ApplicationError> validate(Integration integration) {
        ImmutableList.Builder<ApplicationError> errors = ImmutableList.builder();
        checkIntegrationForInvalidFlow(integration, errors);
        return errors.build();
    }

    private void checkIntegrationForInvalidFlow(Integration integration,
            ImmutableList.Builder<ApplicationError> errors) {
        // One error is added for each collection pair and field flow entry the validator reports,
        // in the order it supplies them.
        fieldFlowValidator.getInvalidFieldFlows(integration)
                .forEach((collectionPair, fieldFlow) -> errors.add(
                        createFieldFlowError(integration, fieldFlow, collectionPair)));
    }

    private ApplicationError createFieldFlowError(Integration integration, IndexedFieldFlow fieldFlow,
            CollectionPair collectionPair) {
        // The list name is inserted just before "because" and ends in a space whenever it is not
        // empty, so the sentence reads correctly with or without it. For example, a field Status
        // in the list Urgent gives: field "Status" in the conditional field flow named "Urgent"
        // because conflicts will always occur.
        return newErrorBuilder(ApplicationErrorType.INVALID_FIELD_FLOW, integration)
                .detailMessage(MessageFormat.format("Integration {0} has invalid field flow for field "
                        + "\"{1}\" {2}because conflicts will always occur. Field flow \"Always Update\" "
                        + "can only be paired with \"No Update\" or \"Upon Artifact Creation\".",
                        labelProvider.getLabel(integration),
                        fieldFlow.getFieldFlow().getModelField().getLabel(),
                        getFieldFlowListName(fieldFlow, integration)))
                .participantContext(contextService.create(integration,
                        repositoryCollectionService.retrieve(collectionPair.getSourceCollectionId()),
                        repositoryCollectionService.retrieve(collectionPair.getTargetCollectionId())))
                .create();
    }

    private String getFieldFlowListName(IndexedFieldFlow fieldFlow, Integration integration) {
        // A null index marks the default field flow. It is named only when conditional field flow
        // is licensed and the integration supports it; otherwise the name is left out entirely.
        if (fieldFlow.getIndex() == null) {
            if (licensedFeatureService.isLicensed(HubFeatures.CONDITIONAL_FIELD_FLOW)
                    && integrationSupportsConditionalFieldFlow(integration)) {
                return "in the default field flow ";
            } else {
                return "";
            }
        }
        // A flow with an index belongs to a named conditional list, and that name is quoted in the
        // message.
        return "in the conditional field flow named \""
                + fieldFlow.getFieldFlowListName() + "\" ";
    }

    private boolean integrationSupportsConditionalFieldFlow(Integration integration) {
        // Work item and container integrations are the only kinds this rule treats as supporting
        // conditional field flow.
        return integrationService.isWorkItemIntegration(integration)
                || integrationService.isContainerIntegration(integration);
    }
}
