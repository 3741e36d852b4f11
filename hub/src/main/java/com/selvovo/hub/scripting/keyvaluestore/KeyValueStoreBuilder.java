package com.selvovo.hub.scripting.keyvaluestore;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import java.util.UUID;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Mutable counterpart of KeyValueStore that inherits schema and attribute storage from
 * MutableEntity. It is seeded either from a schema alone or from an existing store through copy().
 * The setAttribute overrides only narrow the return type so that calls can be chained.
 */
public class KeyValueStoreBuilder extends MutableEntity {

	@Nullable
	private String id;
	@Nullable
	private String name;
	@Nullable
	private KeyValueStoreType type;

	/**
	 * Copies the id as well, so create() on a copied store keeps the same id unless id(...)
	 * changes it.
	 */
	protected KeyValueStoreBuilder(KeyValueStore keyValueStore) {
		super(keyValueStore);
		this.id = keyValueStore.getId();
		this.name = keyValueStore.getName();
		this.type = keyValueStore.getType();
	}

	protected KeyValueStoreBuilder(Schema schema) {
		super(schema);
	}

	@Nullable
	public String getId() {
		return id;
	}

	public KeyValueStoreBuilder id(@Nullable String id) {
		this.id = id;
		return this;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public KeyValueStoreBuilder name(@Nullable String name) {
		this.name = name;
		return this;
	}

	@Nullable
	public KeyValueStoreType getType() {
		return this.type;
	}

	/**
	 * Unlike id and name, the parameter is non-null by the package default, even though the field
	 * may be null.
	 */
	public KeyValueStoreBuilder type(KeyValueStoreType type) {
		this.type = type;
		return this;
	}

	/**
	 * Name and type are required, and a NullPointerException is thrown without them; an absent id
	 * is replaced by a random UUID. Validation of the schema's fields is not done here.
	 */
	public KeyValueStore create() {
		Preconditions.checkNotNull(name, "Must provide a name");
		Preconditions.checkNotNull(type, "Must provide a type");
		String storeId = id;
		if (storeId == null) {
			storeId = UUID.randomUUID().toString();
		}
		return new KeyValueStore(this, storeId, Preconditions.checkNotNull(name), Preconditions.checkNotNull(type));
	}

	@Override
	public <V> KeyValueStoreBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> KeyValueStoreBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

}
