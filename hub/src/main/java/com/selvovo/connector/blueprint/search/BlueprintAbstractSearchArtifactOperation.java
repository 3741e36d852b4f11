/*
 * Shared base for the search operations: it turns fetched BlueprintArtifact objects into partial
 * artifacts and hands them to the search visitor. A subclass calls getPartialArtifactBuilder once
 * per search for the chosen project and type. It then calls accept for each artifact, which fills
 * the formatted ID, ID, summary, revision and project on that builder and passes it to the
 * visitor. In the filter searches one builder is reused for every artifact, so each accept
 * overwrites the previous values. REST calls go through getRestClient, which subclasses may wrap.
 */
package com.selvovo.connector.blueprint.search;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintUtils;
import com.selvovo.connector.blueprint.model.BlueprintArtifact;
import com.selvovo.connector.blueprint.model.BlueprintProperty;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;
import com.selvovo.connector.blueprint.schema.BlueprintFields;

import javax.inject.Inject;

public abstract class BlueprintAbstractSearchArtifactOperation extends SearchArtifactOperation {
	@Inject
	private BlueprintRestClient blueprintRestClient;
	@Inject
	private ArtifactService service;

	public void accept(SearchResultVisitor visitor, ValueWithLabel project, PartialArtifactBuilder builder,
			BlueprintArtifact artifact, String formattedId) {
		// An artifact with a negative version is dropped silently, so the visitor never sees it.
		long version = artifact.getVersion();
		if (version < 0) {
			return;
		}

		// A non-empty formatted ID from the caller wins; otherwise it is read from the artifact's
		// 'ID' property, as getFormattedId shows.
		builder.setAttribute(ArtifactFields.FORMATTED_ID, getFormattedId(formattedId, artifact));
		builder.setAttribute(BlueprintFieldTemplates.ID, artifact.getId());
		builder.setAttribute(ArtifactFields.SUMMARY, artifact.getName());
		builder.setAttribute(ArtifactFields.REVISION, BlueprintUtils.generateRevision(artifact));
		builder.setAttribute(ArtifactFields.PROJECT, project);

		visitor.accept(builder);
	}

	/**
	 * Only the first property named exactly "ID" counts, and the match is case-sensitive; for
	 * example, an empty argument and a property ID=REQ7 give "REQ7". With no such property a
	 * ConnectorException ends the search.
	 */
	private String getFormattedId(String formattedId, BlueprintArtifact artifact) {
		if (!Strings.isNullOrEmpty(formattedId)) {
			return formattedId;
		}
		// extract formatted ID from properties
		return artifact
				.getProperties()
				.stream()
				.filter(property -> "ID".equals(property.getName()))
				.findFirst()
				.map(BlueprintProperty::getTextValue)
				.orElseThrow(
						() -> new ConnectorException(String.format("No formatted ID found for artifact %s. "
								+ "Expected 'ID' property in artifact's properties.", artifact.getId())));
	}

	/**
	 * The empty string forces getFormattedId to take the 'ID' property.
	 */
	public void accept(SearchResultVisitor visitor, ValueWithLabel project, PartialArtifactBuilder builder,
			BlueprintArtifact artifact) {
		accept(visitor, project, builder, artifact, "");
	}

	protected RestClient getRestClient() {
		return blueprintRestClient.getRestClient();
	}

	/**
	 * The schema is looked up for this project and type, and the builder is declared with the
	 * revision, summary and formatted ID fields that accept later sets.
	 */
	public PartialArtifactBuilder getPartialArtifactBuilder(ValueWithLabel project, ValueWithLabel type) {
		ArtifactSchemaScope searchSchemaScope = service.getArtifactSchemaScope();
		searchSchemaScope.setAttribute(ArtifactFields.PROJECT, project);
		searchSchemaScope.setAttribute(ArtifactFields.TYPE, type);
		Schema searchScopeSchema = service.getArtifactSchema(searchSchemaScope);
		return partialArtifactBuilder(BlueprintFields.REVISION,
				searchScopeSchema.getFieldChecked(ArtifactFields.SUMMARY),
				searchScopeSchema.getFieldChecked(ArtifactFields.FORMATTED_ID));
	}

}
