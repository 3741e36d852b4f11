/*
 * Runs a task query against the Project Server REST API for one project and turns each returned
 * task into a partial artifact for a search visitor. Subclasses call executeSearch with a
 * query-string suffix. It fetches the task list, then walks it in response order, building one
 * artifact per task. Each artifact gets the task's id, outline position, name and modification
 * time mapped onto artifact fields.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.model.rest.Task;
import com.selvovo.connector.microsoft.projectserver.model.rest.TasksResponse;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldBuilders;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.List;

import javax.inject.Inject;

abstract class ProjectServerSearchArtifactOperation extends SearchArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	AuthenticationStateProvider authProvider;

	@Inject
	private Conversions conversions;

	void executeSearch(String queryAppendix, ValueWithLabel project, SearchResultVisitor visitor) {

		TasksResponse partialTasks = retrievePartialTasks(project, queryAppendix);
		acceptTasks(visitor, partialTasks.getTasks(), project);
	}

	/**
	 * The base query selects only Id, Name, Modified and OutlinePosition. queryAppendix is
	 * appended verbatim, so it must start with '&' and already be URL-encoded. The project id
	 * fills the {projectId} placeholder.
	 */
	private TasksResponse retrievePartialTasks(ValueWithLabel project, String queryAppendix) {
		return client
				.createGet(
						"/ProjectServer/Projects('{projectId}')/Tasks?$select=Id,Name,Modified,OutlinePosition"
								+ queryAppendix, project.getId()).execute(TasksResponse.class)
				.getPayload();
	}

	private void acceptTasks(SearchResultVisitor visitor, List<Task> partialTasks,
			ValueWithLabel project) {
		for (Task partialTask : partialTasks) {
			visitor.accept(buildPartialArtifact(partialTask, project));
		}
	}

	private PartialArtifactBuilder buildPartialArtifact(Task partialTask, ValueWithLabel project) {
		PartialArtifactBuilder builder = partialArtifactBuilder(ProjectServerFieldBuilders.revision().create(),
				ProjectServerFieldBuilders.name().create(),
				ProjectServerFieldBuilders.formattedId().create());

		ToEntityValueConversion conversion = conversions.forEntity(builder);
		// The project is stored under the by-project definition's PROJECT field, even for
		// formatted-ID searches, so every artifact records the project it was found in.
		builder.setAttribute(ProjectServerSearchByProjectDefinition.PROJECT, project);

		conversion.convert(partialTask.getId()).applyTo(ProjectServerFieldTemplates.ID);
		// An outline position such as 1.2.3 becomes the formatted ID, which is the value the
		// formatted-ID search filters on.
		conversion.convert(partialTask.getOutlinePosition()).applyTo(ArtifactFields.FORMATTED_ID);
		conversion.convert(partialTask.getName()).applyTo(ArtifactFields.SUMMARY);
		conversion.convert(partialTask.getModified()).applyTo(ArtifactFields.REVISION);
		return builder;
	}

}
