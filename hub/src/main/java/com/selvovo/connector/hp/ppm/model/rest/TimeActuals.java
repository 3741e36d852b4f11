/*
 * Groups the actual rows of a timesheet line under an actuals element, with an optional
 * actualsType.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "actuals")
public class  TimeActuals {

	@XmlElement(name = "actual")
	private List<TimeActual> actuals;
	
	@XmlElement(name = "actualsType")
	private String actualsType;

	public TimeActuals() {
	}

	/**
	 * actualsType stays null here, so JAXB omits it from the XML.
	 */
	public TimeActuals(List<TimeActual> actuals) {
		this.actuals = actuals;
	}

	public TimeActuals(List<TimeActual> actuals, String actualsType) {
		this.actuals = actuals;
		this.actualsType = actualsType;
	}
	
	/**
	 * Returns an immutable copy, or an empty list when none were set or parsed.
	 */
	public List<TimeActual> getActuals() {
		return actuals == null ? ImmutableList.<TimeActual> of()
				: ImmutableList.copyOf(actuals);
	}
}
