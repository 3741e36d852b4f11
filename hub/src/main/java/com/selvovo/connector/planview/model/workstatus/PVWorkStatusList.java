/*
 * Wrapper that writes a list of work status DTOs as repeated WorkStatusDto2 elements inside a
 * request's workStatusDtos element.
 */
package com.selvovo.connector.planview.model.workstatus;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * List of work status entries sent in an update request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfWorkStatusDto2", propOrder = { "workStatuses" })
public class PVWorkStatusList {

	@XmlElement(name = "WorkStatusDto2", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/WorkStatusDto/2012/11", nillable = true)
	private List<PVWorkStatus> workStatuses = new ArrayList<PVWorkStatus>();

	// Private, so only JAXB, through reflection, creates an empty instance.
	private PVWorkStatusList() {
		// no-arg constructor for JAXB
	}

	// Package-private. It builds a single-entry list, which is the shape UpdateWorkStatusRequest
	// sends, and adds the argument as given.
	PVWorkStatusList(final PVWorkStatus pvActivity) {
		workStatuses.add(pvActivity);
	}

}
