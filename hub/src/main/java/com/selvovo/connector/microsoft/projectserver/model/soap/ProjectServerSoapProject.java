package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Project", namespace = ProjectServerNamespaces.PROJECT_DATA_SET)
public class ProjectServerSoapProject {
	@XmlElement(name = "PROJ_INFO_START_DATE", namespace = ProjectServerNamespaces.PROJECT_DATA_SET, required = false)
	private Date projInfoStartDate;

	public Date getStartDate() {
		// Returns a copy so callers cannot change the stored date. It returns null when the optional
		// start date is missing.
		return projInfoStartDate == null ? null : new Date(projInfoStartDate.getTime());
	}

}
