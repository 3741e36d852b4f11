/*
 * Classifies integrations for test-management synchronization by checking their integration style
 * and the kinds of collections they link. It also builds predicates that pick out integrations
 * related to a given test execution or test result integration. Collections are retrieved by id
 * through the collection service and checked by the artifact-type service, while the schema
 * service decides which link field a collection uses. The predicates from the public factory
 * methods defer all lookups until test is called, so each candidate integration triggers fresh
 * retrievals. To be related, an integration needs the work-item synchronization style and the same
 * pair of repositories on its two sides, in either direction.
 */
package com.selvovo.internal.hub.sync.testmanagement;

import static com.google.common.base.Preconditions.checkArgument;
import static com.selvovo.artifacts.types.testmanagement.TestManagementFields.TEST_CASE;
import static com.selvovo.artifacts.types.testmanagement.TestManagementFields.TEST_CASE_TEMPLATE;
import static com.selvovo.internal.hub.sync.SynchronizationIntegrationStylesConfiguration.WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactTypeService;
import com.selvovo.hub.collection.artifacts.schema.RepositoryCollectionSchemaService;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A component used for inspecting a synchronization integration belonging to test management. This includes finding
 * related synchronizations on collections, determining if collections match, and identifying field templates associated
 * with a collection.
 */
@Component
class SynchronizationIntegrationInspector {

    /**
     * Resolves collection ids to collections, whose repository handles and artifact types are then
     * inspected.
     */
    private final RepositoryCollectionService repositoryCollectionService;
    private final RepositoryCollectionArtifactTypeService repositoryCollectionArtifactTypeService;
    private final RepositoryCollectionSchemaService repositoryCollectionSchemaService;

    @Inject
    SynchronizationIntegrationInspector(RepositoryCollectionService repositoryCollectionService,
            RepositoryCollectionArtifactTypeService repositoryCollectionArtifactTypeService,
            RepositoryCollectionSchemaService repositoryCollectionSchemaService) {
        this.repositoryCollectionService = repositoryCollectionService;
        this.repositoryCollectionArtifactTypeService = repositoryCollectionArtifactTypeService;
        this.repositoryCollectionSchemaService = repositoryCollectionSchemaService;
    }

    /**
     * Checks if the provided integration is a test case or test case template work item synchronization for the
     * provided test execution integration.
     */
    public Predicate<Integration> isTestCaseOrTestCaseTemplateWorkItemSynchronizationForTestExecutionIntegration(
            Integration testExecutionIntegration) {
        // The returned lambda resolves the test execution integration's field templates each time
        // it is tested, so a failing precondition surfaces on the first candidate tested rather
        // than when the predicate is created.
        return integration -> {
            // getOnlyElement requires exactly one collection id on each side of the test execution
            // integration; an empty side throws NoSuchElementException and several ids throw
            // IllegalArgumentException.
            Optional<FieldTemplate<ArtifactLink>> leftFieldTemplate =
                    getTestCaseOrTestCaseTemplateFieldTemplate(Iterables.getOnlyElement(testExecutionIntegration
                            .getLeftCollectionIds()));
            Optional<FieldTemplate<ArtifactLink>> rightFieldTemplate =
                    getTestCaseOrTestCaseTemplateFieldTemplate(Iterables.getOnlyElement(testExecutionIntegration
                            .getRightCollectionIds()));
            // Throws IllegalArgumentException when either side's schema has neither a test case
            // template field nor a test case field.
            checkArgument(leftFieldTemplate.isPresent() && rightFieldTemplate.isPresent(),
                    "integrationToFindFrom must have a schema with either a test-case or test-case-template field.");
            // The && short-circuits, so collection type checks run only for work-item
            // synchronizations whose repositories line up with the test execution integration.
            if (isWorkItemSynchronization(integration)
                    && repositoryEndPointsMatch(integration, testExecutionIntegration)) {
                // Each side of the candidate must hold only collections of the type named by the
                // corresponding side's field; for example, left TEST_CASE and right
                // TEST_CASE_TEMPLATE require test case collections on the left and template
                // collections on the right.
                boolean matchInOrder =
                        allCollectionsMatch(testCaseCollectionPredicate(leftFieldTemplate.get()),
                                integration.getLeftCollectionIds())
                                && allCollectionsMatch(testCaseCollectionPredicate(rightFieldTemplate.get()),
                                        integration.getRightCollectionIds());

                // Covers a candidate configured with its sides swapped: in the same example,
                // template collections on the left and test case collections on the right match
                // here.
                boolean matchInReverseOrder =
                        allCollectionsMatch(testCaseCollectionPredicate(rightFieldTemplate.get()),
                                integration.getLeftCollectionIds())
                                && allCollectionsMatch(testCaseCollectionPredicate(leftFieldTemplate.get()),
                                        integration.getRightCollectionIds());

                return matchInOrder || matchInReverseOrder;
            }

            return false;
        };
    }

    /**
     * Checks if the provided integration is a test execution work item synchronization.
     */
    public boolean isTestExecutionWorkItemSynchronization(Integration integration) {
        // Requires the work-item synchronization style and every collection id from
        // getCollectionIds to resolve to a test execution collection; an integration with no
        // collection ids passes the collection check vacuously.
        return isSynchronizationIntegrationAndAllCollectionsMatch(integration,
                repositoryCollectionArtifactTypeService::isTestExecutionCollection);
    }

    /**
     * Creates a predicate that checks if the provided integration is a test execution work item synchronization and
     * that the repository endpoints of the provided integrations match.
     */
    public Predicate<Integration> isTestExecutionWorkItemSynchronizationForTestResultIntegration(
            Integration testResultIntegration) {
        return integration -> {
            // Unlike the test case predicate, this one checks collection types first, so endpoint
            // retrievals happen only for test execution synchronizations.
            return isSynchronizationIntegrationAndAllCollectionsMatch(integration,
                    repositoryCollectionArtifactTypeService::isTestExecutionCollection)
                    && repositoryEndPointsMatch(integration, testResultIntegration);
        };

    }

    /**
     * Checks if the provided integration is a test result work item synchronization.
     */
    public boolean isTestResultWorkItemSynchronization(Integration integration) {
        // Applies the same rule as the test execution check, using test result collections.
        return isSynchronizationIntegrationAndAllCollectionsMatch(integration,
                repositoryCollectionArtifactTypeService::isTestResultCollection);
    }

    /**
     * Checks if the left endpoints and right endpoints of the provided integrations match at least in one direction.
     */
    private boolean repositoryEndPointsMatch(Integration integrationToFindFor, Integration integrationToFindFrom) {
        // Only the candidate's sides are guarded; the other integration's sides are expected to be
        // non-empty, since getLast on an empty list throws NoSuchElementException.
        if (integrationToFindFor.getLeftCollectionIds().isEmpty() || integrationToFindFor.getRightCollectionIds().isEmpty()) {
            return false;
        }
        RepositoryCollection leftCollectionToFindFor =
                retrieveCollection(integrationToFindFor.getLeftCollectionIds());
        RepositoryCollection rightCollectionToFindFor =
                retrieveCollection(integrationToFindFor.getRightCollectionIds());
        RepositoryCollection leftCollectionToFindFrom =
                retrieveCollection(integrationToFindFrom.getLeftCollectionIds());
        RepositoryCollection rightCollectionToFindFrom =
                retrieveCollection(integrationToFindFrom.getRightCollectionIds());

        // Repository handles are compared, not collection ids, so two integrations using different
        // collections of the same two repositories still match.
        boolean collectionRepositoriesMatchInOrder =
                leftCollectionToFindFor.getRepositoryHandle().equals(leftCollectionToFindFrom.getRepositoryHandle())
                        && rightCollectionToFindFor.getRepositoryHandle().equals(
                                rightCollectionToFindFrom.getRepositoryHandle());

        // Example: the candidate's left side is in repository A and its right side in B, while the
        // other integration's left side is in B and its right side in A; the in-order test fails
        // and this one succeeds.
        boolean collectionRepositoriesMatchInReverseOrder =
                leftCollectionToFindFor.getRepositoryHandle().equals(rightCollectionToFindFrom.getRepositoryHandle())
                        && rightCollectionToFindFor.getRepositoryHandle().equals(
                                leftCollectionToFindFrom.getRepositoryHandle());

        return collectionRepositoriesMatchInOrder || collectionRepositoriesMatchInReverseOrder;
    }

    /**
     * Uses the last id of the list, whichever side it comes from; for a side with one id, that is
     * its only id.
     */
    private RepositoryCollection retrieveCollection(List<String> leftCollectionIds) {
        return repositoryCollectionService.retrieve(Iterables.getLast(leftCollectionIds));
    }

    /**
     * Identifies whether a test case or test case template field exists for the provided collection id. Test case
     * template takes priority over test case.
     */
    public Optional<FieldTemplate<ArtifactLink>> getTestCaseOrTestCaseTemplateFieldTemplate(String collectionId) {
        RepositoryCollection repositoryCollection = repositoryCollectionService.retrieve(collectionId);
        Schema collectionSchema = repositoryCollectionSchemaService.getArtifactSchema(repositoryCollection);
        // Both fields are checked before choosing; a schema holding both yields
        // TEST_CASE_TEMPLATE, and one holding neither yields empty.
        boolean hasTestCaseTemplateField = collectionSchema.hasField(TEST_CASE_TEMPLATE);
        boolean hasTestCaseField = collectionSchema.hasField(TEST_CASE);
        if (hasTestCaseTemplateField) {
            return Optional.of(TEST_CASE_TEMPLATE);
        } else if (hasTestCaseField) {
            return Optional.of(TEST_CASE);
        }
        return Optional.empty();
    }

    /**
     * Any template other than TEST_CASE, which from the lookup above is TEST_CASE_TEMPLATE,
     * selects the template collection check.
     */
    private Predicate<RepositoryCollection> testCaseCollectionPredicate(FieldTemplate<ArtifactLink> fieldTemplate) {
        return collection -> {
            if (TEST_CASE.equals(fieldTemplate)) {
                return repositoryCollectionArtifactTypeService.isTestCaseCollection(collection);
            }

            return repositoryCollectionArtifactTypeService.isTestCaseTemplateCollection(collection);
        };
    }

    private boolean isSynchronizationIntegrationAndAllCollectionsMatch(Integration integration,
            Predicate<RepositoryCollection> predicate) {
        // Short-circuits so that collections are retrieved only for integrations with the
        // work-item synchronization style.
        return isWorkItemSynchronization(integration) && allCollectionsMatch(integration, predicate);
    }

    private boolean isWorkItemSynchronization(Integration integration) {
        // Calling equals on the constant makes a null integration style yield false instead of
        // throwing.
        return WORK_ITEM_SYNCHRONIZATION_INTEGRATION_STYLE.equals(integration.getIntegrationStyle());
    }

    private boolean allCollectionsMatch(Integration integration, Predicate<RepositoryCollection> predicate) {
        List<String> collectionIds = integration.getCollectionIds();
        return allCollectionsMatch(predicate, collectionIds);
    }

    private boolean allCollectionsMatch(Predicate<RepositoryCollection> predicate, List<String> collectionIds) {
        // Each id is retrieved through the collection service; allMatch stops at the first
        // collection that fails the predicate and returns true for an empty id list.
        return collectionIds.stream().map(repositoryCollectionService::retrieve).allMatch(predicate);
    }
}
