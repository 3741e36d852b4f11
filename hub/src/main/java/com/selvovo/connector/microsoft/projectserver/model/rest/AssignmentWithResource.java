/*
 * Gson-mapped assignment from a REST response that carries its resource and task, with typed UUID
 * accessors.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class AssignmentWithResource {

	@SerializedName("Id")
	private String id;

	@SerializedName("ResourceId")
	private String resourceId;

	@SerializedName("TaskId")
	private String taskId;

	@SerializedName("Resource")
	private Resource resource;

	@SerializedName("Task")
	private Task task;

	@SerializedName("Modified")
	private Date modified;

	/**
	 * UUID.fromString throws on a null or malformed id.
	 */
	public UUID getAssignmentUid() {
		return UUID.fromString(this.id);
	}

	/**
	 * Reads the id of the nested Resource, not the resourceId field, so the response must include
	 * the expanded Resource.
	 */
	public UUID getResourceUid() {
		return UUID.fromString(this.resource.getId());
	}

}
