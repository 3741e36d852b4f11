package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Predecessor of a task as written in a REST task update; the relation type is a short code such
 * as "FS".
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmRestPredecessor {

	/**
	 * There are no getters. The fields are only written out through field access.
	 */
	@XmlElement(name = "taskId")
	private Long taskId;

	@XmlElement(name = "relationType")
	private String relationType;

	/**
	 * JAXB needs a no-argument constructor to create the object.
	 */
	public HpPpmRestPredecessor() {
	}

	public HpPpmRestPredecessor(Long taskId, String relationType) {
		this.taskId = taskId;
		this.relationType = relationType;
	}
}
