/*
 * Turns a list of artifact handle changes into a ScheduledProcessBuilder for
 * ArtifactHandleChangeProcess. Each change is stored only as its pair of original and replacement
 * partitions, so the process can rebuild the changes when it runs. The returned builder holds the
 * type and the process data; the caller completes it.
 */
package com.selvovo.hub.repository.artifact.change;

import com.google.common.base.Preconditions;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessBuilder;
import com.selvovo.internal.hub.repository.artifact.change.ArtifactHandleChangeModel;
import com.selvovo.internal.hub.repository.artifact.change.ArtifactHandleChangeProcessModel;
import com.selvovo.internal.hub.repository.artifact.change.CollectionPartitionArtifactHandleChange;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleChangeScheduledProcessService {
    public ScheduledProcessBuilder createBuilder(List<ArtifactHandleChange> changes) {
        Preconditions.checkNotNull(changes, "Must provide changes");
        // An empty list fails with IllegalArgumentException instead of scheduling a process with
        // nothing to apply.
        Preconditions.checkArgument(!changes.isEmpty(), "changes must be non-empty");

        return ScheduledProcess.builder()
                .type(ArtifactHandleChangeProcess.TYPE)
                .processData(toProcessModel(changes));
    }

    private ArtifactHandleChangeProcessModel toProcessModel(List<ArtifactHandleChange> changes) {
        return new ArtifactHandleChangeProcessModel(changes.stream()
                .map(toModel())
                .collect(Collectors.toList()));
    }

    private Function<ArtifactHandleChange, ArtifactHandleChangeModel> toModel() {
        return c -> {
            // Only partition changes can be reduced to a partition pair. Any other
            // ArtifactHandleChange fails the whole conversion with IllegalArgumentException, and
            // the cause context of a change is never stored.
            Preconditions.checkArgument(c instanceof CollectionPartitionArtifactHandleChange,
                    "Change must be a partition change");
            CollectionPartitionArtifactHandleChange change = (CollectionPartitionArtifactHandleChange) c;
            return new ArtifactHandleChangeModel(change.getOriginalPartition(), change.getReplacementPartition());
        };
    }

    ArtifactHandleChangeScheduledProcessService() {

    }
}
