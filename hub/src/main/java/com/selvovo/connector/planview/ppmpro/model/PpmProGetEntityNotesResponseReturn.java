/*
 * JAXB model of the return element of getEntityNotes. It holds the entity type and id the notes
 * belong to, the note type, and the notes themselves. Only the notes are exposed, through a getter
 * that normalises the list the same way PpmProEntityNote does for child notes.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class PpmProGetEntityNotesResponseReturn extends SoapBody {

	/**
	 * Because the element is nillable, a nil note element unmarshals as a null entry. When that
	 * entry comes first, getNotes returns an empty list.
	 */
	@XmlElement(name = "note", namespace = "http://objects.services/xsd", nillable = true)
	private List<PpmProEntityNote> notes;

	@XmlElement(name = "entityId", namespace = "http://objects.services/xsd")
	private String entityId;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String entityTypeId;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String noteTypeId;

	/**
	 * @return the notes
	 */
	public List<PpmProEntityNote> getNotes() {
		return (notes == null || notes.isEmpty() || notes.get(0) == null) ? ImmutableList.<PpmProEntityNote> of()
				: ImmutableList.copyOf(notes);
	}
}
