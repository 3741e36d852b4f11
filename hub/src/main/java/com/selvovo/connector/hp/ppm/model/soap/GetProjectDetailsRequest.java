/*
 * Body of a getProjectDetails SOAP call, sending a project bean as projectInput in the project
 * management service namespace.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.hp.ppm.model.HpPpmProject;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getProjectDetails")
public class GetProjectDetailsRequest extends SoapBody {
	@XmlElement(name = "projectInput", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private HpPpmProject projectInput;

	/**
	 * No-argument constructor for JAXB; it leaves projectInput null.
	 */
	public GetProjectDetailsRequest() {
	}

	public GetProjectDetailsRequest(HpPpmProject projectInput) {
		this.projectInput = projectInput;
	}
}
