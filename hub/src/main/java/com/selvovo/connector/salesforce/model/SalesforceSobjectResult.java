/*
 * One entry of the global object list: its name, label, key prefix, whether it is custom, its
 * permission flags for create, retrieve, update and delete, and its feed, layout and query flags.
 */
package com.selvovo.connector.salesforce.model;

import com.google.common.base.MoreObjects;

public class SalesforceSobjectResult {
	private boolean custom;
	private boolean createable;
	private boolean retrieveable;
	private boolean updateable;
	private boolean deletable;
	private boolean feedEnabled;
	private String keyPrefix;
	private String label;
	private boolean layoutable;
	private String name;
	private boolean queryable;

	public boolean isCustom() {
		return custom;
	}

	public boolean isCreateable() {
		return createable;
	}

	/**
	 * The getter is spelled retrievable but the JSON field is retrieveable; the parser matches the
	 * field name.
	 */
	public boolean isRetrievable() {
		return retrieveable;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	public boolean isDeleteable() {
		return deletable;
	}

	public boolean isFeedEnabled() {
		return feedEnabled;
	}

	public String getKeyPrefix() {
		return keyPrefix;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public boolean isLayoutable() {
		return layoutable;
	}

	public boolean isQueryable() {
		return queryable;
	}

	@Override
	public String toString() {
		// CRUD packs four flags as Y or N in create, retrieve, update, delete order; an object
		// that can be created and read but not updated or deleted gives "YYNN".
		return MoreObjects.toStringHelper(SalesforceSobjectResult.class)
				.add("name", name)
				.add("label", label)
				.add("keyPrefix", keyPrefix)
				.add("CRUD", (createable ? "Y" : "N")
						+ (retrieveable ? "Y" : "N")
						+ (updateable ? "Y" : "N")
						+ (deletable ? "Y" : "N"))
				.add("queryable", queryable)
				.toString();
	}
}
