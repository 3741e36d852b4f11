/*
 * Supplies a fresh builder for the Project or the Type value-with-label field, each mapped to the
 * matching common artifact field; callers add constraints such as required and then call create.
 */
package com.selvovo.connector.ptc.integrity.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;

public class IntegrityLegacyFields {
	public static ValueWithLabelFieldBuilder project() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).identity("Project");
	}

	public static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).identity("Type");
	}

}
