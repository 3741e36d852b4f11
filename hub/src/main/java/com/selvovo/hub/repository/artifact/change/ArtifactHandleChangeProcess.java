/*
 * Runs a scheduled artifact handle change. The stored process model holds only pairs of original
 * and replacement partitions. The run method turns these pairs back into live changes through the
 * factory, wraps them in one composite change and hands that to the data service, which applies it
 * across the data stores. TYPE ties this class to its model class and names the error that is
 * reported while such a process is in progress. The scheduled process service uses the same TYPE
 * when it builds a schedule.
 */
package com.selvovo.hub.repository.artifact.change;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.internal.hub.repository.artifact.change.ArtifactHandleChangeDataService;
import com.selvovo.internal.hub.repository.artifact.change.ArtifactHandleChangeProcessErrorType;
import com.selvovo.internal.hub.repository.artifact.change.ArtifactHandleChangeProcessModel;
import com.selvovo.internal.hub.repository.artifact.change.CompositeArtifactHandleChange;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleChangeProcess extends com.selvovo.hub.process.Process<ArtifactHandleChangeProcessModel> {
    /**
     * The process type for this process.
     */
    public static final ProcessType TYPE = ProcessType.create("artifact-handle-change",
            "Artifact Handle Change",
            ArtifactHandleChangeProcess.class,
            ArtifactHandleChangeProcessModel.class,
            ArtifactHandleChangeProcessErrorType.ARTIFACT_HANDLE_CHANGE_IN_PROGRESS);

    private final ArtifactHandleChangeDataService changeService;
    private final ArtifactHandleChangeFactory changeFactory;

    @Inject
    ArtifactHandleChangeProcess(ArtifactHandleChangeDataService changeService,
            ArtifactHandleChangeFactory changeFactory) {
        super(TYPE);
        this.changeService = Preconditions.checkNotNull(changeService);
        this.changeFactory = Preconditions.checkNotNull(changeFactory);
    }

    @Override
    public void run(ProgressTracker progressTracker, ArtifactHandleChangeProcessModel changeProcessModel) {
        Preconditions.checkNotNull(progressTracker);
        Preconditions.checkNotNull(changeProcessModel);

        // Each stored pair is rebuilt in list order. Because the model keeps only partitions, the
        // cause context of each change is created again from its original partition when the
        // process runs.
        List<ArtifactHandleChange> changes = changeProcessModel.getChanges()
                .stream()
                .map(
                        changeModel -> changeFactory.create(changeModel.getOriginalPartition(),
                                changeModel.getReplacementPartition())).collect(
                        Collectors.toList());

        // Because the changes are wrapped in one composite, each data store gets a single apply
        // call with the whole batch, all under one progress budget.
        changeService.apply(progressTracker, new CompositeArtifactHandleChange(changes));
    }
}
