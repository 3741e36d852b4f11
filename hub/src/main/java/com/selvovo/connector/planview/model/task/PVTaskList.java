/*
 * Wraps tasks into the list sent as the dtos element of create and update requests.
 */
package com.selvovo.connector.planview.model.task;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV DTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfTaskDto2", propOrder = { "tasks" })
public class PVTaskList {

	@XmlElement(name = "TaskDto2", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/TaskDto2/2012/08", nillable=true)
	private List<PVTask> tasks;

	// Package-private, so only this package builds lists. Each list holds exactly the one given
	// task, and a null task becomes a nil entry.
	PVTaskList(PVTask task) {
		this.tasks = new ArrayList<PVTask>();
		tasks.add(task);
	}

	@SuppressWarnings("unused")
	private PVTaskList() {
	};

}
