/*
 * Unmarshals one timesheet period, keeping its start date and type as strings. The fields are
 * bound directly, and neither value is parsed or checked here.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "period", namespace = "http://www.hp.com/ppm/tm/")
@XmlAccessorType(XmlAccessType.FIELD)
public class TimePeriod {

	@XmlElement(name = "startDate")
	private String startDate;

	@XmlElement(name = "type")
	private String type;

	public String getStartDate() {
		return startDate;
	}
	
	public String getType() {
		return type;
	}
}
