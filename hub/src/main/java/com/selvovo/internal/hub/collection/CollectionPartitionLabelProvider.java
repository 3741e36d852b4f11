/*
 * Builds display labels for CollectionPartition configurations: the partition's log identity
 * followed by a suffix that says where it belongs. The suffix comes from searching repository
 * collections and artifact joints, and their own labels come from the general LabelProvider. All
 * three dependencies are injected as Providers and resolved only while a label is being computed.
 */
package com.selvovo.internal.hub.collection;

import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.collection.ArtifactJointService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.LabelProvider;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class CollectionPartitionLabelProvider extends LabelProvider {

    private final Provider<RepositoryCollectionService> repositoryCollectionService;
    private final Provider<ArtifactJointService> artifactJointService;
    /**
     * Although this class is itself a LabelProvider, the general provider is reached through a
     * Provider, so it is obtained at label time rather than at construction.
     */
    private final Provider<LabelProvider> labelProvider;

    @Inject
    CollectionPartitionLabelProvider(Provider<RepositoryCollectionService> repositoryCollectionService,
            Provider<ArtifactJointService> artifactJointService, Provider<LabelProvider> labelProvider) {
        this.repositoryCollectionService = repositoryCollectionService;
        this.artifactJointService = artifactJointService;
        this.labelProvider = labelProvider;
    }

    @Override
    protected String createLabel(Object element) {
        // The cast relies on supportsConfigurationType admitting only CollectionPartition types.
        // Any other element raises ClassCastException.
        CollectionPartition partition = (CollectionPartition) element;
        String suffix = computeSuffix(partition);
        return partition.getLogIdentity() + suffix;
    }

    @Override
    public boolean supportsConfigurationType(Class<?> type) {
        return CollectionPartition.class.isAssignableFrom(type);
    }

    /**
     * A directly enclosing collection wins. Otherwise the first artifact joint listing the
     * partition is used, together with the first collection listing that joint. A partition in
     * joint J inside collection C gives " (Collection: C-label, Artifact Union: J-label)", and one
     * in J alone gives " (Artifact Union: J-label)". An unreferenced partition gets an empty
     * suffix.
     */
    private String computeSuffix(CollectionPartition partition) {
        Optional<RepositoryCollection> collection =
                repositoryCollectionService.get().findEnclosingCollection(partition.getId());
        if (collection.isPresent()) {
            return MessageFormat.format(" (Collection: {0})", labelProvider.get().getLabel(collection.get()));
        }

        // Scans every artifact joint. If several contain the partition, only the first in list
        // order is used.
        Optional<ArtifactJoint> artifactJoint = artifactJointService.get().list().stream()
                .filter(aj -> aj.getCollectionPartitionIds().contains(partition.getId())).findFirst();
        if (artifactJoint.isPresent()) {
            Optional<RepositoryCollection> artifactJointCollection =
                    repositoryCollectionService.get().list().stream()
                            .filter(c -> c.getArtifactJointIds().contains(artifactJoint.get().getId())).findFirst();
            if (artifactJointCollection.isPresent()) {
                return MessageFormat.format(" (Collection: {0}, Artifact Union: {1})",
                        labelProvider.get().getLabel(artifactJointCollection.get()),
                        labelProvider.get().getLabel(artifactJoint.get()));
            } else {
                return MessageFormat.format(" (Artifact Union: {0})", labelProvider.get().getLabel(artifactJoint.get()));
            }
        }
        return "";
    }

}
