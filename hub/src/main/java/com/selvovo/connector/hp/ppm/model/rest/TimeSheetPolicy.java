package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One timesheet policy: a name and value pair.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TimeSheetPolicy {

	/**
	 * Both fields stay null when the element is missing from the XML, since only JAXB sets them.
	 */
	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "value")
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
