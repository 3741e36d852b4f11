package com.selvovo.artifacts.types;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;

import java.net.URI;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link WebLink} with the fields of a schema.
 */
public class WebLinkBuilder extends MutableEntity {

	/**
	 * Fixed for the builder's life and passed on to every WebLink it creates and to
	 * newEmptyBuilder.
	 */
	private final boolean created;

	/**
	 * @param created
	 *            whether the web links built exist in their repository already
	 */
	protected WebLinkBuilder(Schema schema, boolean created) {
		super(schema);
		this.created = created;
	}

	/** A new builder with the same schema and created state, and no values. */
	public WebLinkBuilder newEmptyBuilder() {
		return new WebLinkBuilder(getSchema(), created);
	}

	public boolean isCreated() {
		return created;
	}

	/**
	 * Sets the field of the standard location, whichever template it maps to.
	 */
	public WebLinkBuilder setLocation(@Nullable URI location) {
		// The field is resolved through the schema rather than through a fixed template, so a
		// connector's own location template is covered. WebLink.getLocation reads through the same
		// standard field.
		return setAttribute(getSchema().getFieldChecked(StandardFields.LOCATION), location);
	}

	/**
	 * Sets the field of the standard label, whichever template it maps to.
	 */
	public WebLinkBuilder setLabel(@Nullable String label) {
		return setAttribute(getSchema().getFieldChecked(StandardFields.LABEL), label);
	}

	public WebLink create() {
		return new WebLink(this);
	}

	@Override
	public <V> WebLinkBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> WebLinkBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public WebLinkBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
