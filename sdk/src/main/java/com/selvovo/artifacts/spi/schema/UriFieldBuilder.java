package com.selvovo.artifacts.spi.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.schema.constraint.UriAcceptedSchemes;
import com.selvovo.artifacts.schema.constraint.UriFieldConstraints;

import java.net.URI;

/**
 * Builds fields of web addresses and other URIs.
 */
public class UriFieldBuilder extends FieldBuilder<URI, UriFieldBuilder> {

	static final FieldConstraint<Boolean> WITHOUT_FRAGMENT = FieldConstraint.create("uri.withoutFragment");

	static final FieldConstraint<Boolean> WITHOUT_QUERY = FieldConstraint.create("uri.withoutQuery");

	static final FieldConstraint<Boolean> URL = FieldConstraint.create("uri.url");

	static final FieldConstraint<Boolean> ABSOLUTE = FieldConstraint.create("uri.absolute");

	static final FieldConstraint<String> PATH_SUFFIX = FieldConstraint.create("uri.pathSuffix");

	UriFieldBuilder() {
		super(URI.class, null, false);
	}

	/**
	 * Values are URIs of one of the given schemes, such as {@code ssh}.
	 */
	public UriFieldBuilder schemes(String... schemes) {
		// Copied into a set, so duplicate schemes collapse; Guava rejects null schemes, and no
		// schemes gives an empty set.
		return constraint(UriFieldConstraints.SCHEMES, new UriAcceptedSchemes(ImmutableSet.copyOf(schemes)));
	}

	/**
	 * Values are URLs, with a host, of one of the given schemes, such as {@code http} and {@code https}.
	 */
	public UriFieldBuilder urlWithSchemes(String... schemes) {
		// Sets the schemes, then adds the URL marker; schemes alone never adds that marker.
		return schemes(schemes).constraint(URL, Boolean.TRUE);
	}

	public UriFieldBuilder absolute() {
		return constraint(ABSOLUTE, Boolean.TRUE);
	}

	public UriFieldBuilder withoutFragment() {
		return constraint(WITHOUT_FRAGMENT, Boolean.TRUE);
	}

	public UriFieldBuilder withoutQuery() {
		return constraint(WITHOUT_QUERY, Boolean.TRUE);
	}

	/**
	 * The path of values ends with the given text, for example the path of a web application.
	 */
	public UriFieldBuilder pathEndsWith(String suffix) {
		// The suffix is checked on the path only, such as the path of a web application.
		return constraint(PATH_SUFFIX, suffix);
	}
}
