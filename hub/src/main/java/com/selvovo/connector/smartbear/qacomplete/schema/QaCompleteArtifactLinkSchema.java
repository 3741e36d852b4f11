/*
 * Defines the single read-only Long field that identifies an artifact link, mapped to the LINK_ID
 * template, which is itself tied to the standard artifact link id field.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class QaCompleteArtifactLinkSchema extends DefineArtifactLinkSchemaOperation {
	/**
	 * Read-only id field for artifact links.
	 */
	public static final Field<Long> LINK_ID = Fields.newLongField()
			.mapsTo(QaCompleteFieldTemplates.LINK_ID)
			.readOnly().create();

}
