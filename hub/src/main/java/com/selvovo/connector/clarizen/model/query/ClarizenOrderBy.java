/*
 * Describes one sort key for a query's "orders" list.
 */
package com.selvovo.connector.clarizen.model.query;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

class ClarizenOrderBy {
	public enum Order {
		DESCENDING,
		ASCENDING
	}
	@SerializedName("fieldName")
	@Nullable
	private final String fieldName;
	
	@SerializedName("order")
	@Nullable
	private final String order;
	
	ClarizenOrderBy(String fieldName, Order order) {
		this.fieldName = fieldName;
		// The enum name is lower-cased for the wire, so DESCENDING becomes "descending".
		this.order = order.name().toLowerCase();
	}
}
