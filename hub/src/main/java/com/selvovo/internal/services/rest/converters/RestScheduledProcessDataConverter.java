/*
 * Turns the data attached to a scheduled process into a REST payload. toRest picks the shape.
 * Collection partition replacement data becomes a REST change-process model, where each change
 * pairs an original and a replacement partition, and each partition is converted by the injected
 * CollectionPartitionModelConverter without options. Any other data is ignored and replaced by its
 * label-and-value display entries. The only state is that injected collaborator, so calls need no
 * particular order.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeModel;
import com.selvovo.hub.repository.artifact.change.CollectionPartitionReplacementChangeProcessModel;
import com.selvovo.services.rest.model.RestCollectionPartition;
import com.selvovo.services.rest.model.RestCollectionPartitionReplacementChangeModel;
import com.selvovo.services.rest.model.RestCollectionPartitionReplacementChangeProcessModel;
import com.selvovo.services.rest.model.RestScheduledProcessDisplayDataEntry;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class RestScheduledProcessDataConverter {
    private final CollectionPartitionModelConverter collectionPartitionModelConverter;

    @Inject
    RestScheduledProcessDataConverter(CollectionPartitionModelConverter collectionPartitionModelConverter) {
        // The collaborator is checked here, so a missing bean makes construction throw instead of
        // the first conversion.
        this.collectionPartitionModelConverter = Preconditions.checkNotNull(collectionPartitionModelConverter);
    }

    /**
     * Converts partition replacement data to its REST model; any other data is represented by its display entries.
     */
    @Nullable
    Object toRest(Object data, List<ScheduledProcessDisplayData.ScheduledProcessDataEntry> displayDataEntry) {
        // The return type is Object because the two branches produce unrelated types: a
        // change-process model or a list of display entries. When data is the replacement model,
        // displayDataEntry is never read.
        if (data instanceof CollectionPartitionReplacementChangeProcessModel) {
            return toRestCollectionPartitionReplacementChangeProcessModel((CollectionPartitionReplacementChangeProcessModel<CollectionPartitionReplacementChangeModel>) data);
        }
        // Each display entry keeps its label, value and position, so three entries give a
        // three-element list in the same order. An empty entry list gives an empty list, not null.
        return displayDataEntry.stream()
                .map(entry -> new RestScheduledProcessDisplayDataEntry(entry.getLabel(), entry.getValue()))
                .collect(Collectors.toList());
    }

    private RestCollectionPartitionReplacementChangeProcessModel toRestCollectionPartitionReplacementChangeProcessModel(
            CollectionPartitionReplacementChangeProcessModel<CollectionPartitionReplacementChangeModel> model) {
        // One REST change is produced per model change, in the order getChanges returns them.
        return new RestCollectionPartitionReplacementChangeProcessModel(model.getChanges().stream()
                .map(this::toRestCollectionPartitionReplacementChangeModel).collect(Collectors.toList()));
    }

    private RestCollectionPartitionReplacementChangeModel toRestCollectionPartitionReplacementChangeModel(
            CollectionPartitionReplacementChangeModel model) {
        return new RestCollectionPartitionReplacementChangeModel(
                toRestCollectionPartition(model.getOriginalPartition()),
                toRestCollectionPartition(model.getReplacementPartition()));
    }

    private RestCollectionPartition toRestCollectionPartition(CollectionPartition partition) {
        // Both the original and the replacement partition pass through here, so they are rendered
        // the same way. The result of partition.copy() is what gets converted, with
        // OptionsStrategy.withoutOptions().
        return collectionPartitionModelConverter.toRestCollectionPartition(partition.copy(),
                OptionsStrategy.withoutOptions());
    }
}
