/*
 * Carries a task's schedule bound to XML in the pm namespace: start and finish as unparsed
 * strings, effort and duration as Doubles, plus a constraint type and date. The public
 * two-argument constructor sets only start and finish and leaves the other four fields null, while
 * the package-private constructor sets all six. Equality and hash code cover all six fields, so
 * two beans with the same dates but different effort are not equal.
 */
package com.selvovo.connector.hp.ppm.model;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("nullness")
public class SchedulingBean {

	/**
	 * Dates stay as the text read from XML; nothing in this class parses or checks their format.
	 */
	@XmlElement(name = "scheduledStart", namespace = "http://mercury.com/ppm/pm/1.0")
	private String scheduledStart;

	@XmlElement(name = "scheduledFinish", namespace = "http://mercury.com/ppm/pm/1.0")
	private String scheduledFinish;

	/**
	 * Boxed, so an element missing from the XML leaves null here rather than 0.0.
	 */
	@XmlElement(name = "scheduledEffort", namespace = "http://mercury.com/ppm/pm/1.0")
	private Double scheduledEffort;

	@XmlElement(name = "scheduledDuration", namespace = "http://mercury.com/ppm/pm/1.0")
	private Double scheduledDuration;

	@XmlElement(name = "constraintType", namespace = "http://mercury.com/ppm/pm/1.0")
	private String constraintType;

	@XmlElement(name = "constraintDate", namespace = "http://mercury.com/ppm/pm/1.0")
	private String constraintDate;

	/**
	 * Default constructor for JAXB
	 */
	public SchedulingBean() {
	}

	/**
	 * Constructor to create scheduled start and finish
	 * 
	 * @param scheduledStart
	 * @param scheduledFinish
	 */
	public SchedulingBean(String scheduledStart, String scheduledFinish) {
		// Effort, duration and both constraint fields stay null after this constructor.
		this.scheduledStart = scheduledStart;
		this.scheduledFinish = scheduledFinish;
	}

	@Nullable
	public String getScheduledStart() {
		return scheduledStart;
	}

	@Nullable
	public String getScheduledFinish() {
		return scheduledFinish;
	}

	public Double getScheduledEffort() {
		return scheduledEffort;
	}

	public Double getScheduledDuration() {
		return scheduledDuration;
	}

	public String getConstraintType() {
		return constraintType;
	}

	@Nullable
	public String getConstraintDate() {
		return constraintDate;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			SchedulingBean schedulingBeanToCompare = (SchedulingBean) obj;
			// Objects.equals counts null on both sides as a match, so two beans built with the
			// same start and finish through the two-argument constructor are equal.
			return Objects.equals(scheduledStart, schedulingBeanToCompare.scheduledStart)
					&& Objects.equals(scheduledFinish, schedulingBeanToCompare.scheduledFinish)
					&& Objects.equals(scheduledEffort, schedulingBeanToCompare.scheduledEffort)
					&& Objects.equals(scheduledDuration, schedulingBeanToCompare.scheduledDuration)
					&& Objects.equals(constraintType, schedulingBeanToCompare.constraintType)
					&& Objects.equals(constraintDate, schedulingBeanToCompare.constraintDate);
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, which keeps equal beans at equal hash
		// codes.
		return Objects.hash(scheduledStart, scheduledFinish, scheduledEffort, scheduledDuration, constraintType,
				constraintDate);
	}

	@SuppressWarnings("unused")
	SchedulingBean(String scheduledStart, String scheduledFinish, Double scheduledEffort, Double scheduledDuration,
			String constraintType, String constraintDate) {

		this.scheduledStart = scheduledStart;
		this.scheduledFinish = scheduledFinish;
		this.scheduledEffort = scheduledEffort;
		this.scheduledDuration = scheduledDuration;
		this.constraintType = constraintType;
		this.constraintDate = constraintDate;
	}
}
