package com.selvovo.artifacts.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A field of a {@link Schema}: its identity, label, value type, constraints and connector-specific properties. Fields
 * are created with the field builders of {@code com.selvovo.artifacts.spi.schema.Fields}, are equal by identity and
 * ordered by identity.
 */
public final class Field<T> implements Comparable<Field<?>> {

	/**
	 * The only input to equals, hashCode and compareTo, so two fields with the same identity are
	 * equal even if their types or labels differ.
	 */
	private final String identity;

	private final String label;

	private final @Nullable String description;

	private final Class<T> type;

	private final @Nullable Class<?> componentType;

	private final @Nullable FieldTemplate<T> fieldTemplate;

	private final FieldConstraints constraints;

	private final ImmutableMap<FieldPropertyKey<?>, Object> properties;

	private final boolean required;

	private final boolean requiredIfNonEmpty;

	private final boolean readOnly;

	private final boolean secret;

	private final Volatility volatility;

	private final @Nullable Field<?> dependsOn;

	private final ImmutableSet<FieldSemantics> semantics;

	private final boolean hasOptions;

	/**
	 * Use the field builders rather than this constructor.
	 *
	 * @param componentType
	 *            the type of the values of a multi-value field, {@code null} for a single-value field
	 */
	public Field(String identity, String label, @Nullable String description, Class<T> type,
			@Nullable Class<?> componentType, @Nullable FieldTemplate<T> fieldTemplate, FieldConstraints constraints,
			Map<FieldPropertyKey<?>, Object> properties, boolean required, boolean requiredIfNonEmpty,
			boolean readOnly, boolean secret, Volatility volatility, @Nullable Field<?> dependsOn,
			Set<FieldSemantics> semantics, boolean hasOptions) {
		this.identity = Preconditions.checkNotNull(identity, "Must provide an identity");
		// An empty identity is refused because identity is all that tells fields apart.
		Preconditions.checkArgument(!identity.isEmpty(), "Must provide an identity");
		this.label = Preconditions.checkNotNull(label, "Must provide a label for field %s", identity);
		this.description = description;
		this.type = Preconditions.checkNotNull(type, "Must provide a type");
		this.componentType = componentType;
		// A component type is allowed only when the type is exactly List; isMultiValue relies on
		// this.
		Preconditions.checkArgument(componentType == null || List.class.equals(type),
				"Field %s has a component type but is not a list", identity);
		this.fieldTemplate = fieldTemplate;
		this.constraints = Preconditions.checkNotNull(constraints, "Must provide constraints");
		// Guava's copy rejects null keys and values, so getProperty returns null only for an
		// absent key.
		this.properties = ImmutableMap.copyOf(properties);
		// The two flags exclude each other; requiredIfNonEmpty only keeps a set value from being
		// removed.
		Preconditions.checkArgument(!(required && requiredIfNonEmpty),
				"Field %s cannot be both required and required if non-empty", identity);
		this.required = required;
		this.requiredIfNonEmpty = requiredIfNonEmpty;
		this.readOnly = readOnly;
		this.secret = secret;
		this.volatility = Preconditions.checkNotNull(volatility, "Must provide a volatility");
		// A dependency must already exist when this field is built, so every dependsOn chain is
		// finite and dependencies() terminates.
		Preconditions.checkArgument(dependsOn == null || !identity.equals(dependsOn.identity),
				"Field %s cannot depend on itself", identity);
		this.dependsOn = dependsOn;
		this.semantics = ImmutableSet.copyOf(semantics);
		this.hasOptions = hasOptions;
	}

	public String getIdentity() {
		return identity;
	}

	public String getLabel() {
		return label;
	}

	public @Nullable String getDescription() {
		return description;
	}

	/**
	 * The type of the value; {@code List} for a multi-value field.
	 */
	public Class<T> getType() {
		return type;
	}

	/**
	 * The type of the values of a multi-value field, {@code null} for a single-value field.
	 */
	public @Nullable Class<?> getComponentType() {
		return componentType;
	}

	public boolean isMultiValue() {
		return componentType != null;
	}

	/**
	 * The template this field maps to, if any.
	 */
	public @Nullable FieldTemplate<T> getFieldTemplate() {
		return fieldTemplate;
	}

	public FieldConstraints getConstraints() {
		return constraints;
	}

	public boolean hasProperty(FieldPropertyKey<?> key) {
		return properties.containsKey(key);
	}

	/**
	 * Whether the field has a property of the given name, whatever its type.
	 */
	public boolean hasProperty(String name) {
		// Matches on the name alone, so keys of different types with the same name both count.
		return properties.keySet().stream().anyMatch(key -> key.getName().equals(name));
	}

	@SuppressWarnings("unchecked")
	public <V> @Nullable V getProperty(FieldPropertyKey<V> key) {
		// Unchecked: relies on each stored value having its key's type, which the constructor does
		// not check.
		return (V) properties.get(key);
	}

	/**
	 * @throws IllegalStateException
	 *             if the field has no such property
	 */
	public <V> V getPropertyChecked(FieldPropertyKey<V> key) {
		V value = getProperty(key);
		// Null can only mean the key is absent, since the map holds no null values.
		if (value == null) {
			throw new IllegalStateException(
					MessageFormat.format("Field {0} has no property {1}", logIdentity(), key.getName()));
		}
		return value;
	}

	public Map<FieldPropertyKey<?>, Object> getProperties() {
		return properties;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * Whether a value, once set, may not be removed.
	 */
	public boolean isRequiredIfNonEmpty() {
		return requiredIfNonEmpty;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isSecret() {
		return secret;
	}

	public Volatility getVolatility() {
		return volatility;
	}

	/**
	 * The field whose value decides the options of this field, if any. The result is raw so that callers may take it
	 * as a field of the value type they know it has.
	 */
	@SuppressWarnings("rawtypes")
	public @Nullable Field dependsOn() {
		return dependsOn;
	}

	/**
	 * The fields this field depends on, directly or not, outermost first.
	 */
	public List<Field<?>> dependencies() {
		List<Field<?>> dependencies = new ArrayList<>();
		// Walks outward from the direct dependency and then reverses. For example, if C depends on
		// B and B on A, C gives [A, B].
		for (Field<?> field = dependsOn; field != null; field = field.dependsOn) {
			dependencies.add(field);
		}
		Collections.reverse(dependencies);
		return ImmutableList.copyOf(dependencies);
	}

	public Set<FieldSemantics> getSemantics() {
		return semantics;
	}

	public boolean hasSemantics(FieldSemantics fieldSemantics) {
		return semantics.contains(fieldSemantics);
	}

	/**
	 * Whether the values of this field are chosen from options.
	 */
	public boolean hasOptions() {
		return hasOptions;
	}

	/**
	 * Whether the given field stands for the same thing as this one: it is equal, or both map to the same field
	 * template.
	 */
	public boolean equivalent(Field<?> other) {
		// Without a template only equal fields match. Template equality ignores the value type, so
		// fields of different types can be equivalent.
		return equals(other) || (fieldTemplate != null && fieldTemplate.equals(other.fieldTemplate));
	}

	/**
	 * Adds an error to the given status if the value of this field in the given entity is missing while required, or
	 * breaks one of the constraints that check values ({@link ValueConstraint}).
	 */
	public void validate(ValidationStatus status, Entity entity) {
		// With an empty value only the required check applies and constraints are skipped.
		// requiredIfNonEmpty is not checked here.
		if (entity.isAttributeEmpty(this)) {
			if (required) {
				status.addError(MessageFormat.format("{0} is required.", label), new Field[] { this });
			}
			return;
		}
		Object value = entity.getAttribute(this);
		for (FieldConstraint<?> constraint : constraints.getConstraints()) {
			Object configuration = constraints.getConfiguration(constraint);
			// Only configurations that are ValueConstraint check values. The null test guards a
			// non-empty attribute that still reads as null.
			if (value != null && configuration instanceof ValueConstraint) {
				String error = ((ValueConstraint) configuration).check(value);
				if (error != null) {
					status.addError(MessageFormat.format("{0}: {1}", label, error), new Field[] { this });
				}
			}
		}
	}

	/**
	 * The label and identity, for messages.
	 */
	public String logIdentity() {
		// For label "Summary" and identity "summary" this gives "Summary (summary)"; when the two
		// are equal, only the identity is shown.
		return label.equals(identity) ? identity : MessageFormat.format("{0} ({1})", label, identity);
	}

	@Override
	public int compareTo(Field<?> other) {
		// Ordering by identity matches equals, so sorted sets keep one field per identity.
		return identity.compareTo(other.identity);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof Field && identity.equals(((Field<?>) obj).identity);
	}

	@Override
	public int hashCode() {
		return identity.hashCode();
	}

	@Override
	public String toString() {
		return logIdentity();
	}
}
