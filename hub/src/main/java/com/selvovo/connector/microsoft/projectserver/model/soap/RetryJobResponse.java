/*
 * Empty JAXB root type for the RetryJobResponse element; it declares no fields, so no reply
 * content is mapped onto it.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RetryJobResponse", namespace = "http://schemas.microsoft.com/office/project/server/webservices/QueueSystem/")
public class RetryJobResponse extends SoapBody {

}
