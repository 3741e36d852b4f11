/*
 * Extends the shared status type with the project DTO reported for one result entry, read from its
 * Dto child element.
 */
package com.selvovo.connector.planview.model.project;

import com.selvovo.connector.planview.model.PlanviewOpenSuiteStatus;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProjectStatus2", propOrder = { "project" })
public class PVProjectStatus extends PlanviewOpenSuiteStatus {

	@XmlElement(name = "Dto", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/ProjectStatus/2012/08", required = false)
	private PVProject project;

	// Returns null when the status had no Dto element.
	public PVProject getProject() {
		return project;
	}

}
