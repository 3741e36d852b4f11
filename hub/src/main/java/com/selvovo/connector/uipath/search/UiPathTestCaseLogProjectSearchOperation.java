/*
 * Finds a project's test-case logs in two levels. It pages through the project's test executions,
 * newest first, and for each execution pages through its test-case logs, reporting every log as a
 * partial artifact. Log artifacts get a synthetic id from UiPathTestCaseLogIdBuilder instead of
 * the raw item id. The injected conversion service and REST client are shared by every call.
 */
package com.selvovo.connector.uipath.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;
import com.selvovo.connector.uipath.crud.testcaselog.UiPathTestCaseLogIdBuilder;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;
import com.selvovo.connector.uipath.schema.UiPathArtifactSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

import java.text.MessageFormat;

import javax.inject.Inject;

@ConditionalOperation(UiPathIsTestCaseLogType.class)
public class UiPathTestCaseLogProjectSearchOperation extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor result) {
		// The type segment is fixed to testexecutions because logs are reached only through their
		// executions. The page visitor handles each page as it arrives rather than collecting all
		// executions first.
		client.doGetPaged("/{#projectId}/testexecutions?top=100&orderby=updated%20desc", UiPathData.UiPathItems.class,
				new UiPathPaginationStrategy(), getTestCaseLogPageVisitor(searchDefinition, result));
	}

	private PageVisitor<UiPathData.UiPathItems> getTestCaseLogPageVisitor(SearchDefinition searchDefinition,
			SearchResultVisitor result) {
		return new PageVisitor<UiPathData.UiPathItems>() {
			@Override
			public void acceptResponse(UiPathData.UiPathItems response) {
				// Each execution on a page starts a complete nested paged fetch of its logs, so
				// the request count grows with executions times log pages.
				response.getData().stream()
						.forEach(item -> acceptTestCaseLogsForTestExecution(searchDefinition, result, item.getId()));
			}
		};
	}

	@SuppressWarnings("unchecked")
	private void acceptTestCaseLogsForTestExecution(SearchDefinition searchDefinition, SearchResultVisitor result,
			String executionId) {

		// The project id is read again for each execution. MessageFormat puts it and the execution
		// id straight into the path, so project p1 and execution e7 give
		// "/p1/testcaselogs/testexecution/e7/paged" instead of client placeholders.
		String projectId = searchDefinition.getAttributeChecked(UiPathProjectSearchDefinition.PROJECT).getId();

		client.doGetPaged(MessageFormat.format("/{0}/testcaselogs/testexecution/{1}/paged", projectId, executionId),
				UiPathData.UiPathItems.class, new UiPathPaginationStrategy(), UiPathData.UiPathItems::getData)
				.forEach(item -> result.accept(toPartialArtifact(searchDefinition, item)));
	}

	@SuppressWarnings("deprecation")
	private PartialArtifactBuilder toPartialArtifact(SearchDefinition searchDefinition, UiPathItem item) {
		// Declares the same partial fields as the shared base: revision, name and formatted id.
		PartialArtifactBuilder builder = partialArtifactBuilder(UiPathArtifactSchema.REVISION,
				UiPathArtifactSchema.NAME, UiPathArtifactSchema.FORMATTED_ID);
		ToEntityValueConversion conversion = conversions.forEntity(builder);

		ValueWithLabel project = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);

		conversion.convert(project).applyTo(ArtifactFields.PROJECT);
		conversion.convert(type).applyTo(ArtifactFields.TYPE);
		// The id field gets a synthetic log id built from the whole item, not item.getId().
		conversion.convert(UiPathTestCaseLogIdBuilder.buildSyntheticTestCaseLogId(item))
				.applyTo(UiPathFieldTemplates.ID);
		conversion.convert(item.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);

		// The summary takes the raw item id rather than a name attribute.
		conversion.convert(item.getId()).applyTo(ArtifactFields.SUMMARY);
		// The whole item is passed for the revision, unlike the base class, which converts the
		// "updated" attribute; the conversion decides how the item becomes a revision.
		conversion.convert(item).applyTo(ArtifactFields.REVISION);

		return builder;
	}

}
