package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link ValueWithLabel}; the label defaults to the id.
 */
public class ValueWithLabelBuilder {

	@Nullable
	private String id;
	@Nullable
	private String label;
	/**
	 * Insertion-ordered, so the built value keeps properties and tags in the order they were
	 * added. A repeated tag is kept once.
	 */
	private final Map<String, String> properties = new LinkedHashMap<>();
	private final Set<StandardOptionTag> tags = new LinkedHashSet<>();

	ValueWithLabelBuilder() {
	}

	public ValueWithLabelBuilder id(String id) {
		this.id = id;
		return this;
	}

	public ValueWithLabelBuilder label(String label) {
		this.label = label;
		return this;
	}

	public ValueWithLabelBuilder property(String key, String value) {
		// Nulls are refused here, at the call, rather than later in create.
		properties.put(Preconditions.checkNotNull(key), Preconditions.checkNotNull(value));
		return this;
	}

	/** Adds all the given properties, replacing earlier values of the same keys. */
	public ValueWithLabelBuilder properties(Map<String, String> properties) {
		properties.forEach(this::property);
		return this;
	}

	public ValueWithLabelBuilder tag(StandardOptionTag tag) {
		tags.add(Preconditions.checkNotNull(tag));
		return this;
	}

	public ValueWithLabel create() {
		String valueId = Preconditions.checkNotNull(id, "Must provide an id");
		// A null or unset label falls back to the id, while an empty string is kept as the label.
		String valueLabel = label == null ? valueId : label;
		return new ValueWithLabel(valueId, valueLabel, properties, tags);
	}
}
