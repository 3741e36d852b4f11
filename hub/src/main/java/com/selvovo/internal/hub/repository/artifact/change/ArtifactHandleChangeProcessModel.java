/*
 * Concrete process data for ArtifactHandleChangeProcess: an ordered list of artifact partition
 * pairs, matching the model class named in the process TYPE.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeProcessModel;

import java.util.List;

public class ArtifactHandleChangeProcessModel extends
        CollectionPartitionReplacementChangeProcessModel<ArtifactHandleChangeModel> {
    public ArtifactHandleChangeProcessModel(List<ArtifactHandleChangeModel> changes) {
        super(changes);
    }
}
