/*
 * Binds a timeSheets REST response and hands its timeSheet entries out as an immutable list.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "timeSheets", namespace = "http://www.hp.com/ppm/tm/")
public class TimeSheets {

	@XmlElement(name = "timeSheet")
	private List<TimeSheet> timeSheetList;

	public List<TimeSheet> getTimeSheets() {
		// An absent element leaves the field null, so callers get an empty list; otherwise they
		// get a copy, so later changes to the field don't show through.
		return this.timeSheetList == null ? ImmutableList.<TimeSheet> of() : ImmutableList.copyOf(this.timeSheetList);
	}

}
