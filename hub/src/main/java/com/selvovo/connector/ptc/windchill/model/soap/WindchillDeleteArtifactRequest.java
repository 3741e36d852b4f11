/*
 * SOAP body for the Windchill Delete call, naming one item by ufid in the inherited ufids list,
 * with its matching SOAP action string.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "Delete")
public class WindchillDeleteArtifactRequest extends WindchillItemRequest {

	public static final String SOAP_ACTION = "urn:ie-soap:com.ptc.windchill.ws!Delete";

	public WindchillDeleteArtifactRequest(String ufid) {
		super(ufid);
	}

	public WindchillDeleteArtifactRequest() {
		// needed by JAXB
	}
}
