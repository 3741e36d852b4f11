/*
 * Reads the ReadTasksResponse SOAP body, one task bean per return element.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ReadTasksResponse", namespace = "http://mercury.com/ppm/pm/service/1.0")
public class ReadTasksResponse extends SoapBody {
	@XmlElement(name = "return", namespace = "http://mercury.com/ppm/pm/service/1.0")
	private List<HpPpmSoapTask> tasks;

	/**
	 * Returns the bound list directly, and null when no return element came back.
	 */
	public List<HpPpmSoapTask> getTasks() {
		return tasks;
	}
}
