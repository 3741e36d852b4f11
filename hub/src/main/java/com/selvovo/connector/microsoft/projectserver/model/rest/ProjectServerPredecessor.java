/*
 * Gson-mapped task link from a task's Predecessors, with its id and linked tasks.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class ProjectServerPredecessor {
	
	@SerializedName("Id")
	private String id;
	
	/**
	 * The JSON "Start" task is the predecessor and "End" is the successor.
	 */
	@SerializedName("Start")
	private Task predecessorTask;

	@SerializedName("End")
	private Task successorTask;
	
	@Nullable
	public String getId() {
		return id;
	}

	@Nullable
	public Task getPredecessorTask() {
		return predecessorTask;
	}
	

}
