package com.selvovo.hub.scripting.keyvaluestore;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.Unique;

import java.text.MessageFormat;

/**
 * Immutable, named store of key-value entries whose keys are the fields of its schema and whose
 * values are entity attributes. It is built through KeyValueStoreBuilder, and copy() returns to a
 * builder for changes. validate() adds two rules to those of the base entity: every field must be
 * String-typed, and in a CONFIDENTIAL store every String field must also be secret.
 */
public class KeyValueStore extends Entity {

	private final String id;
	private final String name;
	private final KeyValueStoreType type;

	public static KeyValueStoreBuilder builder(Schema schema) {
		return new KeyValueStoreBuilder(schema);
	}

	/**
	 * Id, name and type must be non-null, or a NullPointerException with the given message is
	 * thrown; the schema and the attribute values come from the builder.
	 */
	KeyValueStore(KeyValueStoreBuilder builder, String id, String name, KeyValueStoreType type) {
		super(builder.getSchema(), builder);
		this.id = Preconditions.checkNotNull(id, "Must provide an id");
		this.name = Preconditions.checkNotNull(name, "Must provide a name");
		this.type = Preconditions.checkNotNull(type, "Must provide a type");
	}

	@Id
	public String getId() {
		return id;
	}

	@Label
	@Unique("Name")
	public String getName() {
		return name;
	}

	public KeyValueStoreType getType() {
		return type;
	}

	public KeyValueStoreBuilder copy() {
		return new KeyValueStoreBuilder(this);
	}

	@Override
	public void validate(ValidationStatus status) {
		super.validate(status);
		// Each non-String field adds one error, attached to that field.
		getSchema().getFields().stream()
				.filter(FieldPredicates.not(FieldPredicates.ofType(String.class)))
				.forEach(field -> status
						.addError(MessageFormat.format("Value of {0} must be of type String.", field.logIdentity()),
								new Field[] { field }));
		// Only String fields are checked here, so a non-String field in a confidential store gets
		// the type error but not the secret error as well.
		if (KeyValueStoreType.CONFIDENTIAL.equals(type)) {
			getSchema().getFields().stream()
					.filter(FieldPredicates.ofType(String.class))
					.filter(field -> !field.isSecret())
					.forEach(field -> status
							.addError(MessageFormat.format("{0} must be secret.", field.logIdentity()),
									new Field[] { field }));
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(KeyValueStore.class)
				.add("id", id)
				.add("name", name)
				.add("type", type)
				.toString();
	}
}
