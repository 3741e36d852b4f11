package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Reference attached to a request: a URL reference (web link) or a link to another request, in
 * which case the task id names that request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmReference {

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "description")
	private String description;

	@XmlElement(name = "referenceUrl")
	private String referenceUrl;

	/**
	 * Kept as the server's text; nothing is parsed here.
	 */
	@XmlElement(name = "creationDate")
	private String creationDate;

	/**
	 * Boxed, so an absent element stays null rather than 0.
	 */
	@XmlElement(name = "taskId")
	private Long taskId;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getReferenceUrl() {
		return referenceUrl;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public Long getTaskId() {
		return taskId;
	}
}
