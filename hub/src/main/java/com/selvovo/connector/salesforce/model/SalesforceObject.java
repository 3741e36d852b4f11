/*
 * Record with its Id and SystemModstamp on top of the generic response attributes; both are read
 * from JSON and left out when the object is serialized.
 */
package com.selvovo.connector.salesforce.model;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SalesforceObject extends SalesforceApiResponse {
	public static final String ID = "Id";

	public static final String MOD_STAMP = "SystemModstamp";

	@Expose(serialize = false)
	@SerializedName(ID)
	private String id;

	@Expose(serialize = false)
	@SerializedName(MOD_STAMP)
	private Date systemModstamp;

	public String getId() {
		return id;
	}

	/**
	 * Returns a copy so callers cannot change the stored date; throws NullPointerException when
	 * the response carried no SystemModstamp.
	 */
	public Date getSystemModstamp() {
		return new Date(systemModstamp.getTime());
	}

	@Override
	protected MoreObjects.ToStringHelper getHelper() {
		return super.getHelper().add(ID, id);
	}
}
