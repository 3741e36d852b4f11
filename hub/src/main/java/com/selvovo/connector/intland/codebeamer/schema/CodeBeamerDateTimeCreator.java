/*
 * Turns CodeBeamer schema properties typed string with the date-time format into date-time fields.
 * The hints set modifiedAt and submittedAt up as read-only templates for the artifact's modified
 * and created fields.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

class CodeBeamerDateTimeCreator extends CodeBeamerFieldCreator<Date> {

	public CodeBeamerDateTimeCreator() {
		super(CodeBeamerSchemaHints.<Date> newHints()
				.fieldTemplate("modifiedAt", ArtifactFields.MODIFIED).readOnly()
				.fieldTemplate("submittedAt", ArtifactFields.CREATED).readOnly()
				.build());
	}

	@Override
	protected boolean canCreateFieldBuilder(String fieldName, Map<?, ?> metadata) {
		// Both values must match exactly, and Objects.equals lets a missing type or format simply
		// fail. A string property without this format is left for other creators.
		return Objects.equals(metadata.get("type"), "string") && Objects.equals(metadata.get("format"), "date-time");
	}

	@Override
	protected FieldBuilder<Date, DateTimeFieldBuilder> createFieldBuilder(String fieldName, Map<?, ?> metadata,
			Map<String, Object> cbSchemaByFieledName) {
		// The metadata is not consulted here, so no range or other capability is set on the field.
		return Fields.newDateTimeField();
	}

}
