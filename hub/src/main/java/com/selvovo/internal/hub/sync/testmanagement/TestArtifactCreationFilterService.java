package com.selvovo.internal.hub.sync.testmanagement;

import static com.selvovo.artifacts.types.testmanagement.TestManagementFields.PREVIOUS_TEST_RESULT;
import static com.selvovo.artifacts.types.testmanagement.TestManagementFields.TEST_CASE;
import static com.selvovo.artifacts.types.testmanagement.TestManagementFields.TEST_CASE_TEMPLATE;
import static com.selvovo.artifacts.types.testmanagement.TestManagementFields.TEST_EXECUTION;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifact.TestManagementEntityTypeService;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.integration.IntegrationArtifactService;
import com.selvovo.services.mapping.MappedFields;
import com.selvovo.services.mapping.MappedFieldsFinder;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * The TestArtifactCreationFilterService exposes methods to decide if an artifact should be processed within test
 * management.
 */
@Component
public class TestArtifactCreationFilterService {

    private final ArtifactAssociationStorageService artifactAssociationStorageService;
    private final SynchronizationIntegrationInspector synchronizationIntegrationInspector;
    private final TestManagementEntityTypeService testManagementEntityTypeService;
    private final IntegrationService integrationService;
    private final IntegrationArtifactService integrationArtifactService;
    private final ArtifactProvider artifactProvider;
    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;
    private final MappedFieldsFinder mappedFieldsFinder;
    private final IntegrationRepositoryCollectionEndpointIdentifier repositoryEndpointIdentifier;
    private final ArtifactEventTraceService traceService;

    @Inject
    TestArtifactCreationFilterService(ArtifactAssociationStorageService artifactAssociationStorageService,
            SynchronizationIntegrationInspector synchronizationIntegrationInspector,
            TestManagementEntityTypeService testManagementEntityTypeService, IntegrationService integrationService,
            IntegrationArtifactService integrationArtifactService, ArtifactProvider artifactProvider,
            RepositoryCollectionSchemaService repositoryCollectionSchemaService, MappedFieldsFinder mappedFieldsFinder,
            IntegrationRepositoryCollectionEndpointIdentifier repositoryEndpointIdentifier,
            ArtifactEventTraceService traceService) {
        this.artifactAssociationStorageService = artifactAssociationStorageService;
        this.synchronizationIntegrationInspector = synchronizationIntegrationInspector;
        this.testManagementEntityTypeService = testManagementEntityTypeService;
        this.integrationService = integrationService;
        this.integrationArtifactService = integrationArtifactService;
        this.artifactProvider = artifactProvider;
        this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
        this.mappedFieldsFinder = mappedFieldsFinder;
        this.repositoryEndpointIdentifier = repositoryEndpointIdentifier;
        this.traceService = traceService;
    }

    /**
     * Returns true if the provided artifact should be created on the target. If the artifact is not a test type, it
     * will return true. If the artifact is a test execution and integrates the test execution with the actual fields,
     * it should do so if they have been processed. If the artifact is a test result and integrates the test result with
     * the actual fields, it should do so if they have been processed.
     * 
     * @param integration
     *            the integration on which the artifact is processed.
     * @param sourceCollection
     *            the source repository collection of the artifact.
     * @param targetCollection
     *            the target repository collection of the artifact.
     * @param artifact
     *            the artifact which contains the data to be synchronized to the target.
     * @return true if the artifact should be processed, false otherwise.
     */
    public boolean shouldCreateArtifact(
            Integration integration,
            RepositoryCollection sourceCollection,
            RepositoryCollection targetCollection,
            Artifact artifact) {
        // This runs before any type checks, so every artifact, including non-test ones, can throw
        // PreviousArtifactNotSynchronizedException here.
        checkPreviousTestResult(integration, artifact);

        if (testManagementEntityTypeService.hasTestExecutionType(artifact)
                && synchronizationIntegrationInspector.isTestExecutionWorkItemSynchronization(integration)
                && hasTestCaseOrTestCaseTemplateField(artifact)) {
            Optional<FieldTemplate<ArtifactLink>> sourceFieldTemplate =
                    synchronizationIntegrationInspector.getTestCaseOrTestCaseTemplateFieldTemplate(sourceCollection
                            .getId());
            Optional<FieldTemplate<ArtifactLink>> targetFieldTemplate =
                    synchronizationIntegrationInspector.getTestCaseOrTestCaseTemplateFieldTemplate(targetCollection
                            .getId());
            // If either collection lacks both link fields, the test case gating does not apply and
            // the artifact is created.
            if (sourceFieldTemplate.isPresent() && targetFieldTemplate.isPresent()) {
                /*
                 * We know at this point we have a test execution type on a test execution integration where both
                 * collections have a test case or test case template field. If the target field has a constant value
                 * mapped in the model, the test execution is processed. Otherwise, it is processed only if the linked
                 * test case or test case template is synchronized by a corresponding test case or test case template
                 * integration.
                 */
                if (fieldHasConstantMappingFromModel(targetCollection, targetFieldTemplate.get())) {
                    return true;
                } else if (hasLinkedTestCaseOrTestCaseTemplateSynchronizedForTestExecutionIntegration(integration,
                        artifact, sourceFieldTemplate)) {
                    return true;
                } else {
                    traceService
                            .trace(artifact,
                                    "Artifact cannot be processed; corresponding linked test case either does not have an applicable integration or was not processed in the applicable integration.");
                    return false;
                }
            } else {
                return true;
            }
        } else if (testManagementEntityTypeService.hasTestResultType(artifact)
                && synchronizationIntegrationInspector.isTestResultWorkItemSynchronization(integration)
                && artifact.getSchema().hasField(TEST_EXECUTION) && hasTestExecutionField(targetCollection)
                && !fieldHasConstantMappingFromModel(targetCollection, TEST_EXECUTION)) {
            List<Integration> testExecutionIntegrations =
                    getIntegrationsLinkIsSynchronizedBy(artifact, TEST_EXECUTION,
                            synchronizationIntegrationInspector
                                    .isTestExecutionWorkItemSynchronizationForTestResultIntegration(integration));
            // An empty list yields false unless the test result's own link is empty, because no
            // applicable integration exists.
            if (hasLinkedTestExecutionSynchronizedForTestResultIntegration(artifact, testExecutionIntegrations)) {
                return true;
            } else {
                traceService
                        .trace(artifact,
                                "Artifact cannot be processed; corresponding linked test execution either does not have an applicable integration or was not processed in the applicable integration.");
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks that the previous test result has an association within the provided integration, throwing a
     * {@link PreviousArtifactNotSynchronizedException} otherwise.
     */
    private void checkPreviousTestResult(Integration integration, Artifact artifact) {
        // Both conditions guard getAttributeChecked: the field must exist and hold a value. An
        // empty previous result link therefore passes without any check.
        if (artifact.getSchema().hasField(PREVIOUS_TEST_RESULT)
                && !artifact.isAttributeEmpty(PREVIOUS_TEST_RESULT)) {
            ArtifactLink previousTestResult = artifact.getAttributeChecked(PREVIOUS_TEST_RESULT);
            // An association must exist in this same integration; synchronization through another
            // integration does not count.
            if (!artifactAssociationStorageService.retrieve(integration, previousTestResult.getTarget()).isPresent()) {
                throw new PreviousArtifactNotSynchronizedException(artifact, previousTestResult.getTarget());
            }
        }
    }

    /**
     * Checks if the linked test execution has been synchronized through a test execution work item synchronization
     * integration with the test result integration.
     */
    private boolean hasLinkedTestExecutionSynchronizedForTestResultIntegration(Artifact artifact,
            List<Integration> testExecutionIntegrations) {
        return artifact.isAttributeEmpty(TEST_EXECUTION) || (!testExecutionIntegrations.isEmpty()
                && testExecutionIsSynchronized(testExecutionIntegrations, artifact));
    }

    /**
     * Checks if the linked test case or test case template has been synchronized through a test case or test case
     * template work item synchronization integration with the test execution integration.
     */
    private boolean hasLinkedTestCaseOrTestCaseTemplateSynchronizedForTestExecutionIntegration(Integration integration,
            Artifact artifact, Optional<FieldTemplate<ArtifactLink>> sourceFieldTemplate) {
        // Callers reach this only after both templates were found present, so the get() cannot
        // fail here.
        return hasLinkSynchronizedByIntegrationMatching(
                artifact,
                sourceFieldTemplate.get(),
                synchronizationIntegrationInspector
                        .isTestCaseOrTestCaseTemplateWorkItemSynchronizationForTestExecutionIntegration(integration));
    }

    /**
     * Checks if the linked test execution would be processed by any of the provided test execution integrations.
     */
    private boolean testExecutionIsSynchronized(List<Integration> testExecutionIntegrations, Artifact artifact) {
        Field<ArtifactLink> testExecutionField = artifact.getSchema().getFieldChecked(TEST_EXECUTION);
        // An empty test execution link imposes no dependency, so the test result may proceed.
        if (artifact.isAttributeEmpty(testExecutionField)) {
            return true;
        }
        Artifact testExecutionArtifact =
                artifactProvider.retrieveArtifact(artifact.<ArtifactLink> getAttributeChecked(testExecutionField)
                        .getTarget());

        return testExecutionIntegrations.stream().anyMatch(
                i -> {
                    // These size checks mirror the endpoint identifier's precondition. Skipping
                    // such integrations avoids the IllegalArgumentException it would otherwise
                    // throw.
                    if (i.getLeftCollectionIds().size() != 1 || i.getRightCollectionIds().size() != 1) {
                        return false;
                    }
                    // This recurses into shouldCreateArtifact for the linked test execution. The
                    // test result is created only if its test execution would itself pass the test
                    // case gating in at least one integration.
                    return shouldCreateArtifact(i, repositoryEndpointIdentifier.getSourceCollection(i,
                            testExecutionArtifact), repositoryEndpointIdentifier.getTargetCollection(i,
                            testExecutionArtifact), testExecutionArtifact);
                });
    }

    private boolean hasTestCaseOrTestCaseTemplateField(Artifact artifact) {
        return artifact.getSchema().hasField(TEST_CASE) || artifact.getSchema().hasField(TEST_CASE_TEMPLATE);
    }

    private boolean hasTestExecutionField(RepositoryCollection repositoryCollection) {
        return repositoryCollectionSchemaService.getArtifactSchema(repositoryCollection)
                .hasField(TEST_EXECUTION);
    }

    /**
     * Checks that the provided linked field template in the provided collection has a constant mapping in the model.
     */
    private boolean fieldHasConstantMappingFromModel(RepositoryCollection collection, FieldTemplate<ArtifactLink> linkField) {
        Schema artifactSchema = repositoryCollectionSchemaService.getArtifactSchema(collection);
        // This takes the first field built from the template; the checked lookup fails if the
        // target schema has none.
        Field<ArtifactLink> field =
                FieldIterable.from(artifactSchema)
                        .fieldTemplate(linkField)
                        .firstFieldChecked();
        Optional<MappedFields> mappedFields = mappedFieldsFinder.findMappedFieldsForRepositoryField(field, collection);
        if (mappedFields.isPresent()) {
            return containsConstantMapping(mappedFields.get()
                    .getMappingsToCollection());
        }
        return false;
    }

    private boolean containsConstantMapping(List<Mapping> mappings) {
        // A single constant mapping anywhere among the mappings into the collection is enough.
        return mappings.stream()
                .anyMatch(ConstantValueMapping.class::isInstance);
    }

    private boolean hasLinkSynchronizedByIntegrationMatching(Artifact artifact, FieldTemplate<ArtifactLink> linkField,
            Predicate<Integration> integrationPredicate) {
        return !getIntegrationsLinkIsSynchronizedBy(artifact, linkField, integrationPredicate).isEmpty();
    }

    /**
     * Returns the integrations matching the predicate that synchronize the artifact linked by the specified field.
     * 
     * @param artifact the artifact holding the link.
     * @param linkField the field to search for.
     * @param integrationPredicate a predicate that the returned integrations must match.
     * @return a list of matching integrations, or an empty list if the link is missing or not synchronized.
     */
    private List<Integration> getIntegrationsLinkIsSynchronizedBy(Artifact artifact, FieldTemplate<ArtifactLink> linkField,
            Predicate<Integration> integrationPredicate) {
        List<Integration> integrations = retrieveIntegrationsMatching(integrationPredicate);

        // The integration list is fetched first, so the full list is scanned even when the link
        // field is absent or empty.
        if (integrations.isEmpty() || !artifact.getSchema().hasField(linkField)
                || artifact.isAttributeEmpty(linkField)) {
            return Collections.emptyList();
        }

        ArtifactHandle linkedArtifactHandle = artifact.<ArtifactLink> getAttributeChecked(linkField)
                .getTarget();
        // Check for synchronization of the artifact based on stored associations.
        if (artifactHasAssociationWithinIntegrations(linkedArtifactHandle, integrations)) {
            // If any one integration holds an association, all matching integrations are returned,
            // not only the one that has it.
            return integrations;
        }

        // Fall-back to integration association in the source.
        return integrationsWithArtifactAsSource(linkedArtifactHandle, integrations);
    }

    private List<Integration> retrieveIntegrationsMatching(Predicate<Integration> predicate) {
        return integrationService.list()
                .stream()
                .filter(predicate)
                .collect(Collectors.toList());
    }

    private boolean artifactHasAssociationWithinIntegrations(ArtifactHandle handle, List<Integration> integrations) {
        return integrations.stream()
                .anyMatch(i -> artifactAssociationStorageService.retrieve(i, handle)
                        .isPresent());
    }

    private List<Integration> integrationsWithArtifactAsSource(ArtifactHandle handle, List<Integration> integrations) {
        // This fallback loads the linked artifact from its repository and keeps only the
        // integrations that name it as a source. The result may be empty.
        Artifact linkedArtifact = artifactProvider.retrieveArtifact(handle);
        return integrations.stream()
                .filter(i -> integrationArtifactService.isArtifactSourceOfIntegration(i, linkedArtifact))
                .collect(Collectors.toList());
    }
}
