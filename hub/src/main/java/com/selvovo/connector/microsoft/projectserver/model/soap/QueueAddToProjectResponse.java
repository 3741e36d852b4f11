/*
 * Maps the reply to QueueAddToProject; it declares no fields, so none of the reply's content is
 * read, and a successful unmarshal is all it gives.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueueAddToProjectResponse", namespace = ProjectServerNamespaces.PROJECT)
public class QueueAddToProjectResponse extends SoapBody {

	public QueueAddToProjectResponse() {
		super();
	}

}
