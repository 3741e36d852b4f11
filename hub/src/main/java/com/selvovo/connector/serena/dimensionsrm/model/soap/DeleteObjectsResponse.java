/*
 * Reply to DeleteObjects that exposes the server's boolean result.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DeleteObjectsResponse", namespace = "urn:rtmService")
public class DeleteObjectsResponse extends SoapBody {
	/**
	 * A primitive, so a reply without a result element reads as false rather than null.
	 */
	@XmlElement(name = "result")
	private boolean result;

	public boolean isResult() {
		return result;
	}
}
