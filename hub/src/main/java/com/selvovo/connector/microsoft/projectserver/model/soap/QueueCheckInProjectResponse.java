/*
 * Empty JAXB root type for the QueueCheckInProjectResponse element; it declares no fields, so no
 * child content of the reply is mapped onto it.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueueCheckInProjectResponse", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class QueueCheckInProjectResponse extends SoapBody {
}
