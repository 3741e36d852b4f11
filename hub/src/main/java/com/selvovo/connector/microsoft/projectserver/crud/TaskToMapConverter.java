/*
 * Converts an artifact delta into the key/value map sent as a Project Server draft task. Map keys
 * are API field names, taken from an explicit property when present and with "Id" appended for
 * link fields. Duration and link values are converted to strings. Standard fields are the changed
 * fields other than assignees, worklogs, project, predecessors and flagged custom fields; those
 * are handled elsewhere.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.connector.microsoft.projectserver.model.rest.Metadata;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerArtifactSchema;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldPropertyKeys;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TaskToMapConverter {

	private static final String ID = "Id";
	private static final String METADATA = "__metadata";

	public static Map<String, Object> buildNewTask(ToModelValueConversion conversion, ArtifactDelta delta) {
		Map<String, Object> task = new HashMap<>();
		buildStandardFields(conversion, delta, task);

		// New tasks get default metadata plus an empty Notes value, instead of the PS.DraftTask
		// type used for updates.
		task.put(METADATA, new Metadata());
		task.put("Notes", "");
		return task;
	}

	public static Map<String, Object> buildTask(ToModelValueConversion conversion, ArtifactDelta delta) {
		// The core map is built first, so a changed standard field written afterwards replaces a
		// core entry under the same key.
		Map<String, Object> task = buildCoreTask(delta, conversion);
		buildStandardFields(conversion, delta, task);
		return task;
	}

	public static void buildStandardFields(ToModelValueConversion conversion, ArtifactDelta delta,
			Map<String, Object> task) {
		// The raw cast adapts the changed-field list to List<Field<?>>.
		for (Field<?> field : (List<Field<?>>) (List) delta.getChangedFields().stream()
				.filter(TaskToMapConverter::isStandardField).collect(Collectors.toList())) {
			setTaskValue(conversion, field, task);
		}
	}

	private static Map<String, Object> buildCoreTask(ArtifactDelta delta, ToModelValueConversion conversion) {
		return buildCoreTask(delta, conversion, false);
	}

	static Map<String, Object> buildCoreTask(ArtifactDelta delta, ToModelValueConversion conversion,
			boolean forceUpdate) {
		Map<String, Object> task = new HashMap<>();
		// Id is always present, because update URLs read it back from the map.
		setTaskValue(delta, conversion, ProjectServerFieldTemplates.ID, task);
		if (hasChanged(delta, ArtifactFields.SUMMARY)) {
			setTaskValue(delta, conversion, ArtifactFields.SUMMARY, task);
		}
		if (forceUpdate) {
			// MANUAL comes from the schema constant and is written whether or not it changed.
			setTaskValue(conversion, ProjectServerArtifactSchema.MANUAL, task);
		}
		Metadata metadata = new Metadata();
		metadata.setType("PS.DraftTask");
		task.put(METADATA, metadata);
		return task;
	}

	private static void setTaskValue(ToModelValueConversion conversion, Field<?> field, Map<String, Object> task) {
		task.put(getIdentity(field), conversion.convertValueOf(field).to(getModelType(field)));
	}

	private static void setTaskValue(ArtifactDelta delta, ToModelValueConversion conversion,
			FieldTemplate<?> template, Map<String, Object> task) {
		// The field is looked up in the artifact's schema, so the template must be present there.
		Field<?> field = delta.toArtifact().getSchema().getFieldChecked(template);
		setTaskValue(conversion, field, task);
	}

	private static boolean hasChanged(ArtifactDelta delta, FieldTemplate<?> template) {
		return FieldIterable.from(delta.getChangedFields()).filter(FieldPredicates.fieldTemplate(template)).iterator()
				.hasNext();
	}

	/**
	 * Duration and ArtifactLink values are requested as String; every other type converts to its
	 * own field type.
	 */
	private static Class<?> getModelType(Field<?> field) {
		if (field.getType().equals(Duration.class)) {
			return String.class;
		} else if (field.getType().equals(ArtifactLink.class)) {
			return String.class;
		} else {
			return field.getType();
		}
	}

	private static String getIdentity(Field<?> field) {
		String identity = field.getIdentity();
		// The link check comes first, so a link field named "Parent" becomes "ParentId" even if it
		// also has API_FIELD_IDENTITY.
		if (field.getType().equals(ArtifactLink.class)) {
			identity = identity + "Id";
		} else if (field.hasProperty(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY)) {
			return field.getPropertyChecked(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY);
		}
		return identity;
	}

	private static boolean isStandardField(Field<?> field) {
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		// A custom field is excluded only when its flag is true, and a flag present with a null
		// value fails at checkNotNull.
		return !(ArtifactFields.ASSIGNEES.equals(fieldTemplate) || ArtifactFields.WORKLOGS.equals(field
				.getFieldTemplate())
				|| ArtifactFields.PROJECT.equals(fieldTemplate)
				|| ProjectServerFieldTemplates.PREDECESSORS.equals(fieldTemplate) || (field
				.hasProperty(ProjectServerCustomFields.CUSTOM_FIELD) && Preconditions.checkNotNull(field
				.getProperty(ProjectServerCustomFields.CUSTOM_FIELD))));
	}

	/**
	 * Only static helpers, so no instances.
	 */
	private TaskToMapConverter() {
	}
}
