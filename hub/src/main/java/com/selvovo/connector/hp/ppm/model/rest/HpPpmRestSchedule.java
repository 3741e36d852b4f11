/*
 * Carries a task's schedule as XML elements. Each constructor sets the start plus either an end
 * date or a duration, and leaves the third field null.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;

public class HpPpmRestSchedule {

	@XmlElement(name = "scheduledDuration")
	private Double scheduledDuration;

	@XmlElement(name = "scheduledStart")
	private String scheduledStart;

	@XmlElement(name = "scheduledEnd")
	private String scheduledEnd;

	public HpPpmRestSchedule() {
	}

	/**
	 * Used for tasks with fixed start and end dates; scheduledDuration stays null.
	 */
	public HpPpmRestSchedule(String scheduledStart, String scheduledEnd) {
		this.scheduledStart = scheduledStart;
		this.scheduledEnd = scheduledEnd;
	}

	/**
	 * Used when the length is known instead of the end date; scheduledEnd stays null.
	 */
	public HpPpmRestSchedule(Double scheduledDuration, String scheduledStart) {
		this.scheduledDuration = scheduledDuration;
		this.scheduledStart = scheduledStart;
	}
}
