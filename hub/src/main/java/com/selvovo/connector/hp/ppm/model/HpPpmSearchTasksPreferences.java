/*
 * Task search preferences that add a maximum task count and a project filter, both bound as
 * pm-namespace elements.
 */
package com.selvovo.connector.hp.ppm.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmSearchTasksPreferences extends HpPpmSearchArtifactsPreferences {

	@XmlElement(name = "maximumTasksToShow", namespace = "http://mercury.com/ppm/pm/1.0")
	private int maximumTasksToShow;

	@XmlElement(name = "projectNames", namespace = "http://mercury.com/ppm/pm/1.0")
	private String projectNames;

	public HpPpmSearchTasksPreferences() {

	}

	/**
	 * The projectId argument is stored as the projectNames element, and maximumTasksToShow is what
	 * getMaximumArtifactsToShow returns.
	 */
	public HpPpmSearchTasksPreferences(int startSearchPosition, int maximumTasksToShow, String projectId) {
		this.startSearchPosition = startSearchPosition;
		this.maximumTasksToShow = maximumTasksToShow;
		this.projectNames = projectId;
	}

	@Override
	public int getMaximumArtifactsToShow() {
		return maximumTasksToShow;
	}
}
