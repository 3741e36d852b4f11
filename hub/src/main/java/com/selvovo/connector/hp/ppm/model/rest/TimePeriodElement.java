package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A time period found for a period type and date; the dates are in UTC string form.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TimePeriodElement {

	/**
	 * Only JAXB fills these fields by field access; there are no setters, so callers can only read
	 * an unmarshalled period.
	 */
	@XmlElement(name = "id")
	private String id;

	@XmlElement(name = "startDate")
	private String startDate;

	@XmlElement(name = "endDate")
	private String endDate;

	public String getId() {
		return id;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
