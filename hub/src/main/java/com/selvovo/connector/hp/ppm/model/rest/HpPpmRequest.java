/*
 * Maps a request document in the dm namespace with its type, description, id and wrapped lists of
 * field values, references, notes and actions. JAXB binds the fields directly, and addField,
 * setRequestType and setNotes let code build or change a request in memory. The list getters give
 * read-only views, or empty lists when a wrapper was absent, except the action list, which is
 * returned as bound.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "request", namespace = "http://www.hp.com/ppm/dm")
@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmRequest {

	@XmlElement
	private String requestType;

	@XmlElement
	private String description;

	@XmlElement
	private Long id;

	/**
	 * nillable makes JAXB write the fields wrapper as a nil element when the list is null, instead
	 * of leaving it out.
	 */
	@XmlElementWrapper(name = "fields", nillable = true)
	@XmlElement(name = "field")
	private List<RequestFieldValue> fields;

	@XmlElementWrapper(name = "references")
	@XmlElement(name = "reference")
	private List<HpPpmReference> references;

	@XmlElementWrapper(name = "notes")
	@XmlElement(name = "note")
	private List<HpPpmRequestDefaultNamespaceNote> notes;

	@XmlElementWrapper(name = "actionLines")
	@XmlElement(name = "actions")
	private List<HpPpmActions> actionLines;

	public Long getId() {
		return id;
	}

	public String getRequestType() {
		return requestType;
	}

	public String getDescription() {
		return description;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public List<RequestFieldValue> getFields() {
		return fields == null ? Collections.<RequestFieldValue> emptyList() : Collections.unmodifiableList(fields);
	}

	public RequestFieldValue getField(String token) {
		// Scans in list order, so with duplicate tokens the first match wins; Objects.equals also
		// lets a null token match a field whose token is null.
		for (RequestFieldValue field : getFields()) {
			if (Objects.equals(field.getToken(), token)) {
				return field;
			}
		}
		// No match throws rather than returning null.
		throw new ConnectorException("Field with token: " + token + " does not exist");
	}

	public void addField(RequestFieldValue field) {
		// Creates the list on first use, so adding works even when the fields wrapper was absent
		// from the XML.
		if (fields == null) {
			fields = new ArrayList<RequestFieldValue>();
		}
		fields.add(field);
	}

	public List<HpPpmReference> getReferences() {
		return references == null ? Collections.<HpPpmReference> emptyList() : Collections.unmodifiableList(references);
	}

	public List<HpPpmRequestDefaultNamespaceNote> getNotes() {
		return notes == null ? Collections.<HpPpmRequestDefaultNamespaceNote> emptyList() : Collections
				.unmodifiableList(notes);
	}

	public void setNotes(List<HpPpmRequestDefaultNamespaceNote> notes) {
		this.notes = notes;
	}

	public List<HpPpmActions> getActionNames() {
		return actionLines;
	}
}
