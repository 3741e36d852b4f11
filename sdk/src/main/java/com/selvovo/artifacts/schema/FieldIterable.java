package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Entity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A fluent view of some fields, narrowed step by step, for example
 * {@code FieldIterable.from(schema).type(ValueWithLabel.class).filter(FieldPredicates.readOnly()).fields()}.
 */
public final class FieldIterable<T> implements Iterable<Field<T>> {

	/**
	 * Always an immutable list, so fields() can hand it out directly.
	 */
	private final List<Field<T>> fields;

	private FieldIterable(List<Field<T>> fields) {
		this.fields = fields;
	}

	public static FieldIterable<?> from(Iterable<? extends Field<?>> fields) {
		Preconditions.checkNotNull(fields, "Must provide fields");
		// The element type is unchecked here. The wildcard result makes callers narrow it with
		// type(), componentType() or fieldTemplate().
		return new FieldIterable<Object>(cast(ImmutableList.copyOf(fields)));
	}

	public static FieldIterable<?> from(Schema schema) {
		return from(schema.getFields());
	}

	/**
	 * The fields of the entity's schema.
	 */
	public static FieldIterable<?> from(Entity entity) {
		return from(entity.getSchema());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <U> List<Field<U>> cast(List<? extends Field<?>> fields) {
		return (List) fields;
	}

	public FieldIterable<T> filter(Predicate<? super Field<T>> predicate) {
		// Filtering keeps the element type, so no cast is needed.
		return new FieldIterable<>(fields.stream().filter(predicate).collect(ImmutableList.toImmutableList()));
	}

	/**
	 * The fields of exactly the given type.
	 */
	public <U> FieldIterable<U> type(Class<U> type) {
		// Matches the exact class only: subclasses and multi-value fields are excluded. Use
		// componentType() for multi-value fields.
		return new FieldIterable<U>(
				cast(ImmutableList.copyOf(Iterables.filter(fields, f -> type.equals(f.getType())))));
	}

	/**
	 * The multi-value fields of the given component type.
	 */
	public <U> FieldIterable<List<U>> componentType(Class<U> componentType) {
		// Typed as List of U because a multi-value field's own type is List.
		return new FieldIterable<List<U>>(
				cast(ImmutableList.copyOf(Iterables.filter(fields, f -> componentType.equals(f.getComponentType())))));
	}

	/**
	 * The fields that map to the given template.
	 */
	public <U> FieldIterable<U> fieldTemplate(FieldTemplate<U> fieldTemplate) {
		return new FieldIterable<U>(
				cast(ImmutableList.copyOf(Iterables.filter(fields, f -> fieldTemplate.equals(f.getFieldTemplate())))));
	}

	/**
	 * The fields {@link Field#equivalent(Field) equivalent} to the given one.
	 */
	public <U> FieldIterable<U> equivalent(Field<U> field) {
		// Unchecked: equivalent fields share a template, and template equality does not fix the
		// value type.
		return new FieldIterable<U>(cast(ImmutableList.copyOf(Iterables.filter(fields, field::equivalent))));
	}

	public Stream<Field<T>> stream() {
		return fields.stream();
	}

	public List<Field<T>> fields() {
		return fields;
	}

	public List<Field<?>> toList() {
		// Copies only to widen the element type; the contents are unchanged.
		return ImmutableList.copyOf(fields);
	}

	public Set<Field<?>> toSet() {
		return ImmutableSet.copyOf(fields);
	}

	/**
	 * The only field, or {@code null} if there is none.
	 *
	 * @throws IllegalArgumentException
	 *             if there are several fields
	 */
	public @Nullable Field<T> toField() {
		// Empty gives null; more than one field makes Guava throw IllegalArgumentException.
		return Iterables.getOnlyElement(fields, null);
	}

	/**
	 * The only field, as a field of the type the caller expects (unchecked: filters such as by identity or label do
	 * not know the type).
	 *
	 * @throws IllegalArgumentException
	 *             if there is no field or several fields
	 */
	@SuppressWarnings("unchecked")
	public <U> Field<U> toFieldChecked() {
		// The exception for several fields comes from toField; this line adds the one for none.
		Field<T> field = toField();
		Preconditions.checkArgument(field != null, "No matching field");
		return (Field<U>) field;
	}

	public @Nullable Field<T> firstField() {
		// First in source order, for example the order of the schema's fields.
		return fields.isEmpty() ? null : fields.get(0);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if there is no field
	 */
	public Field<T> firstFieldChecked() {
		Preconditions.checkArgument(!fields.isEmpty(), "No matching field");
		return fields.get(0);
	}

	@Override
	public Iterator<Field<T>> iterator() {
		return fields.iterator();
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
