/*
 * Empty reply to LinkObjects; it only lets the LinkObjectsResponse element be unmarshalled and
 * reads none of its content.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "LinkObjectsResponse", namespace = "urn:rtmService")
public class LinkObjectsResponse extends SoapBody {
}
