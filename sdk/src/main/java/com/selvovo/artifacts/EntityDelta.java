package com.selvovo.artifacts;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;

import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The changes of an entity against its original: the fields whose values differ. An empty value and a missing value
 * are the same.
 */
public abstract class EntityDelta<T extends Entity> {

	private final T entity;
	private final @Nullable T original;
	private final Set<Field<?>> changedFields;

	/**
	 * @param allowNullOriginal
	 *            whether the original may be missing, as for a new entity; then every field with a value is changed
	 */
	protected EntityDelta(T entity, @Nullable T original, boolean allowNullOriginal) {
		this.entity = Preconditions.checkNotNull(entity, "Must provide an entity");
		Preconditions.checkArgument(allowNullOriginal || original != null, "Must provide an original");
		this.original = original;
		ImmutableSet.Builder<Field<?>> changed = ImmutableSet.builder();
		// Only the entity's own schema is walked. Fields that only the original's schema has are
		// never reported here; getSchemaDelta lists them.
		for (Field<?> field : entity.getSchema().getFields()) {
			// Both sides go through normalize, so an empty value against a missing one is not a
			// change. A field the original's schema lacks reads as missing.
			if (!Objects.equals(normalize(entity.attributes.get(field)), normalize(originalValue(field)))) {
				changed.add(field);
			}
		}
		// ImmutableSet keeps insertion order, which is what gives getChangedFields its schema
		// order.
		this.changedFields = changed.build();
	}

	/**
	 * A delta of an entity without original whose changed fields are known (such as the fields set on a builder).
	 */
	protected EntityDelta(T entity, Set<Field<?>> changedFields) {
		this.entity = Preconditions.checkNotNull(entity, "Must provide an entity");
		this.original = null;
		// Copied, so later changes to the given set, such as a builder's, do not reach this delta.
		this.changedFields = ImmutableSet.copyOf(changedFields);
	}

	protected T getEntity() {
		return entity;
	}

	protected @Nullable T getOriginalEntity() {
		return original;
	}

	/**
	 * The fields whose values differ from the original, in schema order.
	 */
	public Set<Field<?>> getChangedFields() {
		return changedFields;
	}

	/**
	 * The original value of a changed field, as {@link Entity#getAttribute} reads it (an empty list for a
	 * multi-valued field without values); null if the field did not change or had no value.
	 */
	@SuppressWarnings("unchecked")
	public <V> @Nullable V getChangedFieldOriginalValue(Field<V> field) {
		if (!changedFields.contains(field)) {
			return null;
		}
		Object value = originalValue(field);
		// A multi-valued field without an original value gives an empty list rather than null,
		// matching what getAttribute returns.
		return (V) (value == null && field.isMultiValue() ? ImmutableList.of() : value);
	}

	/**
	 * The fields added to and removed from the schema against the original's; for a new entity every field is new.
	 */
	public SchemaDelta getSchemaDelta() {
		// With no original, the comparison is against an empty schema, so every current field
		// comes out new.
		return SchemaDelta.create(original == null ? new Schema(ImmutableList.of()) : original.getSchema(),
				entity.getSchema());
	}

	public boolean isEmpty() {
		return changedFields.isEmpty();
	}

	/**
	 * The value of the field in the original, null if there is no original or it lacks the field.
	 */
	@Nullable
	Object originalValue(Field<?> field) {
		// A field the original's schema lacks is treated as having no value rather than being
		// looked up.
		if (original == null || !original.getSchema().hasField(field)) {
			return null;
		}
		return original.attributes.get(field);
	}

	private static @Nullable Object normalize(@Nullable Object value) {
		return Entity.isEmptyValue(value) ? null : value;
	}
}
