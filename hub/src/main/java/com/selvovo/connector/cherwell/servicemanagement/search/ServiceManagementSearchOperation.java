/*
 * Holds the steps shared by both searches. It resolves the artifact schema for the search's type
 * and derives from it the field ids to request and the revision field id. It also builds the page
 * visitor that converts results. Subclasses only build the request and call the REST client.
 */
package com.selvovo.connector.cherwell.servicemanagement.search;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.inject.Inject;

/**
 * Responsible for common behaviors of executing searches for Service Management.
 */
abstract class ServiceManagementSearchOperation extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactService service;

	/**
	 * Always selects the modified and formatted-ID fields, and adds summary only when the schema
	 * has one. Example: a schema without summary gives a list of two ids.
	 */
	protected List<String> getFieldIdsToSelect(SearchDefinition searchDefinition) {
		Schema schema = getArtifactSchema(searchDefinition);

		List<String> selectFieldIds = new ArrayList<>();
		selectFieldIds.add(schema.getFieldChecked(ArtifactFields.MODIFIED).getIdentity());
		selectFieldIds.add(schema.getFieldChecked(ArtifactFields.FORMATTED_ID).getIdentity());
		if (schema.hasField(ArtifactFields.SUMMARY)) {
			selectFieldIds.add(schema.getFieldChecked(ArtifactFields.SUMMARY).getIdentity());
		}
		return selectFieldIds;
	}

	/**
	 * The visitor gets the type, a builder factory and the modified field id, so it can fill in
	 * type and revision for each item.
	 */
	protected ServiceManagementSearchPageVisitor createSearchVisitor(SearchDefinition searchDefinition,
			SearchResultVisitor visitor) {
		return new ServiceManagementSearchPageVisitor(visitor, getType(searchDefinition),
				builderSupplier(searchDefinition),
				conversions, getRevisionFieldId(searchDefinition));
	}

	/**
	 * The schema is resolved once here. The returned supplier makes a new builder for every result
	 * item.
	 */
	private Supplier<PartialArtifactBuilder> builderSupplier(SearchDefinition searchDefinition) {
		Schema schema = getArtifactSchema(searchDefinition);

		return () -> partialArtifactBuilder(schema.getFieldChecked(ArtifactFields.REVISION),
				getSummaryField(schema),
				schema.getFieldChecked(ArtifactFields.FORMATTED_ID));
	}

	/**
	 * When the type has no summary field, a detached field mapped to summary is used so the
	 * builder always gets one.
	 */
	private Field<String> getSummaryField(Schema schema) {
		if (schema.hasField(ArtifactFields.SUMMARY)) {
			return schema.getFieldChecked(ArtifactFields.SUMMARY);
		}
		return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).create();
	}

	/**
	 * Revision is read from the modified field, so a change to the modified value counts as a new
	 * revision.
	 */
	protected String getRevisionFieldId(SearchDefinition searchDefinition) {
		Schema schema = getArtifactSchema(searchDefinition);

		return schema.getFieldChecked(ArtifactFields.MODIFIED).getIdentity();
	}

	/**
	 * Resolves the schema again on every call by setting the type on a fresh scope; one search
	 * calls it several times.
	 */
	protected Schema getArtifactSchema(SearchDefinition searchDefinition) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(ArtifactFields.TYPE, getType(searchDefinition));
		return service.getArtifactSchema(scope);
	}

	/**
	 * Reads the required type attribute from the search definition.
	 */
	protected ValueWithLabel getType(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
	}

}
