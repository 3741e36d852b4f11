/*
 * Defines the web-link schema for HP PPM artifacts. Three fixed fields map to the link's location,
 * label and creation date, and defineSchema chooses which of them apply from the artifact type
 * held in the scope.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class HpPpmWebLinkSchema extends DefineArtifactWebLinkSchemaOperation {
	/**
	 * NAME sets no identity, while DESCRIPTION uses the identity $description.
	 */
	public static final Field<URI> NAME = Fields.newUriField().mapsTo(WebLinkFields.LOCATION).label("Name").required()
			.readOnly().create();
	public static final Field<String> DESCRIPTION = Fields.newStringField().mapsTo(WebLinkFields.LABEL)
			.identity("$description").label("Description").required().readOnly().create();
	public static final Field<Date> CREATION_DATE = Fields.newDateField().mapsTo(WebLinkFields.CREATED).required()
			.readOnly().create();

	/**
	 * Tasks get only name and description, and every other type also gets the creation date. The
	 * type is read with getAttributeChecked and compared to TASK_TYPE with equals.
	 */
	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope, Field<List<WebLink>> webLinksField) {
		ValueWithLabel type = scope.getAttributeChecked(HpPpmFields.TYPE);
		if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
			return ImmutableList.of(NAME, DESCRIPTION);
		}
		return ImmutableList.of(NAME, DESCRIPTION, CREATION_DATE);
	}
}
