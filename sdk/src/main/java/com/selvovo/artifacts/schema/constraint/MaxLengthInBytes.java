package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.nio.charset.Charset;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link StringFieldConstraints#MAX_LENGTH_IN_BYTES}: the most bytes a value may have in the
 * given encoding.
 */
public final class MaxLengthInBytes {

	/**
	 * Bytes after encoding with charset. "é" takes 2 bytes in UTF-8 but 1 in ISO-8859-1, so the
	 * same text can pass one limit and fail the other.
	 */
	private final int maxLength;

	private final Charset charset;

	public MaxLengthInBytes(int maxLength, Charset charset) {
		this.maxLength = maxLength;
		this.charset = Preconditions.checkNotNull(charset);
	}

	public int getMaxLength() {
		return maxLength;
	}

	public Charset getCharset() {
		return charset;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof MaxLengthInBytes)) {
			return false;
		}
		MaxLengthInBytes other = (MaxLengthInBytes) obj;
		// Both limit and charset must match; Charset equality is by canonical name.
		return maxLength == other.maxLength && charset.equals(other.charset);
	}

	@Override
	public int hashCode() {
		return Objects.hash(maxLength, charset);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(MaxLengthInBytes.class)
				.add("maxLength", maxLength).add("charset", charset).toString();
	}
}
