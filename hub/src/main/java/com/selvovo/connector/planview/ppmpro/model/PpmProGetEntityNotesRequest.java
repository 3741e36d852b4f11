/*
 * Request body for getEntityNotes, naming the entity by type id and entity id, plus the kind of
 * note to fetch.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getEntityNotes", namespace = "http://services")
public class PpmProGetEntityNotesRequest extends SoapBody {

	@XmlElement
	private String entityTypeId;

	@XmlElement
	private String entityId;

	@XmlElement
	private String noteTypeId;

	public PpmProGetEntityNotesRequest() {
	}

	/**
	 * Argument order is type id, entity id, note type id. All three are strings, so a swapped call
	 * still compiles.
	 */
	public PpmProGetEntityNotesRequest(String entityTypeId, String entityId, String noteTypeId) {
		this.entityTypeId = entityTypeId;
		this.entityId = entityId;
		this.noteTypeId = noteTypeId;
	}
}
