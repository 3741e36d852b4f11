/*
 * Unmarshals the timeSheetLines root element into line objects that carry ids, work item
 * references and actuals.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "timeSheetLines", namespace = "http://www.hp.com/ppm/tm/")
public class TimeSheetLines {

	@XmlElement(name = "timeSheetLine")
	private List<TimeSheetLinesUpdate> timeSheetLines;

	
	/**
	 * Returns an immutable copy, or an empty list when no timeSheetLine element came back.
	 */
	public List<TimeSheetLinesUpdate> getTimeSheetLines() {
		return timeSheetLines == null ? ImmutableList.<TimeSheetLinesUpdate> of() : ImmutableList.copyOf(timeSheetLines);
	}
	
}
