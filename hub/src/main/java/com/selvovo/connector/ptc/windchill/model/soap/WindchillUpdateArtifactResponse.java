/*
 * Binds the Windchill UpdateResponse root element with no fields, so none of the reply's content
 * is mapped.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UpdateResponse", namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws")
public class WindchillUpdateArtifactResponse extends SoapBody {

}
