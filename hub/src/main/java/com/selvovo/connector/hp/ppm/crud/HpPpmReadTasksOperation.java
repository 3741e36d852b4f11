/*
 * Reads tasks by id through the SOAP ProjectService. It wraps the ids in a ReadTasksRequest and
 * returns the task list from the response as received.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapTask;
import com.selvovo.connector.hp.ppm.model.soap.ReadTasksRequest;
import com.selvovo.connector.hp.ppm.model.soap.ReadTasksResponse;

import java.util.List;

public class HpPpmReadTasksOperation {

	private final SoapClient client;

	public HpPpmReadTasksOperation(SoapClient client) {
		this.client = client;
	}

	public List<HpPpmSoapTask> readTasks(List<Long> ids) {
		ReadTasksRequest readRequest = new ReadTasksRequest(ids);
		ReadTasksResponse readResponse = client.doCall("ProjectService", ReadTasksResponse.class, readRequest);
		return readResponse.getTasks();
	}
}
