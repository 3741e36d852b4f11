package com.selvovo.artifacts.spi.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.FieldSemantics;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Volatility;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link Field} of value type {@code T}; {@code B} is the builder's own type, returned by each step so steps
 * of subclasses can be chained. A field that {@link #mapsTo(FieldTemplate) maps to a template} takes its identity and
 * label from the template unless they are given; the label defaults to the identity.
 */
public abstract class FieldBuilder<T, B extends FieldBuilder<T, B>> implements Cloneable {

	/**
	 * For multi-value fields this is List, with componentType giving the element type.
	 */
	private final Class<T> type;

	private final @Nullable Class<?> componentType;

	private final boolean hasOptions;

	private @Nullable String identity;

	private @Nullable String label;

	private @Nullable String description;

	private @Nullable FieldTemplate<T> fieldTemplate;

	/**
	 * Insertion-ordered; copy and from replace this map rather than share it.
	 */
	private Map<FieldConstraint<?>, Object> constraints = new LinkedHashMap<>();

	private Map<FieldPropertyKey<?>, Object> properties = new LinkedHashMap<>();

	private boolean required;

	private boolean requiredIfNonEmpty;

	private boolean readOnly;

	private boolean secret;

	/**
	 * Fields are STABLE unless volatility is set.
	 */
	private Volatility volatility = Volatility.STABLE;

	private @Nullable Field<?> dependsOn;

	private Set<FieldSemantics> semantics = new LinkedHashSet<>();

	/**
	 * @param componentType
	 *            the type of the values of a multi-value field ({@code type} is then {@code List}), {@code null} for
	 *            a single-value field
	 */
	FieldBuilder(Class<T> type, @Nullable Class<?> componentType, boolean hasOptions) {
		this.type = Preconditions.checkNotNull(type, "Must provide a type");
		this.componentType = componentType;
		this.hasOptions = hasOptions;
	}

	@SuppressWarnings("unchecked")
	final B self() {
		// The cast holds as long as each subclass passes itself as B.
		return (B) this;
	}

	public B identity(String identity) {
		this.identity = Preconditions.checkNotNull(identity, "Must provide an identity");
		return self();
	}

	public B label(String label) {
		this.label = Preconditions.checkNotNull(label, "Must provide a label");
		return self();
	}

	public B description(@Nullable String description) {
		this.description = description;
		return self();
	}

	/**
	 * Maps the field to the given template, which gives the field its identity and label unless they are set.
	 */
	@SuppressWarnings("unchecked")
	public B mapsTo(FieldTemplate<?> fieldTemplate) {
		// The template's value type is not checked against T; the cast only satisfies the
		// compiler.
		this.fieldTemplate = (FieldTemplate<T>) Preconditions.checkNotNull(fieldTemplate,
				"Must provide a field template");
		return self();
	}

	public B required() {
		this.required = true;
		// required and requiredIfNonEmpty exclude each other; each setter clears the other.
		this.requiredIfNonEmpty = false;
		return self();
	}

	public B optional() {
		// Leaves requiredIfNonEmpty as it is.
		this.required = false;
		return self();
	}

	/**
	 * A value, once set, may not be removed.
	 */
	public B requiredIfNonEmpty() {
		this.requiredIfNonEmpty = true;
		this.required = false;
		return self();
	}

	public B readOnly() {
		this.readOnly = true;
		return self();
	}

	public B writable() {
		this.readOnly = false;
		return self();
	}

	public B secret() {
		this.secret = true;
		return self();
	}

	public B volatility(Volatility volatility) {
		this.volatility = Preconditions.checkNotNull(volatility, "Must provide a volatility");
		return self();
	}

	/**
	 * The field whose value decides the options of this field; {@code null} for none.
	 */
	public B dependsOn(@Nullable Field<?> field) {
		this.dependsOn = field;
		return self();
	}

	public B semantics(FieldSemantics... semantics) {
		// Added to those set before; a semantics given twice is kept once.
		this.semantics.addAll(Arrays.asList(semantics));
		return self();
	}

	/**
	 * Sets a connector-specific property; a {@code null} value removes it.
	 */
	public <V> B property(FieldPropertyKey<V> key, @Nullable V value) {
		Preconditions.checkNotNull(key, "Must provide a key");
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
		return self();
	}

	<C> B constraint(FieldConstraint<C> constraint, C configuration) {
		// A null configuration throws. Setting the same constraint again replaces its
		// configuration but keeps its place in the order.
		constraints.put(constraint, Preconditions.checkNotNull(configuration, "Must provide a configuration"));
		return self();
	}

	B removeConstraint(FieldConstraint<?> constraint) {
		// The only way to drop a constraint, since constraint does not accept null.
		constraints.remove(constraint);
		return self();
	}

	@SuppressWarnings("unchecked")
	<C> @Nullable C getConstraint(FieldConstraint<C> constraint) {
		// Null when the constraint is not set; the cast relies on constraint having stored a
		// matching configuration.
		return (C) constraints.get(constraint);
	}

	/**
	 * An independent builder in the same state.
	 */
	@SuppressWarnings("unchecked")
	public B copy() {
		try {
			// The clone shares the mutable collections, so each is replaced with its own copy; the
			// values in them stay shared.
			FieldBuilder<T, B> copy = (FieldBuilder<T, B>) super.clone();
			copy.constraints = new LinkedHashMap<>(constraints);
			copy.properties = new LinkedHashMap<>(properties);
			copy.semantics = new LinkedHashSet<>(semantics);
			return (B) copy;
		} catch (CloneNotSupportedException e) {
			// Does not happen, since this class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Takes over everything but the type from the given field.
	 */
	@SuppressWarnings("unchecked")
	B from(Field<?> field) {
		// Type, componentType and hasOptions stay those of this builder.
		identity = field.getIdentity();
		label = field.getLabel();
		description = field.getDescription();
		fieldTemplate = (FieldTemplate<T>) field.getFieldTemplate();
		// Replaces rather than merges, so constraints a subclass constructor set, such as a date's
		// precision, give way to the field's.
		constraints = new LinkedHashMap<>();
		for (FieldConstraint<?> constraint : field.getConstraints().getConstraints()) {
			constraints.put(constraint, field.getConstraints().getConfiguration(constraint));
		}
		properties = new LinkedHashMap<>(field.getProperties());
		required = field.isRequired();
		requiredIfNonEmpty = field.isRequiredIfNonEmpty();
		readOnly = field.isReadOnly();
		secret = field.isSecret();
		volatility = field.getVolatility();
		dependsOn = field.dependsOn();
		semantics = new LinkedHashSet<>(field.getSemantics());
		return self();
	}

	public Field<T> create() {
		String fieldIdentity = getIdentity();
		// The identity comes from identity or the template; without either, building fails.
		Preconditions.checkState(fieldIdentity != null, "Must provide an identity or a field template");
		String fieldLabel = getLabel();
		// The label falls back to the template's, then to the identity: with identity "summary"
		// and no label or template, the label is "summary".
		return new Field<>(fieldIdentity, fieldLabel == null ? fieldIdentity : fieldLabel, description, type,
				componentType, fieldTemplate, FieldConstraints.of(constraints), properties, required,
				requiredIfNonEmpty, readOnly, secret, volatility, dependsOn, ImmutableSet.copyOf(semantics),
				hasOptions);
	}

	/**
	 * The identity of the field to create, if known yet.
	 */
	public @Nullable String getIdentity() {
		if (identity != null) {
			return identity;
		}
		// A set identity wins over the template's.
		return fieldTemplate == null ? null : fieldTemplate.getIdentity();
	}

	/**
	 * The label of the field to create, if known yet.
	 */
	public @Nullable String getLabel() {
		if (label != null) {
			return label;
		}
		return fieldTemplate == null ? null : fieldTemplate.getLabel();
	}

	public Class<T> getType() {
		return type;
	}

	public @Nullable Class<?> getComponentType() {
		return componentType;
	}

	public @Nullable FieldTemplate<T> getFieldTemplate() {
		return fieldTemplate;
	}

	public boolean isRequired() {
		return required;
	}

	@Nullable
	Field<?> getDependsOn() {
		return dependsOn;
	}

	@Override
	public String toString() {
		// Shows "null" while no identity is known.
		return getClass().getSimpleName() + "[" + getIdentity() + "]";
	}
}
