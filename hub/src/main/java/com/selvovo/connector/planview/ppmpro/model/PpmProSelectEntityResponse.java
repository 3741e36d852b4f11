package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * 
 * e.g.
 * <soapenv:Body> <ns:selectEntityResponse xmlns:ns="http://services"> <ns:return> <ams:entityId>111000371</ams:entityId>
 * <ams:entityTypeId>1</ams:entityTypeId> <ams:fields> <ams:elementValue>000371</ams:elementValue>
 * <ams:id>000000100</ams:id> </ams:fields> <ams:fields> <ams:elementValue>Activity Assignment</ams:elementValue>
 * <ams:id>XTSCLR</ams:id> </ams:fields> </ns:return> </ns:selectEntityResponse> </soapenv:Body>
 * 
 * 
 */
@XmlRootElement(name = "selectEntityResponse", namespace = "http://services")
public class PpmProSelectEntityResponse extends SoapBody {

	/**
	 * Null when the reply has no "return" element, so callers must check before use.
	 */
	@Nullable
	@XmlElement(name = "return", namespace = "http://services")
	private PpmProEntityObject entityObject;

	public PpmProEntityObject getEntityObject() {
		return entityObject;
	}

}
