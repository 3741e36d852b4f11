/*
 * Describes one field of an entity type: its name, type, label, write rules, nullability, maximum
 * length and referenced entity types, as filled in by deserialization.
 */
package com.selvovo.connector.clarizen.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenField {

	@Nullable
	private String name;

	@Nullable
	private String type;

	@Nullable
	private String presentationType;

	@Nullable
	private String label;

	/**
	 * Primitive flags read as false when their key is missing from the JSON, unlike the nullable
	 * fields above.
	 */
	private boolean createOnly;
	private boolean updateable;
	private boolean internal;
	private boolean nullable;
	/**
	 * Stays null when no length is given, and the getter passes that null on, so callers must
	 * check it.
	 */
	@Nullable
	private Integer maxLength;

	@Nullable
	private List<String> referencedEntities;

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getPresentationType() {
		return presentationType;
	}

	public String getLabel() {
		return label;
	}

	public boolean isOnlyWriteableOnCreation() {
		return createOnly;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	public boolean isInternal() {
		return internal;
	}

	public boolean isNullable() {
		return nullable;
	}

	public List<String> getReferencedEntities() {
		// Returns an immutable copy, or an empty list when the key was absent.
		return referencedEntities == null ? ImmutableList.<String> of() : ImmutableList.copyOf(referencedEntities);
	}

	public Integer getMaxLength() {
		return maxLength;
	}

}
