/*
 * Defines the full artifact schema: the superclass's base fields followed by the item type's
 * fields fetched from Innovator, plus an extra affected-item type field when the scope's type is
 * the affected-item type. The static fields map standard artifact fields onto Innovator
 * properties. The handle ID and the formatted ID are both read from the item's "id", and the
 * revision and modified date are both read from "modified_on".
 */
package com.selvovo.connector.aras.innovator.schema;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.aras.innovator.InnovatorTypes;
import com.selvovo.connector.aras.innovator.options.InnovatorListAffectedItemTypeOptionsOperation;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class InnovatorArtifactSchema extends DefineArtifactSchemaOperation {

	public static final Field<String> ID = InnovatorArtifactHandleSchema.CONFIG_ID;
	public static final Field<String> FORMATTED_ID = Fields.newStringField()
			.mapsTo(ArtifactFields.FORMATTED_ID)
			.property(InnovatorFieldProperties.FIELD_NAME, "id")
			.required()
			.readOnly()
			.create();
	public static final Field<URI> LOCATION = Fields.newUriField()
			.mapsTo(ArtifactFields.LOCATION)
			.required()
			.readOnly()
			.create();
	public static final Field<Revision> REVISION = Fields.newRevisionField()
			.mapsTo(ArtifactFields.REVISION)
			.label("Artifact Revision (modified on)")
			.property(InnovatorFieldProperties.FIELD_NAME, "modified_on")
			.readOnly()
			.create();
	public static final Field<Date> MODIFIED = Fields.newDateTimeField()
			.mapsTo(ArtifactFields.MODIFIED)
			.property(InnovatorFieldProperties.FIELD_NAME, "modified_on")
			.readOnly()
			.create();

	@Inject
	private RestClient restClient;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Superclass fields come first, then the retrieved ones. Each call builds a new retriever,
		// so every schema request repeats the Innovator REST lookups.
		ArrayList<Field<?>> fields = Lists.newArrayList(Iterables.concat(super.defineSchema(scope),
				new InnovatorSchemaRetriever(restClient).getFields(scope)));
		// getAttributeChecked reads the scope's type. Any type other than the affected-item type
		// leaves the list unchanged.
		if (InnovatorTypes.AFFECTED_ITEM.getType().equals(scope.getAttributeChecked(ArtifactFields.TYPE))) {
			fields.add(InnovatorListAffectedItemTypeOptionsOperation.AFFECTED_ITEM_TYPE_FIELD);
		}
		return fields;
	}

}
