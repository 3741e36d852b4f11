/*
 * Reads the GetProjectDetailsResponse SOAP body, whose return element carries the project details
 * in the same project bean type used to ask for them.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.hp.ppm.model.HpPpmProject;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetProjectDetailsResponse", namespace = "http://mercury.com/ppm/pm/service/1.0")
public class GetProjectDetailsResponse extends SoapBody {
	@XmlElement(name = "return", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private HpPpmProject projectDetailReturn;

	/**
	 * Null when no return element came back.
	 */
	public HpPpmProject getProjectDetailReturn() {
		return projectDetailReturn;
	}
}
