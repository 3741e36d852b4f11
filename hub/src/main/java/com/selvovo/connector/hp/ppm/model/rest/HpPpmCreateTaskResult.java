/*
 * Reads the id from a createTaskResult XML document in the pm namespace; the id is null if the
 * element is absent.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "createTaskResult", namespace = "http://www.hp.com/ppm/pm")
@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmCreateTaskResult {
	@XmlElement(name = "id")
	private Long id;

	public Long getId() {
		return id;
	}
}
