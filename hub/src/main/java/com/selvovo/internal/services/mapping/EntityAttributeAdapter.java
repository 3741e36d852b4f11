/*
 * Reads values for a list of field descriptors from a mapping source and writes a matching list of
 * values onto a mutable entity, pairing descriptors with values by position. Writing first
 * resolves the descriptors against the entity, requires one value per resolved field, and checks
 * each value against its field's value type before setting it.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypePredicates;
import com.selvovo.services.mapping.MappingSource;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Helper class to centralize some logic for getting and setting attributes of target entities when applying mappings.
 */
@Component
class EntityAttributeAdapter {

	/**
	 * Get the values from the {@link MappingSource} for a given set of fields.
	 */
	public List<? extends Object> getAttribute(MappingSource mappingSource,
			List<FieldDescriptor<?>> fieldDescriptors) {

		Preconditions.checkNotNull(mappingSource);
		Preconditions.checkNotNull(fieldDescriptors);

		// One element per descriptor, in descriptor order, so a list read here can be handed back
		// to setAttribute with the same descriptors.
		return fieldDescriptors.stream().map(fd -> mappingSource.getAttribute(fd)).collect(Collectors.toList());
	}

	/**
	 * Set the values of the given fields on the entity, checking each value against its field type.
	 */
	public void setAttribute(MutableEntity entity,
			List<FieldDescriptor<?>> fieldDescriptors,
			List<? extends Object> attributes) {

		Preconditions.checkNotNull(entity);
		Preconditions.checkNotNull(fieldDescriptors);
		Preconditions.checkNotNull(attributes);

		// Descriptors that do not resolve within the entity are dropped, so the size check
		// compares against resolved fields. Example: three descriptors with one unresolved plus
		// three values fail with "Expected 2 values but got 3".
		List<Field<?>> fields = toFields(entity, fieldDescriptors);

		Preconditions.checkArgument(attributes.size() == fields.size(),
				"Expected %s values but got %s",
				fields.size(),
				attributes.size());

		for (int x = 0; x < fields.size(); ++x) {
			Field<?> field = fields.get(x);
			Object attribute = attributes.get(x);

			setAttributeChecked(entity, field, attribute);
		}
	}

	/**
	 * The unchecked cast to T is only reached after checkType accepts the value; a mismatch throws
	 * IllegalArgumentException and leaves this field unset.
	 */
	private <T> void setAttributeChecked(MutableEntity entity, Field<T> field, Object attribute) {
		checkType(field, attribute);
		entity.setAttribute(field, (T) attribute);
	}

	private <T> void checkType(Field<T> field, @Nullable Object attribute) {
		ValueType<T> type = ValueType.create(field);

		// A null attribute is reported as null in the message; whether null passes depends on
		// ValueTypePredicates.
		Preconditions.checkArgument(ValueTypePredicates.valueMatches(type).test(attribute),
				"Expected %s value to be of type %s but got %s",
				field.logIdentity(),
				type.getName(),
				attribute == null ? null : attribute.getClass().getSimpleName());
	}

	private List<Field<?>> toFields(Entity entity, List<FieldDescriptor<?>> descriptors) {
		return descriptors.stream()
				.map(fd -> fd.resolveWithin(entity))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
	}
}
