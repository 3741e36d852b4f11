/*
 * Response body of login. The return element becomes sessionId, which getSessionId exposes; it is
 * null if the service sent no return element.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "loginResponse", namespace = "http://services")
public class PpmProLoginResponse extends SoapBody {

	@XmlElement(name = "return", namespace = "http://services")
	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}
}
