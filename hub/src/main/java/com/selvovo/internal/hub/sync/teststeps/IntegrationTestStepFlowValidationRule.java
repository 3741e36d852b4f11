/*
 * Checks each collection pair of an integration whose default field flow always sends test steps,
 * and reports at most one INVALID_TEST_STEP_FLOW error per pair. For such a pair, the capabilities
 * service decides whether the source can emit test steps and the target can receive them. It also
 * decides whether a target with stable step identifiers is matched by a source that has them too.
 * Collection labels from the label provider build the joined message.
 */
package com.selvovo.internal.hub.sync.teststeps;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionCapabilitiesService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.FieldFlowService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.internal.hub.sync.SynchronizationErrorType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Ensures that, where test steps flow, the source collection supports emitting and the target collection supports
 * receiving test steps.
 * <p>
 * If the target has test steps with a stable identifier, the source must have them as well.
 */
@Component
public class IntegrationTestStepFlowValidationRule extends IntegrationValidationRule {

    private final RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService;
    private final FieldFlowService fieldFlowService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final LabelProvider labelProvider;

    @Inject
    IntegrationTestStepFlowValidationRule(HubContextService contextService,
            RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService,
            FieldFlowService fieldFlowService, RepositoryCollectionService repositoryCollectionService,
            LabelProvider labelProvider) {
        super(contextService);
        this.repositoryCollectionCapabilitiesService = repositoryCollectionCapabilitiesService;
        this.fieldFlowService = fieldFlowService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.labelProvider = labelProvider;
    }

    @Override
    public List<ApplicationError> validate(Integration integration) {
        // Pairs without an ALWAYS test step flow are skipped before retrieval, and
        // Optional::stream drops pairs that passed, so the list has one entry per failing pair.
        return integration.getCollectionPairs().stream().filter(this::testStepFlowIsEnabled)
                .map(pair -> validateEnabledTestStepFlow(integration, pair)).flatMap(Optional::stream)
                .collect(ImmutableList.toImmutableList());
    }

    private Optional<ApplicationError> validateEnabledTestStepFlow(Integration integration, CollectionPair pair) {
        RepositoryCollection source = repositoryCollectionService.retrieve(pair.getSourceCollectionId());
        RepositoryCollection target = repositoryCollectionService.retrieve(pair.getTargetCollectionId());

        List<String> errorMessages = new ArrayList<>();
        if (!repositoryCollectionCapabilitiesService.supportsEmittingTestSteps(source)) {
            errorMessages.add(MessageFormat.format("\"{0}\" does not support emitting test steps.",
                    labelProvider.getLabel(source)));
        }
        if (!repositoryCollectionCapabilitiesService.supportsReceivingTestSteps(target)) {
            errorMessages.add(MessageFormat.format("\"{0}\" does not support receiving test steps.",
                    labelProvider.getLabel(target)));
        }

        // The rule is one-way: a source with stable identifiers may flow into a target without
        // them, but not the reverse.
        if (stepsHaveStableIdentifier(target) && !stepsHaveStableIdentifier(source)) {
            errorMessages.add(MessageFormat.format(
                    "The source collection must have test steps with a stable identifier to flow test steps into \"{0}\". \"{1}\" does not have test steps with a stable identifier.",
                    labelProvider.getLabel(target), labelProvider.getLabel(source)));
        }

        // Returning before the heading is added keeps the heading alone from ever producing an
        // error.
        if (errorMessages.isEmpty()) {
            return Optional.empty();
        }

        // The heading goes in front of the reasons. Example: source A cannot emit, giving: Cannot
        // flow test steps from "A" to "B". "A" does not support emitting test steps.
        errorMessages.add(0, MessageFormat.format("Cannot flow test steps from \"{0}\" to \"{1}\".",
                labelProvider.getLabel(source), labelProvider.getLabel(target)));
        String errorMessage = Joiner.on(" ").join(errorMessages);
        return Optional.of(newErrorBuilder(SynchronizationErrorType.INVALID_TEST_STEP_FLOW, integration,
                source, target).detailMessage(errorMessage).create());
    }

    private boolean stepsHaveStableIdentifier(RepositoryCollection collection) {
        return repositoryCollectionCapabilitiesService.supportsTestStepsWithStableIdentifier(collection);
    }

    private boolean testStepFlowIsEnabled(CollectionPair pair) {
        List<FieldFlow> fieldFlow = fieldFlowService.getDefaultFieldFlow(pair);
        // Only the first flow entry for the test steps field counts; no entry, or any flow value
        // other than ALWAYS, means test step flow is off.
        Optional<FieldFlow> testStepFlow = fieldFlow.stream().filter(this::isFieldFlowForTestSteps).findFirst();
        return testStepFlow.isPresent() && FieldFlow.Flow.ALWAYS.equals(testStepFlow.get().getFlow());
    }

    private boolean isFieldFlowForTestSteps(FieldFlow fieldFlow) {
        // Matches a flow whose model field is the standard TEST_STEPS field.
        return FieldDescriptorPredicates.standardField(TestManagementStandardFields.TEST_STEPS)
                .test(fieldFlow.getModelField());
    }
}
