/*
 * Plugs the artifact model classes into the shared partition replacement migrator. It supplies one
 * factory method for a single pair model and one for the process model that wraps a list of them.
 * The injected element migrators go to the base class, which decides when these two methods are
 * called.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactHandleChangeProcessModelMigrator
        extends
        CollectionPartitionReplacementHandleChangeProcessModelMigrator<ArtifactHandleChangeModel, ArtifactHandleChangeProcessModel> {

    @Inject
    ArtifactHandleChangeProcessModelMigrator(Set<ConfigurationElementMigrator<?>> migrators) {
        super(migrators);
    }

    @Override
    protected ArtifactHandleChangeProcessModel createProcessModel(List<ArtifactHandleChangeModel> changes) {
        return new ArtifactHandleChangeProcessModel(changes);
    }

    @Override
    protected ArtifactHandleChangeModel createModel(CollectionPartition originalPartition,
            CollectionPartition replacementPartition) {
        return new ArtifactHandleChangeModel(originalPartition, replacementPartition);
    }
}
