/*
 * Returns the raw content string of a rich-text value without any markup conversion, and null
 * stays null.
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class RichTextToRichTextStringLiteralTransformation extends ValueTransformation<RichText, String> {

	RichTextToRichTextStringLiteralTransformation() {
		super("rich-text-to-string-literal", "Rich Text to String Literal",
				ValueType.create(RichText.class), ValueType.create(String.class));
	}

	@Override
	@Nullable
	public String transform(ValueTransformationContext context, @Nullable RichText value) throws ValidationException {
		if (value == null) {
			return null;
		}
		// The media type is dropped, so markup symbols remain in the string as they are.
		return value.getContent();
	}

	@Override
	public ValueTransformationBuilder<?, RichText, String> copy() {
		// There is no configuration to carry, so the builder wraps this same instance.
		return ValueTransformationBuilder.of(this);
	}

}
