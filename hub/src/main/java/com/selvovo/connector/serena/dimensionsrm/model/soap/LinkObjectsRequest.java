/*
 * LinkObjects request that links one parent object to child objects of a given class.
 * UpdateRelationshipRequest holds all the fields and their marshalling, and this class only
 * supplies the root element name.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.connector.serena.dimensionsrm.model.StringList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "LinkObjects", namespace = "urn:rtmService")
public class LinkObjectsRequest extends UpdateRelationshipRequest {
	public LinkObjectsRequest(String parentClassName, String parentPUID, String childClassName, StringList childPUIDs) {
		super(parentClassName, parentPUID, childClassName, childPUIDs);
	}

	public LinkObjectsRequest() {
	}
}
