package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Key-value store in REST form. Each key is a field of the schema (its label is the key) and each
 * value the attribute under that field's id, as on any {@link RestEntity}.
 */
public class RestKeyValueStore extends RestEntity {

	/**
	 * id, name and type start null and every setter accepts null, so any of these three getters
	 * may return null.
	 */
	private String id;
	private String name;

	/**
	 * The constant name of the store type, e.g. "PLAIN".
	 */
	private String type;

	/**
	 * Number of key-value pairs as reported by the client; it is not derived from the schema or
	 * the attributes, and stays 0 unless set.
	 */
	private int count;

	@Nullable
	public String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public void setName(@Nullable String name) {
		this.name = name;
	}

	@Nullable
	public String getType() {
		return type;
	}

	public void setType(@Nullable String type) {
		this.type = type;
	}

	/**
	 * There is no setter for count in this class, so the value read here is whatever the field
	 * already holds.
	 */
	public int getCount() {
		return count;
	}

}
