/*
 * Wraps project DTOs as repeated ProjectDto2 elements inside a request's dtos element.
 */
package com.selvovo.connector.planview.model.project;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class PVProjectList {

	@XmlElement(name = "ProjectDto2", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/ProjectDto2/2012/08", nillable = true)
	private List<PVProject> projects;

	// For marshall
	private PVProjectList() {
	}

	/**
	 * Package-private, so request classes in this package build it; it holds one project, and a
	 * null one marshals as a nil element.
	 */
	PVProjectList(PVProject project) {
		this.projects = new ArrayList<PVProject>();
		this.projects.add(project);
	}
}
