/*
 * Imports one pair of associated artifacts into an integration and reports how each side and the
 * pair compare with what is already stored. validateArtifactAssociation only reads: it classifies
 * the pair's existing association, and each artifact against its stored revision and the
 * integration's collections. createAssociation runs that same validation inside an independent
 * transaction, then stores the revision, state and process flags of each side the result allows,
 * and stores the association unless it already exists. The four-argument createArtifactAssociation
 * can then submit background state retrieval for sides found MISSING or INVALID. Index 0 of the
 * associated artifacts is always treated as the left side and index 1 as the right.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationImportStorageService;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.lifecycle.ProcessingServiceExecutorService;
import com.selvovo.hub.state.transfer.exceptions.ArtifactAssociationImportConflictException;
import com.selvovo.hub.state.transfer.imports.ArtifactAssociationImportService;
import com.selvovo.hub.state.transfer.imports.ArtifactAssociationValidationResult;
import com.selvovo.hub.state.transfer.imports.ArtifactAssociationValidationResult.ArtifactStatus;
import com.selvovo.hub.state.transfer.imports.ArtifactAssociationValidationResult.ExistingAssociationStatus;
import com.selvovo.hub.state.transfer.imports.ArtifactStateImportProcessBuilder;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociation;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociation.ArtifactHandleWithArtifact;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.hub.state.transfer.imports.StoredArtifactRevisionComparisonService.RevisionComparison;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The default implementation of {@link ArtifactAssociationImportService}.
 */
@Component
public class DefaultArtifactAssociationImportService implements ArtifactAssociationImportService {

    private final ArtifactAssociationStorageService artifactAssociationStorageService;
    private final ArtifactRevisionStorageService artifactRevisionStorageService;
    private final ArtifactStorageService artifactStorageService;
    private final IntegrationService integrationService;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
    private final RepositoryCollectionService collectionService;
    private final LogicalArtifactProvider logicalArtifactProvider;
    private final HubExecutor executor;
    private final ArtifactAssociationImportStorageService artifactAssociationImportStorageService;
    private final TransactionalExecutor transactionalExecutor;
    private final StoredArtifactRevisionComparisonService revisionComparisonService;
    private final Logger logger;
    private final ProcessingServiceExecutorService processingExecutor;

    /**
     * Injection entry point; it builds a logger for this class and delegates to the full
     * constructor.
     */
    @Inject
    DefaultArtifactAssociationImportService(ArtifactAssociationStorageService artifactAssociationStorageService,
            ArtifactAssociationImportStorageService artifactAssociationImportStorageService,
            ArtifactRevisionStorageService artifactRevisionStorageService,
            ArtifactStorageService artifactStorageService, IntegrationService integrationService,
            RepositoryCollectionService collectionService,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService,
            LogicalArtifactProvider logicalArtifactProvider, HubExecutor executor,
            TransactionalExecutor transactionalExecutor,
            StoredArtifactRevisionComparisonService revisionComparisonService,
            ProcessingServiceExecutorService processingServiceExecutorService) {
        this(artifactAssociationStorageService, artifactAssociationImportStorageService,
                artifactRevisionStorageService, artifactStorageService, integrationService, collectionService,
                repositoryCollectionArtifactService, logicalArtifactProvider, executor, transactionalExecutor,
                revisionComparisonService, processingServiceExecutorService,
                LoggerFactory.getLogger(DefaultArtifactAssociationImportService.class));
    }

    /**
     * Takes the logger explicitly; every dependency is null-checked here, so construction fails at
     * once with a NullPointerException rather than on first use.
     */
    DefaultArtifactAssociationImportService(ArtifactAssociationStorageService artifactAssociationStorageService,
            ArtifactAssociationImportStorageService artifactAssociationImportStorageService,
            ArtifactRevisionStorageService artifactRevisionStorageService,
            ArtifactStorageService artifactStorageService, IntegrationService integrationService,
            RepositoryCollectionService collectionService,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService,
            LogicalArtifactProvider logicalArtifactProvider, HubExecutor executor,
            TransactionalExecutor transactionalExecutor,
            StoredArtifactRevisionComparisonService revisionComparisonService,
            ProcessingServiceExecutorService processingServiceExecutorService, Logger logger) {
        this.artifactAssociationStorageService = checkNotNull(artifactAssociationStorageService);
        this.artifactAssociationImportStorageService = checkNotNull(artifactAssociationImportStorageService);
        this.artifactRevisionStorageService = checkNotNull(artifactRevisionStorageService);
        this.artifactStorageService = checkNotNull(artifactStorageService);
        this.integrationService = checkNotNull(integrationService);
        this.collectionService = checkNotNull(collectionService);
        this.repositoryCollectionArtifactService = checkNotNull(repositoryCollectionArtifactService);
        this.logicalArtifactProvider = checkNotNull(logicalArtifactProvider);
        this.executor = checkNotNull(executor);
        this.transactionalExecutor = checkNotNull(transactionalExecutor);
        this.revisionComparisonService = checkNotNull(revisionComparisonService);
        this.processingExecutor = checkNotNull(processingServiceExecutorService);
        this.logger = checkNotNull(logger);
    }

    /**
     * The transactional import runs first, so retrieval tasks are only submitted once it has
     * returned, and they use the statuses from its result. A DuplicateEntityException reaching
     * this method is rethrown as ArtifactAssociationImportConflictException.
     */
    @Override
    public ArtifactAssociationValidationResult createArtifactAssociation(Integration integration,
            StateImportArtifactAssociation artifactAssociation, boolean retrieveMissingArtifacts,
            ArtifactStateImportProcessBuilder retrieveStateProcess) throws ArtifactAssociationImportConflictException {
        try {
            ArtifactAssociationValidationResult result = createArtifactAssociation(integration, artifactAssociation);
            // Each side is judged separately: with left MISSING and right VALID, only the left
            // handle gets a retrieval task.
            if (retrieveMissingArtifacts) {
                publishRetrieveEvent(integration,
                        artifactAssociation.getAssociatedArtifacts().get(0),
                        result.getLeftArtifactStatus(), retrieveStateProcess);
                publishRetrieveEvent(integration,
                        artifactAssociation.getAssociatedArtifacts().get(1),
                        result.getRightArtifactStatus(), retrieveStateProcess);
            }
            return result;
        } catch (DuplicateEntityException e) {
            throw new ArtifactAssociationImportConflictException(e);
        }
    }

    /**
     * Arguments are checked before the transaction opens, so a null or wrongly sized association
     * fails without touching storage; the whole validate-then-store sequence in createAssociation
     * runs inside one independent transaction.
     */
    public ArtifactAssociationValidationResult createArtifactAssociation(Integration integration,
            StateImportArtifactAssociation artifactAssociation) {
        checkNotNull(integration, "Must provide an integration");
        checkNotNull(artifactAssociation, "Must provide an artifactAssociation");
        checkArgument(artifactAssociation.getAssociatedArtifacts().size() == 2,
                "artifactAssociation must have exactly two artifacts");
        try {
            return transactionalExecutor
                    .invokeInIndependentTransaction(() -> createAssociation(integration, artifactAssociation));
        } catch (DuplicateEntityException e) {
            throw new ArtifactAssociationImportConflictException(e);
        }
    }

    /**
     * Makes no store or association calls of its own. The integration is fetched again by id, so
     * statuses are computed against the stored integration and its collection ids rather than the
     * caller's copy.
     */
    @Override
    public ArtifactAssociationValidationResult validateArtifactAssociation(Integration integration,
            StateImportArtifactAssociation artifactAssociation) {
        checkNotNull(integration, "Must provide an integration");
        checkNotNull(artifactAssociation, "Must provide an artifactAssociation");
        checkArgument(artifactAssociation.getAssociatedArtifacts().size() == 2,
                "artifactAssociation must have exactly two artifacts");

        Integration retrievedIntegration = integrationService.retrieve(integration.getId());
        ArtifactHandleWithArtifact leftArtifact = getLeftArtifact(artifactAssociation);
        ArtifactHandleWithArtifact rightArtifact = getRightArtifact(artifactAssociation);

        // The association status is computed before the artifact statuses; each step may log its
        // own conflict.
        ExistingAssociationStatus associationStatus = getAssociationStatus(leftArtifact, rightArtifact,
                retrievedIntegration);
        ArtifactStatus leftArtifactStatus = getArtifactStatus(retrievedIntegration, leftArtifact);
        ArtifactStatus rightArtifactStatus = getArtifactStatus(retrievedIntegration, rightArtifact);

        return new ArtifactAssociationValidationResult(associationStatus, leftArtifactStatus, rightArtifactStatus);
    }

    /**
     * The task is only submitted to the processing executor; this method does not wait for it or
     * see its outcome.
     */
    private void publishRetrieveEvent(Integration integration,
            ArtifactHandleWithArtifact artifactHandleWithArtifact, ArtifactStatus status,
            ArtifactStateImportProcessBuilder artifactStateImportProcessBuilder) {

        if (shouldRetrieveArtifactState(status)) {
            processingExecutor
                    .submit(new RetrieveArtifactStateEventPublisherCallable(integration,
                            artifactHandleWithArtifact.getHandle(), artifactStateImportProcessBuilder));
        }
    }

    /**
     * Only MISSING and INVALID lead to retrieval; a CONFLICTING side, whose stored revision is
     * newer, and a VALID side do not.
     */
    private boolean shouldRetrieveArtifactState(ArtifactStatus leftArtifactStatus) {
        return leftArtifactStatus == ArtifactStatus.MISSING || leftArtifactStatus == ArtifactStatus.INVALID;
    }

    /**
     * Checks run in order and the first match wins: no artifact gives MISSING, an uploaded
     * revision older than the stored one gives CONFLICTING, no usable logical artifact gives
     * INVALID, otherwise VALID. For example, a present artifact whose comparison is OLDER is
     * CONFLICTING without its collection mapping being tried.
     */
    private ArtifactStatus getArtifactStatus(Integration integration, ArtifactHandleWithArtifact artifact) {
        if (!artifact.getArtifact().isPresent()) {
            return ArtifactStatus.MISSING;
        }

        if (isConflicting(artifact.getArtifact().get(), artifact.getHandle(), integration)) {
            return ArtifactStatus.CONFLICTING;
        }

        if (!isArtifactValid(artifact, integration)) {
            return ArtifactStatus.INVALID;
        }

        return ArtifactStatus.VALID;
    }

    /**
     * A supplied logical artifact counts as valid without consulting collections; otherwise one is
     * computed from the integration's collections only to test that it can be, and the result is
     * discarded.
     */
    private boolean isArtifactValid(ArtifactHandleWithArtifact artifact, Integration integration) {
        return artifact.getLogicalArtifact().isPresent()
                || createLogicalArtifact(integration, artifact.getArtifact().get()).isPresent();
    }

    /**
     * Validation runs before any write, so every store decision below is based on the state as it
     * was before this import.
     */
    private ArtifactAssociationValidationResult createAssociation(Integration integration,
            StateImportArtifactAssociation artifactAssociation) {
        Integration retrievedIntegration = integrationService.retrieve(integration.getId());
        ArtifactHandleWithArtifact leftArtifact = getLeftArtifact(artifactAssociation);
        ArtifactHandleWithArtifact rightArtifact = getRightArtifact(artifactAssociation);

        ArtifactAssociationValidationResult result = validateArtifactAssociation(retrievedIntegration,
                artifactAssociation);

        // A MISSING side has no artifact, so ifPresent skips it whatever its status.
        leftArtifact.getArtifact().ifPresent(artifact -> {
            if (shouldStoreArtifactAndRevision(result.getExistingAssociationStatus(), result.getLeftArtifactStatus())) {
                Optional<LogicalArtifact> logicalArtifact = leftArtifact.getLogicalArtifact();
                Optional<EnumSet<ProcessFlag>> processFlags = leftArtifact.getProcessFlags();
                storeArtifactAndRevision(retrievedIntegration, artifact, logicalArtifact, processFlags);
            }
        });

        rightArtifact.getArtifact().ifPresent(artifact -> {
            if (shouldStoreArtifactAndRevision(result.getExistingAssociationStatus(), result.getRightArtifactStatus())) {
                Optional<LogicalArtifact> logicalArtifact = rightArtifact.getLogicalArtifact();
                Optional<EnumSet<ProcessFlag>> processFlags = rightArtifact.getProcessFlags();
                storeArtifactAndRevision(retrievedIntegration, artifact, logicalArtifact, processFlags);
            }
        });

        // Runs after both sides have been stored; the decision depends only on the
        // existing-association status from validation.
        associateIfNecessary(retrievedIntegration, leftArtifact, rightArtifact, result);

        return result;
    }

    /**
     * INVALID is never stored; otherwise a side is stored when the pair is not yet associated or
     * the side is VALID. For example, ALREADY_ASSOCIATED with VALID is stored, while a CONFLICTING
     * association with a CONFLICTING side is not.
     */
    private boolean shouldStoreArtifactAndRevision(ExistingAssociationStatus associationStatus,
            ArtifactStatus artifactStatus) {
        if (artifactStatus == ArtifactStatus.INVALID) {
            return false;
        }
        return associationStatus == ExistingAssociationStatus.NOT_ASSOCIATED
                || (artifactStatus == ArtifactStatus.VALID);
    }

    private void associateIfNecessary(Integration retrievedIntegration, ArtifactHandleWithArtifact artifact1,
            ArtifactHandleWithArtifact artifact2, ArtifactAssociationValidationResult artifactValidation) {

        ArtifactHandle handle1 = artifact1.getHandle();
        ArtifactHandle handle2 = artifact2.getHandle();

        if (shouldAssociate(artifactValidation)) {
            logger.trace("Storing artifact association between {} and {}", handle1, handle2);
            storeArtifactAssociation(retrievedIntegration, artifact1, artifact2);
        } else {
            logger.trace("Association already exists between {} and {}", handle1, handle2);
        }
    }

    /**
     * Both NOT_ASSOCIATED and a CONFLICTING association lead to storing, so only
     * ALREADY_ASSOCIATED skips the create call.
     */
    private boolean shouldAssociate(ArtifactAssociationValidationResult artifactValidation) {
        return artifactValidation.getExistingAssociationStatus() == ExistingAssociationStatus.NOT_ASSOCIATED
                || artifactValidation.getExistingAssociationStatus() == ExistingAssociationStatus.CONFLICTING;
    }

    /**
     * Example: with A stored as associated with C, importing A and B gives alreadyAssociated false
     * and hasAssociation(A) true, so CONFLICTING; importing A and C gives ALREADY_ASSOCIATED; if
     * neither has any association the result is NOT_ASSOCIATED.
     */
    private ExistingAssociationStatus getAssociationStatus(ArtifactHandleWithArtifact artifact1,
            ArtifactHandleWithArtifact artifact2, Integration retrievedIntegration) {

        boolean alreadyAssociated = areAlreadyAssociated(retrievedIntegration, artifact1.getHandle(),
                artifact2.getHandle());

        boolean conflictingAssociation = !alreadyAssociated
                && (hasAssociation(retrievedIntegration, artifact1.getHandle())
                        || hasAssociation(retrievedIntegration, artifact2.getHandle()));

        if (conflictingAssociation) {
            logConflictingAssociation(artifact1, artifact2);
            return ExistingAssociationStatus.CONFLICTING;
        }

        if (alreadyAssociated) {
            return ExistingAssociationStatus.ALREADY_ASSOCIATED;
        }

        return ExistingAssociationStatus.NOT_ASSOCIATED;
    }

    /**
     * Only the association stored for handle1 is looked up and its associated handle compared with
     * handle2; no lookup is made from handle2.
     */
    private boolean areAlreadyAssociated(Integration integration, ArtifactHandle handle1, ArtifactHandle handle2) {
        return artifactAssociationStorageService.retrieve(integration, handle1)
                .map(ArtifactAssociation::getAssociatedHandle).filter(handle2::equals).isPresent();
    }

    /**
     * Any stored association for the handle counts, whichever handle it points to.
     */
    private boolean hasAssociation(Integration integration, ArtifactHandle handle) {
        return artifactAssociationStorageService.retrieve(integration, handle).isPresent();
    }

    /**
     * NEWER and UNORDERED let the artifact through, UNORDERED with a debug log, while OLDER marks
     * it conflicting; any other constant throws IllegalStateException, so a new RevisionComparison
     * value needs a case here.
     */
    private boolean isConflicting(Artifact artifact, ArtifactHandle handle, Integration integration) {

        RevisionComparison comparison = revisionComparisonService.compareToStoredArtifact(integration, artifact,
                handle);
        switch (comparison) {
        case NEWER:
            return false;
        case OLDER:
            logUploadedStateIsOutOfDate(integration, handle);
            return true;
        case UNORDERED:
            logUnorderedRevision(handle);
            return false;
        default:
            throw new IllegalStateException(MessageFormat.format("Unexpected revision comparison {0}", comparison));
        }
    }

    private void logUploadedStateIsOutOfDate(Integration integration, ArtifactHandle artifactHandle) {
        logger.debug(
                "The uploaded artifact state is not newer than the already known state in the integration {}. Skipping storage of artifact state and revision for {}.",
                integration.getId(), artifactHandle);
    }

    private void logUnorderedRevision(ArtifactHandle handle) {
        logger.debug(
                "Tasktop Integration Hub is unable to determine if the uploaded artifact state is newer than the previously known state, but will still store artifact state and revision for {}.",
                handle);
    }

    private void logConflictingAssociation(ArtifactHandleWithArtifact artifact1,
            ArtifactHandleWithArtifact artifact2) {
        logger.warn("The uploaded artifact pair between {} and {} conflicts with an existing association.",
                artifact1.getHandle(), artifact2.getHandle());
    }

    /**
     * When both sides carry artifact data the association is created together with them;
     * otherwise, for example when one side is MISSING, only the two handles are passed.
     */
    private void storeArtifactAssociation(Integration integration, ArtifactHandleWithArtifact artifact1,
            ArtifactHandleWithArtifact artifact2) {
        if (artifact1.getArtifact().isPresent() && artifact2.getArtifact().isPresent()) {
            artifactAssociationImportStorageService.createWithArtifacts(integration, artifact1.getArtifact().get(),
                    artifact2.getArtifact().get());
        } else {
            artifactAssociationImportStorageService.create(integration, artifact1.getHandle(), artifact2.getHandle());
        }
    }

    /**
     * The revision is stored first and always; the artifact state is stored only with a logical
     * artifact, either the supplied one or one computed from the collections. If no collection
     * contains the artifact or mapping fails, the revision is kept but the state is not, and
     * process flags are still added.
     */
    private void storeArtifactAndRevision(Integration integration, Artifact artifact,
            Optional<LogicalArtifact> logicalArtifact, Optional<EnumSet<ProcessFlag>> processFlags) {
        logger.trace("Storing artifact state and revision for {}", artifact.toHandle());
        artifactRevisionStorageService.store(integration, artifact);

        if (logicalArtifact.isPresent()) {
            artifactStorageService.store(integration, artifact, logicalArtifact.get());
        } else {
            createLogicalArtifact(integration, artifact).ifPresent(
                    createdLogicalArtifact -> artifactStorageService.store(integration, artifact, createdLogicalArtifact));
        }

        storeProcessFlags(integration, artifact, processFlags);
    }

    private void storeProcessFlags(Integration integration, Artifact artifact,
            Optional<EnumSet<ProcessFlag>> processFlags) {
        // Each flag is added by its own call; an empty set makes no calls.
        processFlags.ifPresent(
                flags -> flags.stream().forEach(flag -> artifactStorageService.addProcessFlags(integration,
                        artifact.toHandle(), flag)));
    }

    /**
     * Uses the first collection of the integration that contains the artifact; empty when none
     * does or when mapping to that collection throws.
     */
    private Optional<LogicalArtifact> createLogicalArtifact(Integration integration, Artifact artifact) {
        return findCollection(integration, artifact)
                .flatMap(collection -> createLogicalArtifact(artifact, collection));
    }

    /**
     * Collections are retrieved one at a time in the order getCollectionIds gives and the search
     * stops at the first match; an integration with no collection ids yields empty.
     */
    private Optional<RepositoryCollection> findCollection(Integration integration, Artifact artifact) {
        return integration.getCollectionIds().stream().map(id -> collectionService.retrieve(id))
                .filter(c -> repositoryCollectionArtifactService.inCollection(c, artifact)).findFirst();
    }

    /**
     * The AtomicReference carries the result out of the lambda, which cannot assign a local. A
     * failure is logged at debug and turned into empty instead of being thrown, so during
     * validation a mapping error makes the side INVALID.
     */
    private Optional<LogicalArtifact> createLogicalArtifact(Artifact artifact, RepositoryCollection collection) {
        AtomicReference<LogicalArtifact> logicalArtifact = new AtomicReference<>();
        Optional<Exception> error = executeSafely(
                () -> logicalArtifact.set(logicalArtifactProvider.computeLogicalArtifactFromArtifact(artifact, collection)));
        if (error.isPresent()) {
            logger.debug(
                    "The following error was encountered when attempting to map the uploaded artifact {} to the collection {}.\n{}",
                    artifact.toHandle(), collection, error.get());
            return Optional.empty();
        }
        return Optional.of(logicalArtifact.get());
    }

    /**
     * Hands the runnable to the HubExecutor, catching any Exception inside the task and keeping it
     * in an AtomicReference; other Throwables are not caught. The reference is read once execute
     * returns, and empty means nothing was recorded.
     */
    private Optional<Exception> executeSafely(Runnable runnable) {
        AtomicReference<Exception> exception = new AtomicReference<>();
        executor.execute(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                exception.set(e);
            }
        });

        return Optional.ofNullable(exception.get());
    }

    /**
     * Right side is index 1; callers have already checked that the list holds exactly two entries.
     */
    private ArtifactHandleWithArtifact getRightArtifact(StateImportArtifactAssociation artifactAssociation) {
        return artifactAssociation.getAssociatedArtifacts().get(1);
    }

    /**
     * Left side is index 0.
     */
    private ArtifactHandleWithArtifact getLeftArtifact(StateImportArtifactAssociation artifactAssociation) {
        return artifactAssociation.getAssociatedArtifacts().get(0);
    }
}
