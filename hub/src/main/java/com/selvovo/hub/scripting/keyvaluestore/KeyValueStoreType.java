/*
 * The two kinds of key-value store, each with a display label. CONFIDENTIAL makes KeyValueStore
 * require secret fields.
 */
package com.selvovo.hub.scripting.keyvaluestore;

import com.google.common.base.Preconditions;

public enum KeyValueStoreType {
	PLAIN("Plain"),
	CONFIDENTIAL("Confidential");

	private final String label;

	KeyValueStoreType(String label) {
		this.label = Preconditions.checkNotNull(label);
	}

	public String getLabel() {
		return label;
	}

}
