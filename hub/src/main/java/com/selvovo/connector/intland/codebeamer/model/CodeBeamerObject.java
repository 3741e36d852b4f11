/*
 * Base model for any server object identified by a uri and an optional name, both bound through
 * Gson. Subclasses extend the printed form by overriding createToStringHelper, which toString
 * calls.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerObject {

	@SerializedName("uri")
	private String uri;

	@SerializedName("name")
	private String name;

	/**
	 * Uses an empty name, so getName returns "" rather than null for objects built this way.
	 */
	public CodeBeamerObject(String uri) {
		this(uri, "");
	}

	public CodeBeamerObject(String uri, String name) {
		this.uri = uri;
		this.name = name;
	}

	public CodeBeamerObject() {
	}

	@Nullable
	public String getUri() {
		return uri;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return createToStringHelper().toString();
	}

	/**
	 * Returns the unfinished helper so overrides can add fields before toString renders it.
	 */
	protected MoreObjects.ToStringHelper createToStringHelper() {
		return MoreObjects.toStringHelper(this)
				.add("uri", uri)
				.add("name", name);
	}

}
