/*
 * Binds one project-plan task to the task XML element, and JAXB reads and writes the fields
 * directly. The four-argument constructor builds a light task from a name, start and end dates and
 * an optional role. The nine-argument one builds a fuller task with id, version, type, duration,
 * status and predecessors. No constructor sets workplanId or seq, so their getters only return
 * values filled in by unmarshalling.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "task", namespace = "http://www.hp.com/ppm/pm")
@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmRestTask {

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "workplanId")
	private Long workplanId;

	@XmlElement(name = "id")
	private Long id;

	@XmlElement(name = "seq")
	private Long seq;

	@XmlElement(name = "version")
	private Long version;

	@XmlElement(name = "type")
	private String type;

	@XmlElement(name = "schedule")
	private HpPpmRestSchedule schedule;

	@XmlElement(name = "role")
	private HpPpmRestRole role;

	@XmlElement(name = "status")
	private Integer status;

	@XmlElement(name = "predecessor")
	private List<HpPpmRestPredecessor> predecessors;

	public HpPpmRestTask() {
	}

	/**
	 * assignedRole may be null; JAXB then leaves the role element out of the marshalled task.
	 */
	public HpPpmRestTask(String name, String scheduledStart, String scheduledEnd, @Nullable HpPpmRestRole assignedRole) {		
		this.name = name;
		this.schedule = new HpPpmRestSchedule(scheduledStart, scheduledEnd);
		this.role = assignedRole;
	}
	
	/**
	 * The schedule gets a duration and a start but no end date, unlike the four-argument form.
	 */
	public HpPpmRestTask(String name, Long id, Long version, String type,
			Double scheduledDuration, String scheduledStart, Integer status,
			List<HpPpmRestPredecessor> predecessors, HpPpmRestRole role) {
		this.name = name;
		this.id = id;
		this.version = version;
		this.type = type;
		this.schedule = new HpPpmRestSchedule(scheduledDuration, scheduledStart);
		this.status = status;
		this.predecessors = predecessors;
		this.role = role;
	}
	
	public Long getId() {
		return id;
	}
	
	public Long getVersion() {
		return version;
	}
	
	public Long getWorkplanId() {
		return workplanId;
	}
	
	public Long getSequence() {
		return seq;
	}
}
