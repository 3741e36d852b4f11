/*
 * Request body for moveTasks. It names a target entity by id and type id, together with the tasks
 * to move.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "moveTasks", namespace = "http://services")
public class PpmProMoveTasksRequest extends SoapBody {
	
	@XmlElement private String targetEntityId;
	@XmlElement private String targetEntityTypeId;
	/**
	 * All task ids travel in this one string; this class neither splits it nor checks its format.
	 */
	@XmlElement private String taskIds;

	public PpmProMoveTasksRequest() {}

	public PpmProMoveTasksRequest(String targetEntityId, String targetEntityTypeId, String taskIds) {
		super();
		this.targetEntityId = targetEntityId;
		this.targetEntityTypeId = targetEntityTypeId;
		this.taskIds = taskIds;
	}


}
