package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.constraint.MaxLength;
import com.selvovo.artifacts.schema.constraint.MaxLengthInBytes;
import com.selvovo.artifacts.schema.constraint.RichTextFieldConstraints;
import com.selvovo.artifacts.schema.constraint.RichTextMediaTypeRange;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;

import java.nio.charset.Charset;

/**
 * Builds fields of text with a media type, such as HTML.
 */
public class RichTextFieldBuilder extends FieldBuilder<RichText, RichTextFieldBuilder> {

	RichTextFieldBuilder() {
		super(RichText.class, null, false);
	}

	/**
	 * The media type, or range of media types such as {@code text/*}, of the values.
	 */
	public RichTextFieldBuilder mediaType(MediaType mediaType) {
		return constraint(RichTextFieldConstraints.MEDIA_TYPE_RANGE, new RichTextMediaTypeRange(mediaType));
	}

	/**
	 * The maximum number of characters.
	 */
	public RichTextFieldBuilder maxLength(int maxLength) {
		// Stored under the string length key, the same as on string fields.
		return constraint(StringFieldConstraints.MAX_LENGTH, new MaxLength(maxLength));
	}

	/**
	 * The maximum number of bytes in the given encoding.
	 */
	public RichTextFieldBuilder maxLengthInBytes(int maxLength, Charset charset) {
		// Counts bytes, not characters: in UTF-8, é is one character but two bytes.
		return constraint(StringFieldConstraints.MAX_LENGTH_IN_BYTES, new MaxLengthInBytes(maxLength, charset));
	}
}
