/*
 * Field templates that pair a server-side attribute name with a display label; the field builders
 * use them to map schema fields.
 */
package com.selvovo.connector.ptc.windchill.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Revision;

/**
 * Shared templates for converting between field names and values
 */

public class WindchillFieldTemplates {

	public static final FieldTemplate<String> UFID = FieldTemplate.newFieldTemplate("ufid", "UFID");

	public static final FieldTemplate<String> LOCAL_ID = FieldTemplate.newFieldTemplate("localId", "Local ID");

	/**
	 * Revision is also bound to the standard revision field, so it lines up with the platform's
	 * generic revision handling.
	 */
	public static final FieldTemplate<Revision> REVISION = FieldTemplate.newFieldTemplate(StandardFields.REVISION,
			"$revision", "Artifact Revision");

	public static final FieldTemplate<Long> UPDATE_COUNT = FieldTemplate.newFieldTemplate("thePersistInfo.updateCount",
			"Update Count");

	/**
	 * Reuses the standard parent artifact identity and label rather than defining
	 * connector-specific ones.
	 */
	public static final FieldTemplate<ContainerLink> PARENT_FOLDER = FieldTemplate.newFieldTemplate(StandardFields.PARENT_ARTIFACT,
			StandardFields.PARENT_ARTIFACT.getIdentity(), StandardFields.PARENT_ARTIFACT.getLabel());
}
