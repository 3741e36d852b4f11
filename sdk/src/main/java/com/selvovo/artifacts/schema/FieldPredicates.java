package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.RichText;

import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Common {@link FieldPredicate field predicates}.
 */
public final class FieldPredicates {

	/**
	 * Multi-value fields are excluded separately, since their type is List and not one of these.
	 */
	private static final Set<Class<?>> SIMPLE_TYPES = ImmutableSet.of(String.class, Boolean.class, Long.class,
			Double.class, Date.class, URI.class, RichText.class, Duration.class);

	private FieldPredicates() {
	}

	/**
	 * The description is used only by toString, so combined predicates print readably, for example
	 * "(required and not read-only)".
	 */
	private static FieldPredicate predicate(String description, Predicate<Field<?>> condition) {
		return new FieldPredicate() {

			@Override
			public boolean accept(Field<?> field) {
				return condition.test(field);
			}

			@Override
			public String toString() {
				return description;
			}
		};
	}

	public static FieldPredicate not(Predicate<? super Field<?>> predicate) {
		Preconditions.checkNotNull(predicate, "Must provide a predicate");
		// The predicate is described through its own toString, for example "not required".
		return predicate("not " + predicate, field -> !predicate.test(field));
	}

	/**
	 * Accepts the fields that all given predicates accept.
	 */
	@SafeVarargs
	public static FieldPredicate and(Predicate<? super Field<?>>... predicates) {
		// The array is copied when the predicate is created, and Guava rejects null elements. With
		// no predicates this accepts every field.
		List<Predicate<? super Field<?>>> all = ImmutableList.copyOf(predicates);
		return predicate(describe(all, " and "), field -> all.stream().allMatch(p -> p.test(field)));
	}

	/**
	 * Accepts the fields that any given predicate accepts.
	 */
	@SafeVarargs
	public static FieldPredicate or(Predicate<? super Field<?>>... predicates) {
		// With no predicates this accepts no field.
		List<Predicate<? super Field<?>>> any = ImmutableList.copyOf(predicates);
		return predicate(describe(any, " or "), field -> any.stream().anyMatch(p -> p.test(field)));
	}

	private static String describe(List<?> predicates, String separator) {
		// For example, "required" and "with options" joined with " or " give "(required or with
		// options)".
		return predicates.stream().map(Object::toString).collect(Collectors.joining(separator, "(", ")"));
	}

	public static FieldPredicate identity(String identity) {
		Preconditions.checkNotNull(identity, "Must provide an identity");
		return predicate("identity " + identity, field -> field.getIdentity().equals(identity));
	}

	public static FieldPredicate label(String label) {
		Preconditions.checkNotNull(label, "Must provide a label");
		return predicate("label " + label, field -> field.getLabel().equals(label));
	}

	/**
	 * Accepts the fields equal to the given one.
	 */
	public static FieldPredicate isEqual(Field<?> other) {
		Preconditions.checkNotNull(other, "Must provide a field");
		// Field equality is by identity, so any field with that identity matches.
		return predicate("equal to " + other.logIdentity(), other::equals);
	}

	/**
	 * Accepts the fields of the given type, and the multi-value fields of that component type.
	 */
	public static FieldPredicate ofType(Class<?> type) {
		Preconditions.checkNotNull(type, "Must provide a type");
		// For example, ofType(String.class) accepts both a String field and a multi-value field of
		// String.
		return predicate("of type " + type.getSimpleName(),
				field -> type.equals(field.getType()) || type.equals(field.getComponentType()));
	}

	/**
	 * Accepts the single-value fields of plain types such as strings, numbers, dates and rich text.
	 */
	public static FieldPredicate simpleTypes() {
		return predicate("of simple type", field -> !field.isMultiValue() && SIMPLE_TYPES.contains(field.getType()));
	}

	public static FieldPredicate isMultiValue() {
		return predicate("multi-value", Field::isMultiValue);
	}

	public static FieldPredicate fieldTemplate(FieldTemplate<?> fieldTemplate) {
		Preconditions.checkNotNull(fieldTemplate, "Must provide a field template");
		// Template equality ignores the value type, so fields of different types mapped to equal
		// templates both match.
		return predicate("mapped to " + fieldTemplate, field -> fieldTemplate.equals(field.getFieldTemplate()));
	}

	/**
	 * Accepts the fields that map to a template of the given standard field.
	 */
	public static FieldPredicate standardField(StandardField<?> standardField) {
		Preconditions.checkNotNull(standardField, "Must provide a standard field");
		return predicate("standard field " + standardField, field -> {
			FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
			// Fields without a template, or with a template lacking a standard field, never match.
			return fieldTemplate != null && standardField.equals(fieldTemplate.getStandardField());
		});
	}

	public static FieldPredicate required() {
		return predicate("required", Field::isRequired);
	}

	public static FieldPredicate readOnly() {
		return predicate("read-only", Field::isReadOnly);
	}

	public static FieldPredicate writeable() {
		return predicate("writeable", field -> !field.isReadOnly());
	}

	public static FieldPredicate hasOptions() {
		return predicate("with options", Field::hasOptions);
	}

	public static FieldPredicate volatility(Volatility volatility) {
		Preconditions.checkNotNull(volatility, "Must provide a volatility");
		return predicate("volatility " + volatility, field -> field.getVolatility() == volatility);
	}

	public static FieldPredicate withConstraint(FieldConstraint<?> constraint) {
		Preconditions.checkNotNull(constraint, "Must provide a constraint");
		return predicate("with constraint " + constraint, field -> field.getConstraints().hasConstraint(constraint));
	}

	public static FieldPredicate withSemantics(FieldSemantics semantics) {
		Preconditions.checkNotNull(semantics, "Must provide semantics");
		return predicate("with semantics " + semantics, field -> field.getSemantics().contains(semantics));
	}

	/**
	 * Accepts the fields that have the given property with the given value.
	 */
	public static <V> FieldPredicate withPropertyValue(FieldPropertyKey<V> key, V value) {
		Preconditions.checkNotNull(key, "Must provide a key");
		// Compared with Objects.equals, so a null value accepts the fields that lack the property.
		return predicate(key + " is " + value, field -> Objects.equals(field.getProperty(key), value));
	}

	/**
	 * Accepts the fields that directly depend on one of the given fields.
	 */
	public static FieldPredicate dependsOnOneOf(Collection<? extends Field<?>> fields) {
		// Only the direct dependency is checked; indirect ones are in Field.dependencies().
		// Membership is by field identity.
		Set<Field<?>> dependencies = ImmutableSet.copyOf(fields);
		return predicate("depends on one of " + dependencies, field -> {
			Field<?> dependsOn = field.dependsOn();
			return dependsOn != null && dependencies.contains(dependsOn);
		});
	}

	/**
	 * Accepts the fields among the given ones.
	 */
	public static FieldPredicate intersecting(Collection<? extends Field<?>> fields) {
		Set<Field<?>> set = ImmutableSet.copyOf(fields);
		// Membership is by field identity, not by object.
		return predicate("one of " + set, set::contains);
	}

	/**
	 * Accepts the fields that have no value in the given entity, including those not in its schema.
	 */
	public static FieldPredicate emptyAttributes(Entity entity) {
		Preconditions.checkNotNull(entity, "Must provide an entity");
		// The schema check comes first, so fields outside the schema count as empty without the
		// entity being asked about them.
		return predicate("empty", field -> !entity.getSchema().hasField(field) || entity.isAttributeEmpty(field));
	}
}
