/*
 * Empty SOAP body that JAXB maps from a CancelCheckOutResponse element; it carries no data beyond
 * its element name.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "CancelCheckOutResponse")
public class WindchillCancelCheckOutArtifactResponse extends SoapBody {
}
