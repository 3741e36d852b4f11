package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.MediaType;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link RichTextFieldConstraints#MEDIA_TYPE_RANGE}: the media type of the field's rich text.
 */
public final class RichTextMediaTypeRange {

	private final MediaType type;

	public RichTextMediaTypeRange(MediaType type) {
		// Null is rejected here, so equals can call type.equals without a null check.
		this.type = Preconditions.checkNotNull(type);
	}

	public MediaType getType() {
		return type;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof RichTextMediaTypeRange)) {
			return false;
		}
		RichTextMediaTypeRange other = (RichTextMediaTypeRange) obj;
		// Equality is whatever MediaType.equals decides; the class is final, so instanceof keeps
		// it symmetric.
		return type.equals(other.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(RichTextMediaTypeRange.class).add("type", type).toString();
	}
}
