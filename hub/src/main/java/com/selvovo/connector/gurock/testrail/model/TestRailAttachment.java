package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

/**
 * An attachment record; created_on is the creation time in epoch seconds.
 */
public class TestRailAttachment {

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("size")
	private long size;

	@SerializedName("user_id")
	private String userId;

	/**
	 * Kept as the text of the epoch seconds. Gson reads a JSON number into a String field as its
	 * text, as it does for id and user_id.
	 */
	@SerializedName("created_on")
	private String createdOn;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String getUserId() {
		return userId;
	}

	public String getCreatedOn() {
		return createdOn;
	}
}
