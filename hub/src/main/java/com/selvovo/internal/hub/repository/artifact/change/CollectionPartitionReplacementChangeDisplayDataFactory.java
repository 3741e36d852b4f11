/*
 * Builds display data for scheduled partition replacement processes of one ProcessType. The label
 * is a fixed summary prefix followed by the name of the first repository collection found in the
 * scheduled process context. Subclasses set the prefix and the type. supportsType guards
 * createDisplayData. To build the label, element handles are resolved through the resolver service
 * and named through the label provider.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.process.ScheduledProcessDisplayDataFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Optional;

public abstract class CollectionPartitionReplacementChangeDisplayDataFactory implements ScheduledProcessDisplayDataFactory {

    private final String summaryPrefix;
    private final ProcessType processType;
    private final ElementHandleResolverService handleResolverService;
    private final LabelProvider labelProvider;

    protected CollectionPartitionReplacementChangeDisplayDataFactory(String summaryPrefix, ProcessType processType,
            ElementHandleResolverService handleResolverService, LabelProvider labelProvider) {
        this.summaryPrefix = Preconditions.checkNotNull(summaryPrefix);
        this.processType = Preconditions.checkNotNull(processType);
        this.handleResolverService = Preconditions.checkNotNull(handleResolverService);
        this.labelProvider = Preconditions.checkNotNull(labelProvider);
    }

    @Override
    public ScheduledProcessDisplayData createDisplayData(ScheduledProcess scheduledProcess) {
        // A process of any other type fails with IllegalArgumentException naming the expected type
        // id.
        Preconditions
                .checkArgument(supportsType(scheduledProcess.getType()),
                        MessageFormat.format("must provide scheduleProcess of type {0}", processType.getId()));
        // Only the label is filled in: the second argument is always empty, and the list starts
        // empty.
        return new ScheduledProcessDisplayData(createLabel(scheduledProcess), Optional.empty(), new ArrayList<>());
    }

    @Override
    public boolean supportsType(ProcessType type) {
        return processType.equals(type);
    }

    private String createLabel(ScheduledProcess scheduledProcess) {
        Optional<String> collectionName = getRepositoryCollection(scheduledProcess).map(labelProvider::getLabel);
        // If no collection resolves, the label is the prefix followed by "(name not available)".
        return summaryPrefix + collectionName.orElse("(name not available)");
    }

    private Optional<RepositoryCollection> getRepositoryCollection(ScheduledProcess scheduledProcess) {
        // Handles are filtered by exact element class before being resolved, so only
        // RepositoryCollection handles are resolved. An empty result from resolveSafely is
        // dropped, so a handle that can't be resolved is skipped and the next one in context order
        // is tried.
        return scheduledProcess.getContext()
                .getElementHandles()
                .stream()
                .filter(handle -> handle.getElementClass().equals(RepositoryCollection.class))
                .map(handleResolverService::resolveSafely)
                .flatMap(Optional::stream)
                .findFirst()
                .map(RepositoryCollection.class::cast);
    }
}
