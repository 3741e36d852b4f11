/*
 * Gives target-less container links a target. It builds an artifact handle whose Jama ID comes
 * from the old link's id, clears the builder's id and recreates the link with the old summary and
 * that target. The connector and repository are injected and must be set before migrate runs.
 */
package com.selvovo.connector.jama.migration;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.connector.jama.schema.JamaFields;

import javax.inject.Inject;

public class JamaMigrateContainerLinkOperation extends MigrateEntityOperation<ContainerLink> {

    @Inject
    private ArtifactConnector connector;
    @Inject
    private ArtifactRepository repository;

    @Override
    protected void migrate(final ContainerLink oldEntity, final MutableEntity migratedEntity) {
        // Links that already have a target, and migrated entities that are not a
        // ContainerLinkBuilder, pass through untouched.
        if ((Object) migratedEntity instanceof ContainerLinkBuilder && oldEntity.getTarget() == null) {
            final ArtifactHandle target = ArtifactHandle.builder(connector, repository)
                    .setAttribute(JamaFields.ID, Long.valueOf(oldEntity.getId())).create();
            final ContainerLinkBuilder containerLinkBuilder = (ContainerLinkBuilder) migratedEntity;
            containerLinkBuilder.clearId();
            containerLinkBuilder.summary(oldEntity.getSummary()).target(target).create();
        }
    }
}
