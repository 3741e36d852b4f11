package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Immutable text content together with the media type that tells how to read it, such as plain
 * text, HTML or a markup language.
 */
public final class RichText {

	private final String content;
	private final MediaType mediaType;

	/**
	 * Both parts are required; a null content or media type fails here with a
	 * NullPointerException, so every instance has both.
	 */
	private RichText(String content, MediaType mediaType) {
		this.content = Preconditions.checkNotNull(content, "Must provide content");
		this.mediaType = Preconditions.checkNotNull(mediaType, "Must provide a mediaType");
	}

	public static RichText create(String content, MediaType mediaType) {
		return new RichText(content, mediaType);
	}

	public static RichText createTextPlain(String content) {
		return new RichText(content, MediaType.TEXT_PLAIN);
	}

	public String getContent() {
		return content;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	/** Whether the content is the empty string. */
	public boolean isEmpty() {
		// Only a zero-length string counts; whitespace or empty markup is not empty.
		return content.isEmpty();
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RichText)) {
			return false;
		}
		RichText other = (RichText) obj;
		// The media type takes part in equality, so the same text as plain text and as HTML are
		// unequal.
		return content.equals(other.content) && mediaType.equals(other.mediaType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(content, mediaType);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(RichText.class).add("mediaType", mediaType).add("content", content)
				.toString();
	}
}
