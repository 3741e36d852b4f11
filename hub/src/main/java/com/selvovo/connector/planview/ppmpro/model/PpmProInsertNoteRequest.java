/*
 * Request body for insertNote. It attaches a note with a title and content to a parent entity,
 * which is named by its type id and id.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "insertNote", namespace = "http://services")
public class PpmProInsertNoteRequest extends SoapBody {

	@XmlElement private String parentEntityTypeId;
	@XmlElement private String parentId;
	@XmlElement private String title;
	@XmlElement private String content;

	/**
	 * No-argument constructor for JAXB; all four fields stay null.
	 */
	public PpmProInsertNoteRequest() {
		super();
	}

	public PpmProInsertNoteRequest(String parentEntityTypeId, String parentId,
			String title, String content) {
		super();
		this.parentEntityTypeId = parentEntityTypeId;
		this.parentId = parentId;
		this.title = title;
		this.content = content;
	}

}
