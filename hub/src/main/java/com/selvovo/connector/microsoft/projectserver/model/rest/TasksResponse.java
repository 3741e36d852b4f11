/*
 * Exposes the results list of a tasks collection response.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import java.util.List;

public class TasksResponse extends ODataResponses<Task> {

	public List<Task> getTasks() {
		return this.getData().getResults();
	}
}
