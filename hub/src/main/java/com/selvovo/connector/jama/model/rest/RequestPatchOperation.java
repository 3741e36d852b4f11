/*
 * Immutable single patch operation that Gson serializes as an object with op, path and value keys.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

public class RequestPatchOperation {

	@SerializedName("op")
	private final OperationType operationType;

	@SerializedName("path")
	private final String path;

	@SerializedName("value")
	private final Object value;

	/**
	 * Gson writes these constants by name because they carry no annotations, so op appears as
	 * REMOVE, REPLACE or ADD.
	 */
	public static enum OperationType {
		REMOVE, REPLACE, ADD
	}

	public RequestPatchOperation(OperationType op, String path, Object value) {
		super();
		this.operationType = op;
		this.path = path;
		this.value = value;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public String getPath() {
		return path;
	}

	public Object getValue() {
		return value;
	}

}
