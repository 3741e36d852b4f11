/*
 * Lists the role values a data type can carry and pairs each one with the command name used to
 * create work items of that role.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Maps the role property on PTC Data Types and to commands that create the associated work items, if any.
 * 
 */
public enum IntegrityRoleType {
	SEGMENT("segment", "createsegment"),
	NODE("node", "createcontent"),
	NONE("none", "createissue");

	private final String name;
	private final String createCommand;

	/**
	 * Matches the lower-case role name, not the constant name, and ignores case, so "Segment"
	 * yields SEGMENT. Null or unknown input gives empty because equalsIgnoreCase returns false for
	 * both.
	 */
	public static Optional<IntegrityRoleType> fromString(@Nullable String name) {
		for (IntegrityRoleType roleType : values()) {
			if (roleType.name.equalsIgnoreCase(name)) {
				return Optional.of(roleType);
			}
		}
		return Optional.empty();
	}

	public static Optional<IntegrityRoleType> fromType(ValueWithLabel type) {
		// A type without a role property gives empty instead of defaulting to NONE.
		if (type.hasProperty("role")) {
			String roleType = type.getProperty("role");
			return fromString(roleType);
		}
		return Optional.empty();
	}

	private IntegrityRoleType(String name, String createCommand) {
		this.name = name;
		this.createCommand = createCommand;
	}

	public String getCreateCommand() {
		return createCommand;
	}
}
