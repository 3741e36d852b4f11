/*
 * Shared base for Pivotal Tracker searches. It fetches artifacts over the injected REST client and
 * hands each usable one to a search visitor as a partial artifact. doProjectBasedSearch picks the
 * request by type: one GET for epics, a paged walk over project stories for tasks, and a paged GET
 * of the given URL for everything else. Every path ends in buildPartialArtifact, which drops
 * entries without an ID, an update time or a parent story ID; accept also drops releases.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalArtifact;
import com.selvovo.connector.pivotal.tracker.model.PivotalCommonStory;
import com.selvovo.connector.pivotal.tracker.model.PivotalEpic;
import com.selvovo.connector.pivotal.tracker.model.PivotalRelease;
import com.selvovo.connector.pivotal.tracker.model.PivotalTask;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class PivotalAbstractSearchOperation extends SearchArtifactOperation {

    @Inject
    protected RestClient restClient;

    /**
     * Non-task artifacts are built with "-1" as their parent story ID, so only a missing ID or
     * update time can make buildPartialArtifact drop them.
     */
    protected void accept(SearchResultVisitor visitor, PivotalArtifact[] response, ValueWithLabel project,
            ValueWithLabel type) {

        Arrays.stream(response).filter(this::isRelevantType)
                .map(artifact -> buildPartialArtifact(artifact, project, type, "-1")).filter(Objects::nonNull)
                .forEach(partialArtifact -> visitor.accept(partialArtifact));
    }

    /**
     * Unlike accept, this applies no release filter. Each task takes its parent from getStoryId,
     * and a task whose story ID is null is skipped.
     */
    private void acceptTasks(SearchResultVisitor visitor, List<PivotalTask> response, ValueWithLabel project,
        ValueWithLabel type) {

        response.stream().map(artifact -> buildPartialArtifact(artifact, project, type, artifact.getStoryId()))
                .filter(Objects::nonNull).forEach(partialArtifact -> visitor.accept(partialArtifact));
    }

    @Nullable
    private PartialArtifactBuilder buildPartialArtifact(PivotalArtifact artifact, ValueWithLabel project,
        ValueWithLabel type, @Nullable String storyId) {

        // Callers filter out the null returned here, so one incomplete entry does not stop the
        // rest of the page.
        if (artifact.getId() == null || artifact.getUpdatedAt() == null || storyId == null) {
            return null;
        }
        PartialArtifactBuilder builder = partialArtifactBuilder(PivotalFields.REVISION, PivotalFields.NAME,
                PivotalFields.ID);
        // Tasks store their description under TASK_NAME, while other types store their name under
        // NAME.
        if (type.equals(PivotalListFullTypeOptionsOperation.TASK_TYPE)) {
            builder.setAttribute(PivotalFields.TASK_NAME, artifact.getDescription());
        } else {
            builder.setAttribute(PivotalFields.NAME, artifact.getName());
        }
        builder.setAttribute(PivotalFields.PROJECT, project);
        builder.setAttribute(PivotalFields.TYPE, type);
        // HANDLE_ID and ID both take the Pivotal ID.
        builder.setAttribute(PivotalFields.HANDLE_ID, artifact.getId());
        builder.setAttribute(PivotalFields.PARENT_STORY_ID, storyId);
        builder.setAttribute(PivotalFields.ID, artifact.getId());
        // The revision is derived from updatedAt, which the check at the top has already found
        // non-null; checkNotNull restates that for the null analysis.
        builder.setAttribute(PivotalFields.REVISION,
                Revision.timeBased(Preconditions.checkNotNull(artifact.getUpdatedAt())));
        return builder;
    }

    private boolean isRelevantType(PivotalArtifact artifact) {
        return !(artifact instanceof PivotalRelease);
    }

    protected void doProjectBasedSearch(final SearchResultVisitor visitor, final ValueWithLabel project, final ValueWithLabel type,
            final String url) {

        if (type.equals(PivotalListFullTypeOptionsOperation.EPIC_TYPE)) {
            final PivotalEpic[] epics = restClient.doGet(url, PivotalEpic[].class);
            accept(visitor, epics, project, type);
        } else if (type.equals(PivotalListFullTypeOptionsOperation.TASK_TYPE)) {
            // Tasks are read from their parent stories, so this branch ignores the url argument
            // and pages over all stories of the project.
            final String url1 = "/projects/{#$project}/stories?fields={#partialArtifactFields}";
            PivotalPaginationStrategy<PivotalCommonStory[]> strategy = new PivotalPaginationStrategy<>(url1);
            PageVisitor<PivotalCommonStory[]> pageVisitor = new PageVisitor<PivotalCommonStory[]>() {

                @Override
                public void acceptResponse(PivotalCommonStory[] response) {
                    // Stories with an empty task list add nothing.
                    Arrays.stream(response).filter(story -> !story.getTasks().isEmpty()).forEach(storyWithTasks -> {
                        acceptTasks(visitor, storyWithTasks.getTasks(), project, type);
                    });
                }
            };
            restClient.doGetPaged(strategy.getPaginatedBaseUrl(), PivotalCommonStory[].class, strategy,
                    pageVisitor);
        } else {
            // Every type other than epic or task lands here; releases are fetched but then dropped
            // by accept.
            PivotalPaginationStrategy<PivotalArtifact[]> paginationStrategy = new PivotalPaginationStrategy<PivotalArtifact[]>(url);
            PivotalPageVisitor pivotalVisitor = new PivotalPageVisitor(visitor, project, type);
            restClient.doGetPaged(paginationStrategy.getPaginatedBaseUrl(), PivotalArtifact[].class,
                    paginationStrategy, pivotalVisitor);
        }
    }

    /**
     * Inner rather than static, so each page can call the enclosing accept with the visitor,
     * project and type captured for this one search.
     */
    public class PivotalPageVisitor extends PageVisitor<PivotalArtifact[]> {

        private final SearchResultVisitor visitor;
        private final ValueWithLabel project;
        private final ValueWithLabel type;

        public PivotalPageVisitor(SearchResultVisitor visitor, ValueWithLabel project, ValueWithLabel type) {
            super();
            this.visitor = visitor;
            this.project = project;
            this.type = type;
        }

        @Override
        public void acceptResponse(PivotalArtifact[] response) {
            accept(visitor, response, project, type);
        }

    }
}
