/*
 * Pairs a day number with the effort booked on it. Only dayNum has a getter, so effort is written
 * out but never read back through this class.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "efforts")
public class TimeEfforts {

	@XmlElement(name = "dayNum")
	private Integer dayNum;

	@XmlElement(name = "effort")
	private Double effort;

	public TimeEfforts() {
	}

	public TimeEfforts(Integer dayNum, Double effort) {
		this.dayNum = dayNum;
		this.effort = effort;
	}

	public Integer getDayNum() {
		return dayNum;
	}
}
