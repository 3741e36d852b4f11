/*
 * Reply to FindModifiedObjects holding the matching requirements under results.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FindModifiedObjectsResponse", namespace = "urn:rtmService")
public class FindModifiedObjectsResponse extends SoapBody {
	@XmlElement(name = "results", required = true)
	private RequirementList results;

	/**
	 * Marked nullable even though the element is required: if the reply lacks a results element
	 * the field stays null, so callers must check it before use.
	 */
	public @Nullable RequirementList getResults() {
		return results;
	}
}
