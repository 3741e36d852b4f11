package com.selvovo.hub.fielddescriptor;

import com.selvovo.artifacts.schema.Field;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An {@link Exception exception} thrown if an error occurred when attempting to resolve a {@link FieldDescriptor field
 * descriptor} within a list of {@link Field fields}.
 */
public class FieldDescriptorResolutionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FieldDescriptorResolutionException(final FieldDescriptor<?> descriptor, final List<Field<?>> fields,
			final Throwable cause) {
		super(createMessage(descriptor, fields), cause);
	}

	private static String createMessage(final FieldDescriptor<?> descriptor, final List<Field<?>> fields) {
		// For example, fields logged as A (a) and B (b) give ["A (a)","B (b)"]. An empty list
		// gives [""].
		return MessageFormat.format("An error occurred when resolving field descriptor \"{0}\" within fields {1}.",
				descriptor.logIdentity(), fields.stream().map(Field::logIdentity)
						.collect(Collectors.joining("\",\"", "[\"", "\"]")));
	}
}
