/*
 * JAXB-mapped SOAP body for the Project service's ReadProjectEntities operation. It asks for one
 * kind of entity of one project. The constructor turns the project UUID into a string and the
 * entity type into its integer code.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReadProjectEntities", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class ReadProjectEntitiesRequest extends SoapBody {
	public static final String ACTION = "http://schemas.microsoft.com/office/project/server/webservices/Project/ReadProjectEntities";

	@XmlElement(name = "projectUid", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private String projectUid;

	/**
	 * Sent as the integer code under the element name ProjectEntityType, capitalized, unlike
	 * projectUid.
	 */
	@XmlElement(name = "ProjectEntityType", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/", required = true)
	private int projectEntityType;

	/**
	 * Both arguments must be non-null; one is converted with toString and the other with getCode.
	 */
	public ReadProjectEntitiesRequest(UUID projectUid, ProjectEntityType entityType) {
		this.projectUid = projectUid.toString();
		// Only the numeric code is kept here, not the ProjectEntityType value itself.
		projectEntityType = entityType.getCode();
	}

	@SuppressWarnings("unused")
	private ReadProjectEntitiesRequest() {
		//for jaxb
	}
}
