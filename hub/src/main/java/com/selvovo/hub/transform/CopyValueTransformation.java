/*
 * Identity transformation that returns its input unchanged, using one type as both source and
 * target. Its reverse is built from itself as a single-to-multi transformation.
 */
package com.selvovo.hub.transform;

import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ReverseTransformations;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class CopyValueTransformation<T> extends AbstractValueTransformation<T, T> {

	public CopyValueTransformation(ValueType<T> sourceType) {
		super(createId(sourceType), "Copy", sourceType, sourceType);
	}

	@Override
	@Nullable
	public T transform(ValueTransformationContext context, @Nullable T value) {
		return value;
	}

	@Override
	public Optional<ValueTransformation<T, List<T>>> getReverseTransformation() {
		return ReverseTransformations.createReverseSingleToMultiTransformation(this, this);
	}

	/**
	 * Builds the id from the lowercased simple class name of the source type, so a String type
	 * gives copy-string. The English locale keeps the lowercasing independent of the default
	 * locale.
	 */
	private static String createId(ValueType<?> sourceType) {
		return MessageFormat.format("copy-{0}", sourceType.getType().getSimpleName().toLowerCase(Locale.ENGLISH));
	}
}
