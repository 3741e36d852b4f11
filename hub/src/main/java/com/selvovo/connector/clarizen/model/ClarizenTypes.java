/*
 * Lists the four work item types and converts them to and from ValueWithLabel. String lookup
 * ignores case, and the isX helpers compare an entity's TYPE attribute with the value each
 * constant produces.
 */
package com.selvovo.connector.clarizen.model;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public enum ClarizenTypes implements ValueWithLabels.ToValueWithLabel {
	PROGRAM("Program"), PROJECT("Project"), TASK("Task"), MILESTONE("Milestone");

	private final String id;

	private ClarizenTypes(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// Program and Project are tagged as container types, while Task and Milestone get a plain
		// value whose label is its id.
		if (equals(PROGRAM) || equals(PROJECT)) {
			return ValueWithLabel.builder().id(getId()).label(getId()).tag(StandardOptionTags.CONTAINER_TYPE).create();
		} else {
			return ValueWithLabel.create(getId());
		}
	}

	public static ValueWithLabel fromStringChecked(String value) {
		ValueWithLabel valueWithLabel = fromString(value);
		if (valueWithLabel != null) {
			return valueWithLabel;
		}
		// Reached for any unknown text, and also for null, because equalsIgnoreCase(null) is
		// false.
		throw new ConnectorException(MessageFormat.format("Could not find matching type from value {0}", value));
	}

	@Nullable
	public static ValueWithLabel fromString(String value) {
		// Lookup ignores case: "task" and "TASK" both match TASK and return the same value as
		// TASK.toValueWithLabel().
		for (ClarizenTypes type : values()) {
			if (type.getId().equalsIgnoreCase(value)) {
				return type.toValueWithLabel();
			}
		}
		return null;
	}

	public static boolean isProject(Entity entity) {
		// getAttributeChecked is used, so the entity must carry a TYPE attribute for this check to
		// return.
		return isProject(entity.getAttributeChecked(ArtifactFields.TYPE));
	}

	public static boolean isTask(Entity entity) {
		return isTask(entity.getAttributeChecked(ArtifactFields.TYPE));
	}

	public static boolean isMilestone(Entity entity) {
		return isMilestone(entity.getAttributeChecked(ArtifactFields.TYPE));
	}

	public static boolean isProgram(Entity entity) {
		// Compared with the full Program value, including its container tag, the same way as the
		// overload below.
		return PROGRAM.toValueWithLabel().equals(entity.getAttributeChecked(ArtifactFields.TYPE));
	}

	public static boolean isProgram(ValueWithLabel type) {
		return PROGRAM.toValueWithLabel().equals(type);
	}

	public static boolean isProject(ValueWithLabel type) {
		return PROJECT.toValueWithLabel().equals(type);
	}

	public static boolean isTask(ValueWithLabel type) {
		return TASK.toValueWithLabel().equals(type);
	}

	public static boolean isMilestone(ValueWithLabel type) {
		return MILESTONE.toValueWithLabel().equals(type);
	}

}
