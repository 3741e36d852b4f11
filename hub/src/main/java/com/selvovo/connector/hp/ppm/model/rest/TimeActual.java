/*
 * One actual row of a timesheet line, holding per-day efforts under the actual element.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "actual")
public class TimeActual {

	@XmlElement(name = "efforts")
	private List<TimeEfforts> efforts;

	public TimeActual() {
	}

	public TimeActual(List<TimeEfforts> efforts) {
		this.efforts = efforts;
	}

	/**
	 * Returns an immutable copy, so callers can't change the stored list. Gives an empty list when
	 * no efforts were set.
	 */
	public List<TimeEfforts> getEfforts() {
		return efforts == null ? ImmutableList.<TimeEfforts> of()
				: ImmutableList.copyOf(efforts);
	}
}
