package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An option value: an id with a display label, plus optional string properties and option tags.
 * Two values are equal when their ids and labels are equal.
 */
public final class ValueWithLabel {

	private final String id;
	private final String label;
	private final ImmutableMap<String, String> properties;
	private final ImmutableSet<StandardOptionTag> tags;

	/**
	 * copyOf takes a snapshot, so later changes to the builder's map or set do not reach this
	 * value. Guava's immutable collections reject null keys, values and elements.
	 */
	ValueWithLabel(String id, String label, Map<String, String> properties, Set<StandardOptionTag> tags) {
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		this.label = Preconditions.checkNotNull(label, "Must provide a label");
		this.properties = ImmutableMap.copyOf(properties);
		this.tags = ImmutableSet.copyOf(tags);
	}

	/** Creates a value whose label is its id. */
	public static ValueWithLabel create(String id) {
		// For example, create("Bug") has both id and label "Bug".
		return create(id, id);
	}

	public static ValueWithLabel create(String id, String label) {
		return create(id, label, ImmutableMap.of());
	}

	public static ValueWithLabel create(String id, String label, Map<String, String> properties) {
		return new ValueWithLabel(id, label, properties, ImmutableSet.of());
	}

	public static ValueWithLabelBuilder builder() {
		return new ValueWithLabelBuilder();
	}

	/** A builder holding this value's id, label, properties and tags. */
	public ValueWithLabelBuilder copy() {
		// Goes through the builder's property and tag methods, so the copy keeps the insertion
		// order of properties and tags.
		ValueWithLabelBuilder builder = builder().id(id).label(label);
		properties.forEach(builder::property);
		tags.forEach(builder::tag);
		return builder;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	@Nullable
	public String getProperty(String key) {
		return properties.get(key);
	}

	public Set<StandardOptionTag> getTags() {
		return tags;
	}

	public boolean hasTag(StandardOptionTag tag) {
		return tags.contains(tag);
	}

	/** Identifies the value in messages, such as {@code "Bug" (1)}. */
	public String logIdentity() {
		// The double quotes pass through MessageFormat literally, but a single quote in this
		// pattern would start a quoted section. Label and id are arguments, so quotes inside them
		// need no escaping.
		return MessageFormat.format("\"{0}\" ({1})", label, id);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ValueWithLabel)) {
			return false;
		}
		ValueWithLabel other = (ValueWithLabel) obj;
		// Properties and tags are left out, so values that differ only in those are equal and
		// collide as map keys or set members.
		return id.equals(other.id) && label.equals(other.label);
	}

	@Override
	public int hashCode() {
		// Hashes only id and label, matching equals.
		return Objects.hash(id, label);
	}

	@Override
	public String toString() {
		// Empty properties and tags become null and are dropped by omitNullValues, which keeps the
		// output short.
		return MoreObjects.toStringHelper(ValueWithLabel.class).omitNullValues().add("id", id).add("label", label)
				.add("properties", properties.isEmpty() ? null : properties).add("tags", tags.isEmpty() ? null : tags)
				.toString();
	}
}
