/*
 * Fills the task map for the update PUT from the delta. Each changed field that is not a custom
 * field and belongs in the task update payload is converted and stored under its identity. If
 * START_AT changed, the due date is then added from the artifact.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.asana.schema.AsanaCustomFieldsRetriever;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

class AsanaUpdateTaskPopulator {
	protected final ArtifactDelta delta;
	protected final ToModelValueConversion conversion;

	AsanaUpdateTaskPopulator(ArtifactDelta delta, ToModelValueConversion conversion) {
		this.delta = delta;
		this.conversion = conversion;
	}

	void populate(Map<String, Object> task) {
		delta.getChangedFields().stream()
				.filter(not(AsanaCustomFieldsRetriever::isCustomField))
				.filter(AsanaTaskFields::isPartOfTaskUpdatePayload).forEach(convertAndPopulate(task));
		// This runs last, after the changed fields are stored, so the due value always reflects
		// the artifact's current DUE.
		includeDueDateIfStartAtIsChanged(task);
	}

	protected Predicate<Field<?>> not(Predicate<Field<?>> predicate) {
		return predicate.negate();
	}

	protected Consumer<Field<?>> convertAndPopulate(Map<String, Object> task) {
		return field -> task.put(field.getIdentity(), conversion.convertValueOf(field).to(determineModelType(field)));
	}

	private Class<?> determineModelType(Field<?> field) {
		// Boolean fields are sent as Boolean; all other types, such as dates and numbers, are sent
		// as String.
		return field.getType() == Boolean.class ? Boolean.class : String.class;
	}

	private void includeDueDateIfStartAtIsChanged(Map<String, Object> task) {
		// When the start changes, DUE is sent even if it did not change itself, taken from the
		// artifact through its template.
		if (delta.getChangedFields().contains(AsanaTaskFields.START_AT)) {
			Field<Date> duefield =
					FieldIterable.from(delta.toArtifact())
							.fieldTemplate(ArtifactFields.DUE)
							.toFieldChecked();
			task.put(duefield.getIdentity(), conversion.convertValueOf(duefield).to(determineModelType(duefield)));
		}
	}

}
