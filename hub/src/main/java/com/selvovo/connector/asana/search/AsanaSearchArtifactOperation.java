/*
 * Shared base for the artifact searches. It turns an Asana resource with a name and a modification
 * time into a partial artifact builder that a concrete search hands to its visitor.
 */
package com.selvovo.connector.asana.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.asana.model.AsanaNamedResourceWithModifiedAt;
import com.selvovo.connector.asana.model.AsanaResource;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

import javax.inject.Inject;

abstract class AsanaSearchArtifactOperation extends SearchArtifactOperation {

	private static final Field<String> FORMATTED_ID = AsanaTaskFields.formattedId().create();
	/**
	 * name() adds no required(), which is why this field is named optional.
	 */
	private static final Field<String> NAME_OPTIONAL = AsanaTaskFields.name().create();
	private static final Field<Revision> REVISION = Fields.newRevisionField().create();

	@Inject
	private Conversions conversions;

	PartialArtifactBuilder toBuilder(final AsanaNamedResourceWithModifiedAt resource) {
		// The builder is declared with the revision, name and formatted ID fields; the conversions
		// below then fill values by template.
		PartialArtifactBuilder builder = partialArtifactBuilder(REVISION, NAME_OPTIONAL, FORMATTED_ID);
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(resource.getGid()).applyTo(AsanaFieldTemplates.GID);
		// Converts the whole resource, typed as AsanaResource, so the formatted ID is derived from
		// the resource itself and not from a single property.
		conversion.convert(resource).as(AsanaResource.class).applyTo(ArtifactFields.FORMATTED_ID);
		conversion.convert(resource.getName()).applyTo(ArtifactFields.SUMMARY);
		conversion.convert(resource.getModifiedAt()).applyTo(ArtifactFields.REVISION);
		conversion.convert(resource.getResourceType()).applyTo(ArtifactFields.TYPE);
		return builder;
	}

}
