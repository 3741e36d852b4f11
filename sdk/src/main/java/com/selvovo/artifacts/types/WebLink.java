package com.selvovo.artifacts.types;

import com.selvovo.artifacts.CreatableEntity;
import com.selvovo.artifacts.schema.StandardFields;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A link to a web page, with an optional label. Equal when schemas and values are equal.
 */
public class WebLink extends CreatableEntity {

	WebLink(WebLinkBuilder builder) {
		// The created flag comes from the builder, which fixes it at construction.
		super(builder.getSchema(), builder, builder.isCreated());
	}

	/**
	 * The location, or null when the schema has no location field or it is empty: the field of the standard
	 * location, whether it maps to {@code WebLinkFields.LOCATION} or to a connector's own template.
	 */
	@Nullable
	public URI getLocation() {
		// The schema is asked first, so a schema without a location field yields null instead of
		// reaching getAttribute.
		return getSchema().hasField(StandardFields.LOCATION) ? getAttribute(StandardFields.LOCATION) : null;
	}

	/** The label (the field of the standard label), or null when the schema has no label field or it is empty. */
	@Nullable
	public String getLabel() {
		return getSchema().hasField(StandardFields.LABEL) ? getAttribute(StandardFields.LABEL) : null;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}
}
