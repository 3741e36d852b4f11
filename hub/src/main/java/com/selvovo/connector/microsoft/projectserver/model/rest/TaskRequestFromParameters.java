/*
 * Request body that sends the given task properties as the OData "parameters".
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

import java.util.Map;

public class TaskRequestFromParameters extends ODataRequest<Map<String, Object>> {

	public TaskRequestFromParameters(Map<String, Object> task) {
		this.setParameters(task);
	}

}
