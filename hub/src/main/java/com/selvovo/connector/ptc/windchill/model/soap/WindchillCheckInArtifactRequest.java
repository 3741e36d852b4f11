/*
 * SOAP body for the Windchill CheckIn call, naming one item by ufid in the inherited ufids list,
 * with its matching SOAP action string.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "CheckIn")
public class WindchillCheckInArtifactRequest extends WindchillItemRequest {

	public static final String SOAP_ACTION = "urn:ie-soap:com.ptc.windchill.ws!CheckIn";

	public WindchillCheckInArtifactRequest(String ufid) {
		super(ufid);
	}

	public WindchillCheckInArtifactRequest() {
		// needed by JAXB
	}
}
