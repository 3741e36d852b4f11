/*
 * Unmarshals the periods root element, keeping one period element rather than a list.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "periods", namespace = "http://www.hp.com/ppm/tm/")
public class TimePeriods {

	@XmlElement(name = "period")
	private TimePeriodElement period;

	public TimePeriodElement getPeriod() {
		return period;
	}
}
