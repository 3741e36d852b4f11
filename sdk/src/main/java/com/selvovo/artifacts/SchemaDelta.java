package com.selvovo.artifacts;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;
import java.util.Objects;

/**
 * The fields added to, removed from and changed in a schema against an original schema. Fields are matched by
 * identity; a matched field is changed when its definition differs.
 */
public final class SchemaDelta {

	private final List<Field<?>> newValues;
	private final List<Field<?>> removedValues;
	private final List<Field<?>> changedValues;

	private SchemaDelta(Schema original, Schema current) {
		ImmutableList.Builder<Field<?>> added = ImmutableList.builder();
		ImmutableList.Builder<Field<?>> changed = ImmutableList.builder();
		for (Field<?> field : current.getFields()) {
			// Fields are matched by identity, so a field whose label or type changed is reported
			// as changed, not as removed and added.
			Field<?> originalField = original.getFieldByIdentity(field.getIdentity());
			if (originalField == null) {
				added.add(field);
			} else if (!sameDefinition(originalField, field)) {
				changed.add(field);
			}
		}
		ImmutableList.Builder<Field<?>> removed = ImmutableList.builder();
		for (Field<?> field : original.getFields()) {
			// A second pass over the original is needed because the first pass only walks the
			// current schema.
			if (current.getFieldByIdentity(field.getIdentity()) == null) {
				removed.add(field);
			}
		}
		// New and changed fields follow the current schema's order; removed fields follow the
		// original's.
		this.newValues = added.build();
		this.removedValues = removed.build();
		this.changedValues = changed.build();
	}

	/**
	 * Every part of a definition that counts is listed here; a part left out would make its
	 * changes go unreported. Description, component type and template may be null, hence
	 * Objects.equals.
	 */
	private static boolean sameDefinition(Field<?> a, Field<?> b) {
		return a.getLabel().equals(b.getLabel()) && Objects.equals(a.getDescription(), b.getDescription())
				&& a.getType().equals(b.getType()) && Objects.equals(a.getComponentType(), b.getComponentType())
				&& a.isRequired() == b.isRequired() && a.isReadOnly() == b.isReadOnly() && a.isSecret() == b.isSecret()
				&& Objects.equals(a.getFieldTemplate(), b.getFieldTemplate())
				&& a.getProperties().equals(b.getProperties());
	}

	public static SchemaDelta create(Schema original, Schema current) {
		return new SchemaDelta(original, current);
	}

	/**
	 * The fields of the current schema that the original lacks.
	 */
	public List<Field<?>> getNewValues() {
		return newValues;
	}

	/**
	 * The fields of the original that the current schema lacks.
	 */
	public List<Field<?>> getRemovedValues() {
		return removedValues;
	}

	/**
	 * The fields of the current schema whose definition differs from the original field of the same identity.
	 */
	public List<Field<?>> getChangedValues() {
		return changedValues;
	}

	public boolean isEmpty() {
		return newValues.isEmpty() && removedValues.isEmpty() && changedValues.isEmpty();
	}
}
