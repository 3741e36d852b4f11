/*
 * JAXB-mapped reply to ReadProjectEntities. Both getters reach into the same ProjectDataSet,
 * through the result and its diffgram, and return either its task custom field rows or its project
 * entry.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReadProjectEntitiesResponse", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class ReadProjectEntitiesResponse extends SoapBody {

	@XmlElement(name = "ReadProjectEntitiesResult", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
	private ReadProjectEntitiesResult result;

	/**
	 * Expects the result, its diffgram and the dataset all to be present; there are no null
	 * checks, so a reply lacking any of them throws NullPointerException.
	 */
	public List<TaskCustomFields> getTaskCustomFields() {
		return result.getDiffgram().getProjectDataSet().getTaskCustomFields();
	}

	/**
	 * Follows the same unchecked chain as getTaskCustomFields, so it has the same requirement that
	 * every level is present.
	 */
	public ProjectServerSoapProject getProject() {
		return result.getDiffgram().getProjectDataSet().getProject();
	}

}
