package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.FieldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Collects the fields whose changes do not change an artifact's revision, so that changes to them cannot be
 * detected.
 */
public class ChangeDetectionSupport {

	/**
	 * A field matching any one of these predicates is undetectable. Predicates can only be added,
	 * so detection only ever narrows.
	 */
	private final List<Predicate<Field<?>>> undetectable = new ArrayList<>();

	ChangeDetectionSupport() {
	}

	public void cannotDetectChangesForFieldWithFieldTemplate(FieldTemplate<?> template) {
		undetectable.add(field -> template.equals(field.getFieldTemplate()));
	}

	public void cannotDetectChangesForFieldWithIdentity(String identity) {
		undetectable.add(field -> identity.equals(field.getIdentity()));
	}

	public void cannotDetectChangesForFieldsOfType(Class<?> type) {
		// This matches single-valued fields only. Multi-valued fields are matched by component
		// type.
		undetectable.add(field -> !field.isMultiValue() && type.equals(field.getType()));
	}

	public void cannotDetectChangesForFieldsOfComponentType(Class<?> componentType) {
		undetectable.add(field -> field.isMultiValue() && componentType.equals(field.getComponentType()));
	}

	public <T> void cannotDetectChangesForFieldWithFieldPropertyValue(FieldPropertyKey<T> property, T value) {
		// A field without the property never matches, even when the value given is null.
		undetectable.add(field -> field.hasProperty(property) && Objects.equals(field.getProperty(property), value));
	}

	boolean canDetectChanges(Field<?> field) {
		// With no predicates, changes to every field are detectable.
		return undetectable.stream().noneMatch(predicate -> predicate.test(field));
	}
}
