/*
 * Carries an ArtifactHandleChange into SQL artifact storage during the FINAL change phase. apply
 * first asks ArtifactHandleChangeConsequenceService for the integrations the change affects
 * directly. It then asks for integrations that share repository handles with the change and
 * removes, by id, those already in the first list. Directly affected integrations go through the
 * rename transformer, which can rewrite handle, artifact and logical artifact; the rest go through
 * the link transformer, which rewrites only logical artifacts. Each integration is migrated
 * separately and counts as one progress unit.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeConsequenceService;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleDataStore;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorTransformer;
import com.selvovo.metrics.MetricsName;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactStorageArtifactHandleDataStore implements ArtifactHandleDataStore {
    private static final MetricsName METRIC_HANDLE_CHANGE = MetricsName
            .name(SqlArtifactStorageArtifactHandleDataStore.class);

    private final ArtifactHandleChangeConsequenceService artifactHandleChangeConsequenceService;
    private final ArtifactStorageProjectRenameTransformerFactory transformerFactory;
    private final SqlArtifactStorageMigrator artifactMigrator;
    private final ArtifactStorageProjectRenameArtifactLinkTransformerFactory artifactLinkTransformerFactory;

    @Inject
    SqlArtifactStorageArtifactHandleDataStore(
            ArtifactHandleChangeConsequenceService artifactHandleChangeConsequenceService,
            ArtifactStorageProjectRenameTransformerFactory transformerFactory,
            SqlArtifactStorageMigrator artifactMigrator,
            ArtifactStorageProjectRenameArtifactLinkTransformerFactory artifactLinkTransformerFactory) {
        this.artifactHandleChangeConsequenceService = artifactHandleChangeConsequenceService;
        this.transformerFactory = transformerFactory;
        this.artifactMigrator = artifactMigrator;
        this.artifactLinkTransformerFactory = artifactLinkTransformerFactory;
    }

    @Override
    public void apply(ArtifactHandleChange change, ProgressTracker progressTracker) {
        // A null change fails here, before either factory or the consequence service receives it.
        Preconditions.checkNotNull(change);
        ArtifactStorageProjectRenameTransformer transformer = transformerFactory.create(change);
        ArtifactStorageProjectRenameArtifactLinkTransformer artifactLinkTransformer = artifactLinkTransformerFactory
                .create(change);

        List<Integration> affectedIntegrations = artifactHandleChangeConsequenceService
                .getAffectedIntegrations(change);
        List<Integration> otherAffectedIntegrations = getOtherIntegrationsWithSameRepositoryHandles(change,
                affectedIntegrations);
        // Progress counts one unit per integration. For example, 3 affected and 2 other
        // integrations start the tracker at 5, and each migrateChanges iteration claims a subtask
        // of 1.
        int totalProgress = affectedIntegrations.size() + otherAffectedIntegrations.size();
        // Try-with-resources closes the progress even if a migration throws; directly affected
        // integrations are always processed before the others.
        try (Progress start = progressTracker.start(totalProgress);) {
            migrateChanges(affectedIntegrations, start, transformer);
            migrateChanges(otherAffectedIntegrations, start, artifactLinkTransformer);
        }
    }

    @Override
    public ArtifactHandleDataStore.ChangePhase getPhase() {
        return ArtifactHandleDataStore.ChangePhase.FINAL;
    }

    private List<Integration> getOtherIntegrationsWithSameRepositoryHandles(ArtifactHandleChange change,
            List<Integration> affectedIntegrations) {
        // The second list excludes any integration already in the first, so none is migrated by
        // both transformers.
        return artifactHandleChangeConsequenceService.getIntegrationsWithSameRepositoryHandles(change).stream()
                .filter(notContainedIn(affectedIntegrations)).collect(Collectors.toList());
    }

    /**
     * Membership is decided by id equality, not object equality. For example, affected ids [A, B]
     * against same-handle ids [B, C] leave only C for the link transformer.
     */
    private Predicate<? super Integration> notContainedIn(final List<Integration> affectedIntegrations) {
        return integration -> affectedIntegrations.stream()
                .noneMatch(affectedIntegration -> affectedIntegration.getId().equals(integration.getId()));
    }

    private void migrateChanges(List<Integration> integrations, Progress start,
            SqlStorageServiceMigratorTransformer<SqlArtifactStorageMigratorEntry> transformer) {
        for (Integration integration : integrations) {
            // Statements are built from a one-element id list, so each migrate call is scoped to a
            // single integration with its own progress subtask.
            SqlArtifactStorageMigratorStatements statements = new SqlArtifactStorageMigratorStatements(
                    ImmutableList.of(integration.getId()));
            artifactMigrator.migrate(METRIC_HANDLE_CHANGE, start.trackSubtask(1), statements, transformer);
        }
    }
}
