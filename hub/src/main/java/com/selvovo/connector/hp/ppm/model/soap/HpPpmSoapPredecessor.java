/*
 * Binds one predecessor link of a task: the other task's id, whether the link is external, and the
 * relation type, each read or written through its field.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmSoapPredecessor {
	@XmlElement(name = "taskId", namespace = "http://mercury.com/ppm/pm/1.0")
	private Long taskId;
	@XmlElement(name = "isExternalPredecessor", namespace = "http://mercury.com/ppm/pm/1.0")
	private Boolean isExternalPredecessor;
	@XmlElement(name = "predRelationType", namespace = "http://mercury.com/ppm/pm/1.0")
	private String relationType;

	public HpPpmSoapPredecessor() {
	}

	/**
	 * Leaves isExternalPredecessor null, so that element is omitted when the bean is written.
	 */
	public HpPpmSoapPredecessor(Long taskId, String relationType) {
		this.taskId = taskId;
		this.relationType = relationType;
	}

	public Long getTaskId() {
		return taskId;
	}

	/**
	 * Null when the element was absent.
	 */
	public Boolean isExternal() {
		return isExternalPredecessor;
	}

	public String getRelationType() {
		return relationType;
	}
}
