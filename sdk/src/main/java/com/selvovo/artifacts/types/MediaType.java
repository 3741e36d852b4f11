package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An immutable media type such as {@code text/html}, with optional parameters, for example
 * {@code text/plain; markup=Textile}. Media types are equal when type, subtype and parameters are
 * equal.
 */
public final class MediaType {

	public static final MediaType TEXT_PLAIN = new MediaType(com.google.common.net.MediaType.create("text", "plain"));

	public static final MediaType TEXT_HTML = new MediaType(com.google.common.net.MediaType.create("text", "html"));

	/**
	 * Guava does the parsing and keeps type, subtype and parameter names in lowercase.
	 */
	private final com.google.common.net.MediaType delegate;

	private MediaType(com.google.common.net.MediaType delegate) {
		this.delegate = delegate;
	}

	/**
	 * Parses a media type such as {@code text/*} or {@code text/plain; markup=Textile}.
	 *
	 * @throws IllegalArgumentException
	 *             if the text is not a media type
	 */
	public static MediaType parse(String mediaType) {
		// Guava's parse throws IllegalArgumentException for malformed text, as documented above.
		return new MediaType(com.google.common.net.MediaType.parse(Preconditions.checkNotNull(mediaType)));
	}

	public String getType() {
		// Only the type: "text" for text/plain.
		return delegate.type();
	}

	/** The values of the named parameter, empty when the parameter is absent. */
	public List<String> getParameter(String name) {
		// Lowered to match the lowercase names Guava keeps, so "Markup" finds the markup
		// parameter.
		return delegate.parameters().get(name.toLowerCase());
	}

	/** This media type with the named parameter set to the given value, replacing earlier values. */
	public MediaType withParameter(String name, String value) {
		// Guava replaces every earlier value of that parameter; this media type itself stays
		// unchanged.
		return new MediaType(delegate.withParameter(name, value));
	}

	public boolean hasWildcard() {
		return delegate.hasWildcard();
	}

	/**
	 * Whether this media type lies within the given range: type and subtype match or are wildcards in
	 * the range, and every parameter of the range is present here. For example {@code text/plain;
	 * markup=Textile} is {@code text/*} and is {@code text/plain}, but not the reverse.
	 */
	public boolean is(MediaType range) {
		return delegate.is(range.delegate);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Parameters count, so text/plain is not equal to text/plain; markup=Textile, although it
		// is() text/plain.
		return obj instanceof MediaType && delegate.equals(((MediaType) obj).delegate);
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}
}
