/*
 * Reply to FindObjects, read from an element named result; the FindModifiedObjects and
 * GetObjectsInCollection replies use results instead. The getter returns null when that element is
 * absent.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FindObjectsResponse", namespace = "urn:rtmService")
public class FindObjectsResponse extends SoapBody {
	@XmlElement(name = "result", required = true)
	private RequirementList result;

	public RequirementList getResult() {
		return result;
	}
}
