/*
 * Carries the ids of the tasks to move and the id of the task they go after, written as a move
 * element in the pm namespace. It has no getters, so values enter only through the constructor or
 * JAXB.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request body for moving tasks after another task.
 */
@XmlRootElement(name = "move", namespace = "http://www.hp.com/ppm/pm")
@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmRestMoveRequest {

	/**
	 * With no wrapper, each id becomes its own movedTaskIds element.
	 */
	@XmlElement(name = "movedTaskIds")
	private List<Long> movedTaskIds;

	@XmlElement(name = "afterTaskId")
	private Long afterTaskId;

	public HpPpmRestMoveRequest() {
	}

	public HpPpmRestMoveRequest(List<Long> movedTaskIds, Long afterTaskId) {
		this.movedTaskIds = movedTaskIds;
		this.afterTaskId = afterTaskId;
	}

}
