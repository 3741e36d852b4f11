/*
 * Runs the summary storage process for one repository. It asks the summary provider for the labels
 * to look for, then searches for artifacts with those summaries in batches of at most
 * MAX_SUMMARIES_PER_SEARCH, and the shared visitor handles each hit. Progress is reported once per
 * batch, and when every batch is done the same model is passed to the scheduler's
 * rescheduleProcess.
 */
package com.selvovo.hub.collection.artifacts.process;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.artifacts.search.ArtifactSummarySearchService;
import com.selvovo.hub.executor.Progress;
import com.selvovo.hub.executor.ProgressTracker;
import com.selvovo.hub.process.ProcessType;

import java.util.List;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class ArtifactSummaryStorageProcess extends com.selvovo.hub.process.Process<ArtifactSummaryStorageProcessModel> {

    /**
     * Registers the process under an identifier and display name together with the process and
     * model classes; the constructor passes it to the base class.
     */
    public static final ProcessType TYPE = ProcessType.create(
            "artifact-summary-storage",
            "Artifact Summary Storage",
            ArtifactSummaryStorageProcess.class,
            ArtifactSummaryStorageProcessModel.class);

    private static final int MAX_SUMMARIES_PER_SEARCH = 100;

    private final ArtifactSummarySearchService artifactSummarySearchService;
    private final ArtifactSummaryStorageProcessScheduler artifactSummaryStorageProcessScheduler;
    private final ArtifactSummaryStorageProcessPossibleSummaryProvider summaryProvider;
    private final ArtifactSummaryStorageProcessPartialArtifactVisitor visitor;

    @Inject
    ArtifactSummaryStorageProcess(
            ArtifactSummarySearchService artifactSummarySearchService,
            ArtifactSummaryStorageProcessScheduler artifactSummaryStorageProcessScheduler,
            ArtifactSummaryStorageProcessPossibleSummaryProvider summaryProvider,
            ArtifactSummaryStorageProcessPartialArtifactVisitor visitor) {
        super(TYPE);
        this.artifactSummarySearchService = artifactSummarySearchService;
        this.artifactSummaryStorageProcessScheduler = artifactSummaryStorageProcessScheduler;
        this.summaryProvider = summaryProvider;
        this.visitor = visitor;
    }

    @Override
    public void run(@NonNull ProgressTracker progressTracker, @NonNull ArtifactSummaryStorageProcessModel model) {
        // The set is copied into a list so it can be sliced by index, which means batch contents
        // follow the set's iteration order.
        List<String> summaries = ImmutableList.copyOf(summaryProvider.getSummariesToSearchFor(model.getRepositoryId()));
        // Work units are one per batch (one more when the size is an exact multiple of the batch
        // size), e.g. 250 summaries give 250 / 100 + 1 = 3 units for the
        // batches 0-100, 100-200 and 200-250.
        try (Progress progress = progressTracker.start(summaries.size() / MAX_SUMMARIES_PER_SEARCH + 1)) {
            if (!summaries.isEmpty()) {
                // search in batches of at most MAX_SUMMARIES_PER_SEARCH summaries
                int fromIndex = 0, toIndex = computeToIndex(summaries, MAX_SUMMARIES_PER_SEARCH);
                // fromIndex advances by the full batch size while toIndex is clamped to the list
                // size, so the final slice may be shorter and fromIndex overshoots the end, which
                // ends the loop.
                while (fromIndex < summaries.size()) {
                    artifactSummarySearchService
                            .searchForArtifactsWithSummaries(
                                    model.getSearchScope(),
                                    visitor,
                                    summaries.subList(fromIndex, toIndex).toArray(String[]::new));
                    fromIndex += MAX_SUMMARIES_PER_SEARCH;
                    toIndex = computeToIndex(summaries, toIndex + MAX_SUMMARIES_PER_SEARCH);
                    progress.incrementWorkCompleted(1);
                }
            }
        }
        // Runs only after the progress scope has closed; an exception thrown by a search
        // propagates and skips it.
        artifactSummaryStorageProcessScheduler.rescheduleProcess(model);
    }

    /**
     * Returns the smaller of the list size and the requested end, e.g. a size of 250 and an end of
     * 300 give 250.
     */
    private int computeToIndex(List<?> list, int maximumEndIndex) {
        return list.size() < maximumEndIndex ? list.size() : maximumEndIndex;
    }

}
