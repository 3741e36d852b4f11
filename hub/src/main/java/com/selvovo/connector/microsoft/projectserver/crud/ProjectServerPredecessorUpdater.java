/*
 * Applies changes to a task's predecessor links in the project's draft through REST. For each
 * changed multi-value ArtifactLink field, removed links are deleted with one publish each, and
 * added links are first checked to exist, then queued and published together. Existence checks use
 * the plain RestClient, while adds and deletes go through the digest client under the shared
 * ProjectServerPublisher.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.projectserver.model.rest.ProjectServerTaskLinkRequest;
import com.selvovo.connector.microsoft.projectserver.model.rest.Task;
import com.selvovo.connector.microsoft.projectserver.model.rest.TaskResponse;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerPredecessorUpdater {
	private final SharePointDigestRestClient mspsClient;
	private final ProjectServerPublisher<Void> publisher;
	private final RestClient restClient;

	public ProjectServerPredecessorUpdater(RestClient restClient, SharePointDigestRestClient mspsClient,
			ProjectServerPublisher<Void> publisher) {
		super();
		this.restClient = restClient;
		this.publisher = publisher;
		this.mspsClient = mspsClient;
	}

	/**
	 * The artifact form of the delta is passed on because each add needs the task's own ID.
	 */
	public void updatePredecssors(ArtifactDelta delta) {
		for (Field<List<ArtifactLink>> field : getChangedLinks(delta)) {
			ArtifactLinksDelta artifactLinksDelta = delta.getArtifactLinksDelta(field);
			handleDelta(artifactLinksDelta, delta.toArtifact());
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	List<Field<List<ArtifactLink>>> getChangedLinks(ArtifactDelta delta) {
		// Cast through List<?> because the stream yields Field<?>; the filter admits only
		// multi-value fields of type ArtifactLink, which is what makes the cast hold.
		return (List<Field<List<ArtifactLink>>>) (List<?>) delta.getChangedFields().stream()
				.filter(FieldPredicates.and(new FieldPredicate[] { FieldPredicates.isMultiValue(),
						FieldPredicates.ofType(ArtifactLink.class) }))
				.map(f -> (Field<List<ArtifactLink>>) f).collect(Collectors.toList());
	}

	private void handleDelta(ArtifactLinksDelta artifactLinksDelta, Artifact artifact) {
		for (ArtifactLink link : artifactLinksDelta.getNewValues()) {
			ArtifactHandle target = link.getTarget();
			// Each target is checked with a synchronous GET before its add is queued; a missing
			// predecessor throws LinkedArtifactNotFoundException.
			String predecessorId = target.getAttributeChecked(ProjectServerFieldTemplates.ID);
			checkPredecessorExists(target, predecessorId);
			publisher.queueAction(() -> addPredecessorToTask(artifact, predecessorId));
		}

		for (ArtifactLink link : artifactLinksDelta.getRemovedValues()) {
			// Removals publish immediately, one per link, so within a field they run before the
			// queued additions.
			publisher.publish(() -> removePredecessorFromTask(link), "Remove Predecessor");
		}

		// Called even when no link was added for this field.
		publisher.publishQueuedActions("Add Predecessors");
	}

	@Nullable
	private Void addPredecessorToTask(Artifact artifact, String predecessorId) {
		String taskId = artifact.getAttributeChecked(ProjectServerFieldTemplates.ID);
		// The link request takes predecessorId first and the task's own ID second.
		ProjectServerTaskLinkRequest linkRequest = ProjectServerTaskLinkRequest.create(predecessorId, taskId);

		return mspsClient.doPost("ProjectServer/Projects('{#project}')/Draft/TaskLinks/add", linkRequest, Void.class);
	}

	private void checkPredecessorExists(ArtifactHandle predecessorHandle, String predecessorId) {
		Task task = restClient
				.createGet("ProjectServer/Projects('{#project}')/Tasks('{predecessorId}')", predecessorId)
				.execute(TaskResponse.class).getPayload().getTask();
		// A response with no ID counts as a missing task.
		if (task.getId() == null) {
			throw new LinkedArtifactNotFoundException(predecessorHandle,
					"The predecessor within the request is not found", null);
		}
	}

	@Nullable
	private Void removePredecessorFromTask(ArtifactLink link) {
		// The ID to delete comes from the link itself, not from its target.
		String taskLinkId = link.getAttributeChecked(ProjectServerFieldTemplates.TASK_LINK_ID);
		mspsClient.doDelete("ProjectServer/Projects('{#project}')/Draft/TaskLinks('{taskLinkId}')", taskLinkId);
		return null;
	}

}
