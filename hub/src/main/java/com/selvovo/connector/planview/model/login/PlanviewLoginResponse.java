/*
 * Receives the unmarshalled body of a LoginResponse element and exposes its LoginResult text
 * through getResult, which is null when that element is absent.
 */
package com.selvovo.connector.planview.model.login;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "LoginResponse", namespace = "http://schemas.planview.com/PVE/Core/2008/05/20")
public class PlanviewLoginResponse extends SoapBody {

	@XmlElement(name = "LoginResult", namespace = "http://schemas.planview.com/PVE/Core/2008/05/20")
	private String result;

	public String getResult() {
		return result;
	}

}
