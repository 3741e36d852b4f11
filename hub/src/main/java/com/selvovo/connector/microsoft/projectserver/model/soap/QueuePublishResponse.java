/*
 * Empty JAXB root type for the QueuePublishResponse element; it declares no fields, so no reply
 * content is mapped onto it.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueuePublishResponse", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class QueuePublishResponse extends SoapBody {
}
