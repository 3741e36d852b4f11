package com.selvovo.artifacts.types;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link LogicalPersonHandle}, whose schema has an id, display name, user name, email
 * address, first and last name.
 */
public class LogicalPersonHandleBuilder extends PersonHandleBuilder {

	/**
	 * Only the id is required; every other field is optional. The fields are built once and shared
	 * by all builders.
	 */
	private static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).required().create();
	private static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
			.create();
	private static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME).create();
	private static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).create();
	private static final Field<String> FIRST_NAME = Fields.newStringField().mapsTo(PersonFields.FIRST_NAME)
			.create();
	private static final Field<String> LAST_NAME = Fields.newStringField().mapsTo(PersonFields.LAST_NAME).create();

	/**
	 * Every logical person uses this one schema, so handles with the same values compare equal.
	 */
	private static final Schema SCHEMA = Schemas.schemaWithFields(ID, DISPLAY_NAME, USERNAME, EMAIL, FIRST_NAME,
			LAST_NAME);

	private LogicalPersonHandleBuilder() {
		// No repository, so getRepositoryHandle() throws on every handle built here.
		super(SCHEMA, null);
	}

	/** A builder of a logical person with the given id. */
	public static LogicalPersonHandleBuilder newBuilder(String id) {
		// Sets the id at once, because the field is required.
		return new LogicalPersonHandleBuilder().id(id);
	}

	@Override
	public LogicalPersonHandleBuilder newEmptyBuilder() {
		// Unlike newBuilder, leaves the required id unset.
		return new LogicalPersonHandleBuilder();
	}

	@Override
	public LogicalPersonHandleBuilder id(String id) {
		// Sets this schema's own field directly instead of going through the PersonFields template
		// the base class uses.
		return setAttribute(ID, id);
	}

	@Override
	public LogicalPersonHandleBuilder displayName(String displayName) {
		return setAttribute(DISPLAY_NAME, displayName);
	}

	/**
	 * The user name, email and first and last names can be set only on this builder, since only
	 * its schema has those fields.
	 */
	public LogicalPersonHandleBuilder username(String username) {
		return setAttribute(USERNAME, username);
	}

	public LogicalPersonHandleBuilder email(String email) {
		return setAttribute(EMAIL, email);
	}

	public LogicalPersonHandleBuilder firstName(String firstName) {
		return setAttribute(FIRST_NAME, firstName);
	}

	public LogicalPersonHandleBuilder lastName(String lastName) {
		return setAttribute(LAST_NAME, lastName);
	}

	@Override
	public LogicalPersonHandle create() {
		return new LogicalPersonHandle(this);
	}

	@Override
	public <V> LogicalPersonHandleBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> LogicalPersonHandleBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public LogicalPersonHandleBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
