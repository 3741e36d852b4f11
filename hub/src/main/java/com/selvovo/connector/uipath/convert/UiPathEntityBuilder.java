/*
 * Turns an artifact delta into a map from field identity to a string-based model value for an
 * entity payload. build converts every changed field except those of the LABELS template.
 * convertSummaryIfUnchanged then adds name and description when they are unchanged but present in
 * the artifact's schema. Both steps go through convertToModelValue, which picks list or single
 * conversion from the field's component type.
 */
package com.selvovo.connector.uipath.convert;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.uipath.schema.UiPathArtifactSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

import java.util.HashMap;
import java.util.Map;

public class UiPathEntityBuilder {

	/**
	 * Supplies the changed fields and, through toArtifact, the schema that is checked for name and
	 * description.
	 */
	private final ArtifactDelta delta;
	private final ToModelValueConversion conversion;

	public UiPathEntityBuilder(ArtifactDelta delta,
			ToModelValueConversion conversion) {
		super();
		this.delta = delta;
		this.conversion = conversion;
	}

	public Map<String, Object> build() {
		final Map<String, Object> fieldMap = new HashMap<>();
		FieldIterable
				.from(delta.getChangedFields())
				.filter(FieldPredicates.not(FieldPredicates.fieldTemplate(UiPathFieldTemplates.LABELS)))
				.stream()
				.forEach(field -> convertToModelValue(field, fieldMap));

		// Must run after the changed-field pass. Example: a delta changing only status yields
		// status, name and description keys.
		convertSummaryIfUnchanged(fieldMap);

		return fieldMap;
	}

	private void convertSummaryIfUnchanged(Map<String, Object> fieldMap) {
		Schema schema = delta.toArtifact().getSchema();
		if (!delta.getChangedFields().contains(UiPathArtifactSchema.NAME)
				&& schema.hasField(UiPathArtifactSchema.NAME)) {
			convertToModelValue(UiPathArtifactSchema.NAME, fieldMap);
		}
		if (!delta.getChangedFields().contains(UiPathArtifactSchema.DESCRIPTION)
				&& schema.hasField(UiPathArtifactSchema.DESCRIPTION)) {
			convertToModelValue(UiPathArtifactSchema.DESCRIPTION, fieldMap);
		}
	}

	private void convertToModelValue(Field<?> field,
			Map<String, Object> jsonValueMap) {
		// Fields whose component type is ArtifactLink convert to a list of strings, and all other
		// fields convert to one string.
		if (ArtifactLink.class.equals(field.getComponentType())) {
			jsonValueMap.put(field.getIdentity(), conversion
					.convertValueOf(field).toListOf(String.class));
		} else {
			jsonValueMap.put(field.getIdentity(),
					conversion.convertValueOf(field).to(String.class));
		}
	}
}
