/*
 * Runs a query language search as one GET on the task endpoint. The filter appendix built from the
 * definition follows a fixed ordering and field selection, and each returned task goes to the
 * visitor as a partial artifact. Each artifact carries the project from the definition plus four
 * task values read by the OData names from ProjectServerQueryLanguageBuilder's static lookup, so
 * those schema fields must stay in that lookup's map.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.model.rest.Task;
import com.selvovo.connector.microsoft.projectserver.model.rest.TasksResponse;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerArtifactSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldBuilders;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.List;

import javax.inject.Inject;

/**
 * Performs a query language search for projectserver. It takes a search definition and runs a query on the task
 * endpoint with an additional $filter parameter, which is built by the {@link ProjectServerQueryLanguageBuilder}.
 * 
 * 
 * @see {@link ProjectServerQueryLanguageBuilder}
 * @see {@link ProjectServerQueryLanguageSearchDefinition}
 */
public class ProjectServerQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(QueryLanguageSearchDefinition searchDefinition,
			SearchArtifactOperation.SearchResultVisitor visitor) {
		// The project is read here as well as in the builder, so that it can be attached to every
		// result.
		ValueWithLabel project = searchDefinition.getAttributeChecked(ProjectServerSearchByFormattedIdDefinition.PROJECT);
		// toQueryString throws for unsupported fields, operators or value types before any request
		// is sent.
		String queryString = new ProjectServerQueryLanguageBuilder(searchDefinition).toQueryString();
		executeSearch(queryString, project, visitor);
	}

	private void executeSearch(String queryAppendix, ValueWithLabel project,
			SearchArtifactOperation.SearchResultVisitor visitor) {
		// All results come from this one response and reach the visitor in response order.
		TasksResponse partialTasks = retrievePartialTasks(queryAppendix);
		acceptTasks(visitor, partialTasks.getTasks(), project);
	}

	/**
	 * Fetches the tasks matching the query appendix, most recently modified first, with only the fields needed for a
	 * partial artifact.
	 */
	private TasksResponse retrievePartialTasks(String queryAppendix) {
		// The appendix starts with '&$filter=', so it attaches directly after $select. %20 encodes
		// the spaces in the order clause, putting the most recently modified tasks first.
		return client.createGet(
				"/ProjectData/Tasks?$orderby=TaskModifiedDate%20desc,TaskCreatedDate%20desc"
						+ "&$select=TaskId,TaskName,TaskModifiedDate,TaskCreatedDate,TaskOutlineNumber"
						+ queryAppendix)
				.execute(TasksResponse.class).getPayload();
	}

	private void acceptTasks(SearchArtifactOperation.SearchResultVisitor visitor, List<Task> partialTasks,
			ValueWithLabel project) {
		for (Task partialTask : partialTasks) {
			visitor.accept(buildPartialArtifact(partialTask, project));
		}
	}

	private PartialArtifactBuilder buildPartialArtifact(Task partialTask, ValueWithLabel project) {
		// The partial artifact is declared with the revision, name and formatted id fields that
		// are filled below.
		PartialArtifactBuilder builder = partialArtifactBuilder( //
				ProjectServerFieldBuilders.revision().create(), //
				ProjectServerFieldBuilders.name().create(),//
				ProjectServerFieldBuilders.formattedId().create()//
				);

		// The conversion writes converted values into this builder.
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		// Every result carries the searched project, so callers can tell which project a task
		// belongs to.
		builder.setAttribute(ProjectServerSearchByFormattedIdDefinition.PROJECT, project);
		// ID resolves to TaskId through the lookup; an identity missing from its map would throw
		// ConnectorException here for every task.
		conversion.convert(partialTask.get(ProjectServerQueryLanguageBuilder
				.getOdataQueryApiFieldName(ProjectServerArtifactSchema.ID))).applyTo(ProjectServerFieldTemplates.ID);
		// The outline position, TaskOutlineNumber, serves as the formatted id.
		conversion.convert(partialTask.get(ProjectServerQueryLanguageBuilder
				.getOdataQueryApiFieldName(ProjectServerArtifactSchema.OUTLINE_POSITION)))
				.applyTo(ArtifactFields.FORMATTED_ID);
		conversion.convert(partialTask.get(ProjectServerQueryLanguageBuilder
				.getOdataQueryApiFieldName(ProjectServerArtifactSchema.NAME)))
				.applyTo(ArtifactFields.SUMMARY);
		// TaskModifiedDate serves as the revision, so any change to a task gives it a new revision
		// value.
		conversion.convert(partialTask.get(ProjectServerQueryLanguageBuilder
				.getOdataQueryApiFieldName(ProjectServerArtifactSchema.MODIFIED))).applyTo(ArtifactFields.REVISION);
		return builder;
	}
}
