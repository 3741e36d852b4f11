/*
 * Checks that the link fields of test-management integrations (to test cases, test case templates
 * or test executions) can be resolved during synchronization. validate uses the synchronization
 * inspector to pick which of two checks apply. Each check first skips when some integration from
 * the service list already synchronizes the linked artifacts, or when the field is absent. It then
 * collects the routed target collections whose field has no constant-value mapping, and reports
 * them as one MISSING_REQUIRED_LINK error whose message joins one sentence per collection.
 */
package com.selvovo.internal.hub.sync.testmanagement;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.IntegrationValidationRule;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.internal.hub.sync.SynchronizationErrorType;
import com.selvovo.services.integration.RoutingService;
import com.selvovo.services.mapping.MappedFields;
import com.selvovo.services.mapping.MappedFieldsFinder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Ensures that the relationship fields of test management {@link Integration}s can be resolved.
 */
@Component
public class TestManagementIntegrationValidationRule extends IntegrationValidationRule {

    /**
     * Used only to list every integration when looking for one that already synchronizes the
     * linked artifacts.
     */
    private final IntegrationService integrationService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
    private final SynchronizationIntegrationInspector synchronizationIntegrationInspector;
    private final MappedFieldsFinder mappedFieldsFinder;
    /**
     * Supplies the target collection partitions that decide which collections of an integration
     * count as targets.
     */
    private final RoutingService routingService;

    @Inject
    TestManagementIntegrationValidationRule(HubContextService contextService, IntegrationService integrationService,
            RepositoryCollectionService repositoryCollectionService,
            RepositoryCollectionSchemaService repositoryCollectionSchemaService,
            SynchronizationIntegrationInspector synchronizationIntegrationInspector,
            MappedFieldsFinder mappedFieldsFinder, RoutingService routingService) {
        super(contextService);
        this.integrationService = integrationService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
        this.synchronizationIntegrationInspector = synchronizationIntegrationInspector;
        this.mappedFieldsFinder = mappedFieldsFinder;
        this.routingService = routingService;
    }

    @Override
    public List<ApplicationError> validate(Integration integration) {
        List<ApplicationError> errors = new ArrayList<>();
        // Both sides are checked for emptiness first because the test execution check takes each
        // side's id with Iterables.getOnlyElement, which throws on an empty list and on a list
        // with more than one id.
        if (!integration.getLeftCollectionIds().isEmpty() && !integration.getRightCollectionIds().isEmpty()
                && synchronizationIntegrationInspector.isTestExecutionWorkItemSynchronization(integration)) {
            errors.addAll(validateTestExecutionIntegrationCanResolveTestCaseOrTestCaseTemplateField(integration));
        }

        // The two checks are independent, so an integration matching both inspector predicates
        // gets the errors of both, test execution errors first.
        if (synchronizationIntegrationInspector.isTestResultWorkItemSynchronization(integration)) {
            errors.addAll(validateTestResultWorkItemIntegrationCanResolveTestExecutionField(integration));
        }
        return errors;
    }

    /**
     * For test-execution <-> work item integrations, the links to test case or test case template <em>need to be</em>
     * resolved if an integration from work items to test cases/test case templates does <em>not</em> exist.
     */
    private List<ApplicationError> validateTestExecutionIntegrationCanResolveTestCaseOrTestCaseTemplateField(
            Integration integration) {

        // Each side's single collection is looked up separately, and the Optional is empty when
        // that collection's schema has no test case or template link field.
        Optional<FieldTemplate<ArtifactLink>> leftFieldTemplate = synchronizationIntegrationInspector
                .getTestCaseOrTestCaseTemplateFieldTemplate(Iterables.getOnlyElement(integration.getLeftCollectionIds()));
        Optional<FieldTemplate<ArtifactLink>> rightFieldTemplate = synchronizationIntegrationInspector
                .getTestCaseOrTestCaseTemplateFieldTemplate(Iterables.getOnlyElement(integration.getRightCollectionIds()));

        // An existing integration that synchronizes work items with test cases or templates for
        // this integration lets the links resolve through it, so nothing is reported; only
        // otherwise do both field templates have to be present for the check to go on.
        if (integrationMatchingPredicateExists(
                synchronizationIntegrationInspector.isTestCaseOrTestCaseTemplateWorkItemSynchronizationForTestExecutionIntegration(
                        integration))) {
            return ImmutableList.of();
        } else if (!(leftFieldTemplate.isPresent() && rightFieldTemplate.isPresent())) {
            return ImmutableList.of();
        }

        // Each side is filtered with its own template and only its own ids, so a collection is
        // tested only against the field found on its side.
        List<RepositoryCollection> leftCollections = getTargetCollectionsWithoutConstantMappingToField(integration,
                leftFieldTemplate.get(), integration.getLeftCollectionIds());
        List<RepositoryCollection> rightCollections = getTargetCollectionsWithoutConstantMappingToField(integration,
                rightFieldTemplate.get(), integration.getRightCollectionIds());

        List<String> errorMessages = new ArrayList<>();
        List<RepositoryCollection> collectionsInError = new ArrayList<>();
        // Example: left yields collection A and right yields B, so the message holds A's sentence
        // then B's, and both collections are attached to the single error.
        if (!leftCollections.isEmpty()) {
            errorMessages.add(createMessage(leftCollections, leftFieldTemplate.get()));
            collectionsInError.addAll(leftCollections);
        }
        if (!rightCollections.isEmpty()) {
            errorMessages.add(createMessage(rightCollections, rightFieldTemplate.get()));
            collectionsInError.addAll(rightCollections);
        }
        if (errorMessages.isEmpty()) {
            return ImmutableList.of();
        }
        String errorMessage = errorMessages.stream().collect(Collectors.joining(" "));
        return ImmutableList.of(createLinkCannotBeResolvedError(integration, collectionsInError, errorMessage));
    }

    private List<ApplicationError> validateTestResultWorkItemIntegrationCanResolveTestExecutionField(
            Integration integration) {
        // Unlike the test case check, the field template is fixed rather than looked up per
        // collection.
        FieldTemplate<ArtifactLink> field = TestManagementFields.TEST_EXECUTION;

        // an integration synchronizing the test executions already exists? Validation doesn't apply here.
        if (integrationMatchingPredicateExists(
                synchronizationIntegrationInspector.isTestExecutionWorkItemSynchronizationForTestResultIntegration(
                        integration))) {
            return ImmutableList.of();
        }

        // if a collection doesn't have the test execution field, validation doesn't apply
        if (!allCollectionsHaveField(integration, field)) {
            return ImmutableList.of();
        }

        // This overload passes all collection ids of the integration, so both sides are filtered
        // with the same field.
        List<RepositoryCollection> collections = getTargetCollectionsWithoutConstantMappingToField(integration, field);
        if (collections.isEmpty()) {
            return ImmutableList.of();
        } else {
            return ImmutableList
                    .of(createLinkCannotBeResolvedError(integration, collections, createMessage(collections, field)));
        }
    }

    /**
     * The collections become extra arguments of the error builder next to the integration; both
     * checks share the MISSING_REQUIRED_LINK type.
     */
    private ApplicationError createLinkCannotBeResolvedError(Integration integration,
            List<RepositoryCollection> collections, String message) {
        return newErrorBuilder(SynchronizationErrorType.MISSING_REQUIRED_LINK, integration, collections.toArray())
                .detailMessage(message).create();
    }

    /**
     * Builds one sentence per collection and joins them with spaces; the field's log identity is
     * used when the collection's schema has the field, otherwise the template's toString. Example:
     * a collection named Bugs whose field logs as X gives: Relationship in field "X" for
     * collection "Bugs" cannot be resolved.
     */
    private String createMessage(List<RepositoryCollection> collections, FieldTemplate<ArtifactLink> fieldTemplate) {
        return collections.stream().map(c -> {
            String fieldLabel = getField(c, fieldTemplate).map(Field::logIdentity).orElse(fieldTemplate.toString());
            return MessageFormat.format("Relationship in field \"{0}\" for collection \"{1}\" cannot be resolved.",
                    fieldLabel, c.getName());
        }).collect(Collectors.joining(" "));
    }

    /**
     * Scans the full integration list, which may include the integration under validation; the
     * predicate built by the inspector decides what matches.
     */
    private boolean integrationMatchingPredicateExists(Predicate<Integration> predicate) {
        return integrationService.list().stream().anyMatch(predicate);
    }

    /**
     * Return true if all collections of this integration have the given field.
     */
    private boolean allCollectionsHaveField(Integration integration, FieldTemplate<ArtifactLink> field) {
        // Retrieves each collection and looks up the field in its schema; an integration with no
        // collection ids yields true because allMatch holds on an empty stream.
        return integration.getCollectionIds().stream().map(repositoryCollectionService::retrieve)
                .allMatch(c -> getField(c, field).isPresent());
    }

    /**
     * Get the integration's collections without a {@link ConstantValueMapping} for the given field whose collection
     * partitions include a target collection partition of the integration.
     */
    private List<RepositoryCollection> getTargetCollectionsWithoutConstantMappingToField(Integration integration,
            FieldTemplate<ArtifactLink> field) {
        return getTargetCollectionsWithoutConstantMappingToField(integration, field, integration.getCollectionIds());
    }

    /**
     * Get the given collections without a {@link ConstantValueMapping} for the given field whose collection partitions
     * include a target collection partition of the integration.
     */
    private List<RepositoryCollection> getTargetCollectionsWithoutConstantMappingToField(Integration integration,
            FieldTemplate<ArtifactLink> field, List<String> collectionIds) {
        // Target partitions are computed once per call. A collection is kept if any of its
        // partitions is among them, e.g. partitions {p1, p2} against targets {p2} intersect in p2,
        // so it stays; it is then dropped if its field has a constant mapping.
        Set<String> targetPartitionIds = routingService.getAllTargetCollectionPartitions(integration).stream()
                .map(CollectionPartition::getId).collect(Collectors.toSet());
        return collectionIds.stream().map(repositoryCollectionService::retrieve)
                .filter(c -> !Sets.intersection(ImmutableSet.copyOf(c.getCollectionPartitionIds()), targetPartitionIds)
                        .isEmpty())
                .filter(c -> !fieldHasConstantMappingFromModel(c, field)).collect(Collectors.toList());
    }

    /**
     * A constant-value mapping into the collection supplies the link value, so such a collection
     * needs no resolution; false results when the schema lacks the field or no mapped fields are
     * found.
     */
    private boolean fieldHasConstantMappingFromModel(RepositoryCollection collection,
            FieldTemplate<ArtifactLink> field) {
        Optional<MappedFields> mappedFields = getField(collection, field)
                .flatMap(f -> mappedFieldsFinder.findMappedFieldsForRepositoryField(f, collection));
        if (mappedFields.isPresent()) {
            return containsConstantMapping(mappedFields.get().getMappingsToCollection());
        }
        return false;
    }

    private boolean containsConstantMapping(List<Mapping> mappings) {
        // One constant-value mapping among the mappings is enough.
        return mappings.stream().anyMatch(ConstantValueMapping.class::isInstance);
    }

    private Optional<Field<ArtifactLink>> getField(RepositoryCollection collection,
            FieldTemplate<ArtifactLink> field) {
        // Takes the first field of the collection's artifact schema that matches the template;
        // empty when none matches.
        return FieldIterable.from(repositoryCollectionSchemaService.getArtifactSchema(collection)).fieldTemplate(field)
                .stream().findFirst();
    }
}
