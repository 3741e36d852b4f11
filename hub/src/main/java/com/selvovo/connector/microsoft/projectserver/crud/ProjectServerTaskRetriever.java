/*
 * Reads one task of the current project over REST. It expands the task's Parent and, when the
 * profile asks for predecessors, its predecessor links together with their ids. A response without
 * a task id is treated as a missing artifact whose operation may be retried.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.microsoft.projectserver.model.rest.Task;
import com.selvovo.connector.microsoft.projectserver.model.rest.TaskResponse;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ProjectServerTaskRetriever {

	private final RestClient restClient;
	private final ArtifactFieldProfile profile;

	public ProjectServerTaskRetriever(RestClient restClient, ArtifactFieldProfile profile) {
		this.restClient = restClient;
		this.profile = profile;
	}

	Task retrieveTask(UUID taskId) {
		Task task = restClient
				.createGet("/ProjectServer/Projects('{#project}')/Tasks('{id}')?$expand={resources}&$select={fields}",
						taskId, getResources(), getFields())
				.execute(TaskResponse.class).getPayload().getTask();
		// An empty payload yields a task with a null id, and the RetryOperationException signals
		// that the lookup should be retried instead of failing for good.
		if (task.getId() == null) {
			throw new RetryOperationException(new ArtifactNotFoundException());
		}
		return task;
	}

	@VisibleForTesting
	String getResources() {
		// Because this is a HashSet, the order of the joined names is unspecified. Without
		// predecessors the result is "Parent", and with them it is three names in some order.
		Set<String> expandResources = new HashSet<>();
		expandResources.add("Parent");
		if (profile.shouldRetrieve(ProjectServerFieldTemplates.PREDECESSORS)) {
			expandResources.add("Predecessors");
			expandResources.add("Predecessors/Start");
		}
		return String.join(",", expandResources);
	}

	@VisibleForTesting
	String getFields() {
		Set<String> fields = new HashSet<>();
		// "*" keeps every scalar task field, and the predecessor paths are added so the expanded
		// links come back with their ids.
		fields.add("*");
		if (profile.shouldRetrieve(ProjectServerFieldTemplates.PREDECESSORS)) {
			fields.add("Predecessors/Id");
			fields.add("Predecessors/Start/Id");
		}
		return String.join(",", fields);
	}
}
