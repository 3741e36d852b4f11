/*
 * Gson model of one comment with its description, creation date, owner and the id of its parent.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessComment extends TargetprocessEntity {
	@SerializedName("CreateDate")
	private String createDate;
	@SerializedName("Description")
	private String description;
	@SerializedName("Owner")
	private Map<String, Object> owner;
	@SerializedName("ParentId")
	private Long parentId;

	public String getDescription() {
		return description;
	}

	public String getCreateDate() {
		return createDate;
	}

	public Map<String, Object> getOwner() {
		return owner;
	}

	/**
	 * Null when the JSON had no ParentId, which the nullable annotation marks as an expected case.
	 */
	@Nullable
	public Long getParentId() {
		return parentId;
	}

}
