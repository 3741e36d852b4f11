/*
 * Empty SOAP body for the CheckOutProjectResponse element, so the reply can be unmarshalled even
 * though it has no fields.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CheckOutProjectResponse", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Project/")
public class CheckOutProjectResponse extends SoapBody {
}
