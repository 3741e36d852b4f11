/*
 * Maps the empty UpdateStatusResponse element of the Statusing service so the reply can be
 * unmarshalled; no content is read from it.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UpdateStatusResponse", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateStatusResponse extends SoapBody {
}
