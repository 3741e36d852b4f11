/*
 * Exposes the single task in a task response.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

public class TaskResponse extends ODataResponse<Task> {

	public Task getTask() {
		return getData();
	}
}
