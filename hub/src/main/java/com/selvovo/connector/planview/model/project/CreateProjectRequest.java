/*
 * Forms the SOAP body of a project Create call. It is marshalled as a Create root element whose
 * dtos child wraps the project list. With FIELD access, JAXB reads the private field directly.
 */
package com.selvovo.connector.planview.model.project;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Create", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08")
public class CreateProjectRequest extends SoapBody {

	@XmlElement(name = "dtos", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08", required = false)
	private PVProjectList projects;

	/**
	 * Replaces any earlier list with a new one holding only this project, so a second call drops
	 * the first project instead of appending; if never called, dtos is omitted.
	 */
	public void setTask(PVProject project) {
		this.projects = new PVProjectList(project);
	}

}
