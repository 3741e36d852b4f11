/*
 * Turns entity objects returned by the PPM Pro SOAP service into partial artifacts and hands them
 * to the search visitor. Subclasses fetch entities and call accept for each one. accept resolves
 * the type's summary field, builds a partial artifact on revision and title, then fills in type,
 * formatted ID, title and revision from the entity's element values. Static helpers resolve the
 * summary and modified fields by writing the type into the service's schema scope and reading that
 * type's schema.
 */
package com.selvovo.connector.planview.ppmpro.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactSchema;

import java.util.Date;

/**
 * Abstract search artifact operation which contains methods to perform searching ppm pro artifacts.
 */
public abstract class PpmProAbstractSearchArtifactOperation extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	protected ArtifactService service;

	/**
	 * The title field is resolved once and passed down, so the builder and the value conversion
	 * both use the same field.
	 */
	void accept(final PpmProEntityObject result, final SearchResultVisitor visitor, ValueWithLabel type) {
		Field<String> titleField = PpmProAbstractSearchArtifactOperation.getTitleField(service, type);
		PartialArtifactBuilder partialArtifactBuilder = partialArtifactBuilder(PpmProArtifactSchema.REVISION,
				titleField);
		partialArtifactBuilder = configurePartialArtifact(result, partialArtifactBuilder, type, titleField);
		visitor.accept(partialArtifactBuilder);
	}

	private PartialArtifactBuilder configurePartialArtifact(final PpmProEntityObject result,
			PartialArtifactBuilder partialArtifactBuilder, ValueWithLabel type, Field<String> titleField) {
		partialArtifactBuilder.setAttribute(ArtifactFields.TYPE, type);
		ToEntityValueConversion conversion = conversions.forEntity(partialArtifactBuilder);
		// The entity ID becomes the artifact's formatted ID.
		conversion.convert(result.getEntityId()).applyTo(ArtifactFields.FORMATTED_ID);
		conversion.convert(result.getElementValueById(titleField.getIdentity())).applyTo(titleField);
		// Revision is filled from the element whose identity is the type's modified field, the
		// same element that subclasses request and sort on.
		conversion.convert(result.getElementValueById(getLastUpdatedField(service, type).getIdentity())).applyTo(
				PpmProArtifactSchema.REVISION);
		return partialArtifactBuilder;
	}

	/**
	 * Sets the type on the scope before asking for the schema, so the field comes from that type's
	 * schema.
	 */
	static protected Field<String> getTitleField(ArtifactService service, ValueWithLabel type) {
		ArtifactSchemaScope schemaScope = service.getArtifactSchemaScope();
		schemaScope.setAttribute(ArtifactFields.TYPE, type);
		return service.getArtifactSchema(schemaScope).getFieldChecked(ArtifactFields.SUMMARY);
	}

	static protected Field<Date> getLastUpdatedField(ArtifactService service, ValueWithLabel type) {
		ArtifactSchemaScope schemaScope = service.getArtifactSchemaScope();
		schemaScope.setAttribute(ArtifactFields.TYPE, type);
		return service.getArtifactSchema(schemaScope).getFieldChecked(ArtifactFields.MODIFIED);
	}
}
