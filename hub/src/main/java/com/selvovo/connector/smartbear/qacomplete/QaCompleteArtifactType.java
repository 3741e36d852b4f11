/*
 * Lists the four QAComplete item kinds the connector handles. Each kind carries a lowercase id
 * used as the type id, a display name, the server's entity code and a tab name. Lookups run either
 * from an entity code back to a constant, or from a type id to that type's entity code or tab
 * name.
 */
package com.selvovo.connector.smartbear.qacomplete;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.stream.Stream;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public enum QaCompleteArtifactType implements ValueWithLabels.ToValueWithLabel {
	AGILE_TASK("agiletasks", "Agile Task", "ProjectTasks", "AgileTasks"), //
	DEFECT("defects", "Defect", "Bugs", "Defects"), //
	REQUIREMENT("requirements", "Requirement", "FunctionalSpecs", "Requirements"), //
	TEST("tests", "Test", "Tests", "Tests"), //
	;
	private final String id;
	private final String name;
	private final String entityCode;
	private final String tabName;

	private QaCompleteArtifactType(String id, String name, String entityCode, String tabName) {
		this.id = id;
		this.name = name;
		this.entityCode = entityCode;
		this.tabName = tabName;
	}

	@Override
	public @NonNull ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, name);
	}

	/**
	 * Matching is case-insensitive, so "bugs" yields DEFECT; an unknown or null code returns null
	 * because equalsIgnoreCase(null) is false.
	 */
	public static @Nullable QaCompleteArtifactType valueOfEntityCode(@Nullable String entityCode) {
		return Stream.of(QaCompleteArtifactType.values())
				.filter(type -> type.entityCode.equalsIgnoreCase(entityCode))
				.findFirst().orElse(null);
	}

	public static String entityCodeForTypeId(String typeId) {
		return findEnumValue(typeId).entityCode;
	}

	public static String tabNameForTypeId(String typeId) {
		return findEnumValue(typeId).tabName;
	}

	/**
	 * Matching on id is case-sensitive and an unknown id throws ConnectorException, so
	 * entityCodeForTypeId("defects") gives "Bugs" while "Defects" fails.
	 */
	private static QaCompleteArtifactType findEnumValue(String typeId) {
		return Stream.of(QaCompleteArtifactType.values())
				.filter(type -> type.id.equals(typeId))
				.findFirst()
				.orElseThrow(() -> new ConnectorException("Unexpected type " + typeId));
	}

	/**
	 * Null-safe, since equals is called on the constant's id; any other type id, including null,
	 * returns false.
	 */
	public static boolean isAgileTask(String typeId) {
		return AGILE_TASK.id.equals(typeId);
	}
}
