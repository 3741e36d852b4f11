/*
 * Wraps a single project id as the projectId element in the pm namespace; it has no getter.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlElement;

public class WorkPlanInput {

	@XmlElement(name = "projectId", namespace = "http://mercury.com/ppm/pm/1.0")
	private Long projectId;

	/**
	 * Default constructor for JAXB
	 */
	public WorkPlanInput() {
	}

	public WorkPlanInput(Long projectId) {
		this.projectId = projectId;
	}
}
