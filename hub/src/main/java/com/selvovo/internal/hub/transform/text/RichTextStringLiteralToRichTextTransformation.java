/*
 * Wraps a plain string as RichText without parsing or converting it. The value is tagged with the
 * media type from the target field's media type range constraint. Unlike the builder-based
 * rich-text transformations it has no configuration, so copy returns a builder around this same
 * instance.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.RichTextFieldConstraints;
import com.selvovo.artifacts.schema.constraint.RichTextMediaTypeRange;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Converts a literal String value ({@link String}) to a RichText value ({@link RichText}) using the media type indicated
 * by the target {@link EntityContext}.
 */
@Component
public class RichTextStringLiteralToRichTextTransformation extends ValueTransformation<String, RichText> {

	protected RichTextStringLiteralToRichTextTransformation() {
		super("string-literal-to-rich-text", "String Literal to Rich Text",
				ValueType.create(String.class),
				ValueType.create(RichText.class));
	}

	@Override
	@Nullable
	public RichText transform(ValueTransformationContext context, @Nullable String value)
			throws ValidationException {
		// special case: return null for null or empty string
		if (value == null || value.isEmpty()) {
			return null;
		}

		// The media type is read only for non-empty values, so null or empty input never touches
		// the target context.
		MediaType mediaType = getTargetMediaType(context);
		return RichText.create(value, mediaType);
	}

	@Override
	public ValueTransformationBuilder<?, String, RichText> copy() {
		// With no configuration to carry over, the builder simply wraps this instance.
		return ValueTransformationBuilder.of(this);
	}

	MediaType getTargetMediaType(ValueTransformationContext context) {
		// get() throws NoSuchElementException when the context has no target, the target has no
		// field, or the field has no constraints. The media type constraint is checked only after
		// that succeeds.
		FieldConstraints fieldConstraints = context.getTarget()
				.flatMap(EntityContext::getField)
				.map(Field::getConstraints).get();
		// A target field without a media type range constraint fails here with
		// IllegalStateException.
		Preconditions.checkState(fieldConstraints.hasConstraint(RichTextFieldConstraints.MEDIA_TYPE_RANGE),
				"Expected target field to have richTextMediaTypeRange");
		return fieldConstraints.getConfiguration(RichTextFieldConstraints.MEDIA_TYPE_RANGE)
				.getType();
	}

}
