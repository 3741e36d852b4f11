package com.selvovo.hub.fielddescriptor;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Utility to convert between {@link Field fields} and {@link FieldDescriptor field descriptors}. See
 * {@link FieldDescriptor} for more details.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FieldDescriptors {
	/**
	 * Create a {@link List} of {@link FieldDescriptor#from(Field) field descriptors from the given fields}.
	 */
	public static List<FieldDescriptor<?>> fromFields(final Field<?>... fields) {
		// A null varargs array is rejected. Arrays.asList then wraps the array without copying it.
		Preconditions.checkNotNull(fields, "Must provide fields");
		return fromFields(Arrays.asList(fields));
	}

	/**
	 * {@link FieldDescriptor#from(Field) Create field descriptors from the given fields}.
	 */
	public static List<FieldDescriptor<?>> fromFields(final List<Field<?>> fields) {
		Preconditions.checkNotNull(fields, "Must provide fields");
		// The raw cast lets the stream of FieldDescriptor of a captured type be returned as
		// List<FieldDescriptor<?>>. The result is immutable.
		return (List) fields.stream().map(FieldDescriptor::from).collect(ImmutableList.toImmutableList());
	}

	/**
	 * Create a {@link List list of fields} from the given {@link FieldDescriptor descriptors} and {@link Schema
	 * schema}.
	 * <p>
	 * Any descriptors that fail to resolve within the schema will be ignored and only the ones present can be found
	 * within the returned list.
	 */
	public static List<Field<?>> toFields(final Schema schema, final Collection<FieldDescriptor<?>> descriptors) {
		Preconditions.checkNotNull(schema, "Must provide schema");
		Preconditions.checkNotNull(descriptors, "Must provide descriptors");

		// Descriptors that do not resolve or have a different type are dropped. The rest keep the
		// iteration order of descriptors. Resolution exceptions propagate.
		return (List) descriptors.stream().map(descriptor -> descriptor.resolveWithin(schema))
				.flatMap(Optional::stream)
				.collect(ImmutableList.toImmutableList());
	}

	/**
	 * Create a checked {@link List list of fields} from the given {@link FieldDescriptor descriptors} and
	 * {@link Schema schema}.
	 * <p>
	 * The size of the returned list will always be equal to the number of descriptors. An exception will be thrown if
	 * any of the descriptors fail to resolve within the given schema.
	 */
	public static List<Field<?>> toFieldsChecked(final Schema schema, final Collection<FieldDescriptor<?>> descriptors) {
		final List<Field<?>> resolvedFields = toFields(schema, descriptors);
		// Only the counts are compared, so two descriptors that resolve to the same field both
		// count.
		if (resolvedFields.size() == descriptors.size()) {
			return resolvedFields;
		}
		// Every descriptor is resolved a second time, but only on the failure path, to name the
		// ones that were missing.
		final List<FieldDescriptor<?>> unresolvedDescriptors =
				descriptors.stream().filter(descriptor -> !descriptor.resolveWithin(schema).isPresent())
						.collect(Collectors.toList());
		throw new IllegalStateException(MessageFormat.format("Unable to resolve {0} within {1}", unresolvedDescriptors,
				schema));
	}
}
