package com.selvovo.hub.fielddescriptor;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.hub.type.ValueType;

import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Collection of useful {@link Predicate predicates} for {@link FieldDescriptor field descriptors}.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FieldDescriptorPredicates {
	/**
	 * {@link Predicate} that returns whether or not the {@link FieldDescriptor#getFieldTemplate() field template} of a
	 * field descriptor refers to the given {@link StandardField standard field}.
	 */
	public static Predicate<FieldDescriptor<?>> standardField(@NonNull final StandardField standardField) {
		// A descriptor without a field template never matches.
		return field -> field.getFieldTemplate().map(FieldTemplate::getStandardField)
				.filter(standardField::equals).isPresent();
	}

	/**
	 * {@link Predicate} that returns whether or not a {@link FieldDescriptor} has the given {@link ValueType#getType()
	 * type}.
	 */
	public static Predicate<FieldDescriptor<?>> type(@NonNull final Class<?> type) {
		// Compares against the ValueType built from the class alone. A multi-valued descriptor of
		// the same class does not match; use componentType for that.
		return field -> ValueType.create(type).equals(field.getValueType());
	}

	/**
	 * {@link Predicate} that returns whether or not a {@link FieldDescriptor} has the given
	 * {@link ValueType#getComponentType() value type}.
	 */
	public static Predicate<FieldDescriptor<?>> componentType(@NonNull final Class<?> componentType) {
		// Matches only the multi-valued type whose components are of the given class.
		return field -> ValueType.createMultiValueType(componentType).equals(field.getValueType());
	}
}
