/*
 * Request body for the login operation. It carries a username and password as plain string
 * elements, and this class marshals the password exactly as it was given.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "login", namespace = "http://services")
public class PpmProLoginRequest extends SoapBody {

	@XmlElement private String username;

	@XmlElement private String password;

	public PpmProLoginRequest() {
		super();
	}

	public PpmProLoginRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}

}
