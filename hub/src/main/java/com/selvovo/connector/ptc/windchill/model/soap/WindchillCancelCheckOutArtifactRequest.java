/*
 * SOAP body for the Windchill CancelCheckOut call on one item, which is named by ufid in the
 * inherited ufids list. SOAP_ACTION holds the matching action string.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "CancelCheckOut")
public class WindchillCancelCheckOutArtifactRequest extends WindchillItemRequest {

	public static final String SOAP_ACTION = "urn:ie-soap:com.ptc.windchill.ws!CancelCheckOut";

	public WindchillCancelCheckOutArtifactRequest(String ufid) {
		super(ufid);
	}

	public WindchillCancelCheckOutArtifactRequest() {
		// needed by JAXB
	}
}
