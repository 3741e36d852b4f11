/*
 * Response body for getEntityNotes. Its single return element wraps a
 * PpmProGetEntityNotesResponseReturn, whose notes this class passes on.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getEntityNotesResponse", namespace = "http://services")
public class PpmProGetEntityNotesResponse extends SoapBody {

	@XmlElement(name = "return", namespace = "http://services")
	private PpmProGetEntityNotesResponseReturn entityNotesreturn;

	public List<PpmProEntityNote> getNotes() {
		// With no return element, callers get an empty list rather than null.
		if (entityNotesreturn == null) {
			return ImmutableList.of();
		}
		// Null, empty and nil-first-entry handling is left to the wrapper's getNotes.
		return entityNotesreturn.getNotes();
	}

}
