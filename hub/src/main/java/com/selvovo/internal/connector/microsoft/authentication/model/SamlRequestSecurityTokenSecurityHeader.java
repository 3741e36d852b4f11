package com.selvovo.internal.connector.microsoft.authentication.model;

import com.selvovo.artifacts.soap.SoapHeader;
import com.selvovo.internal.connector.microsoft.authentication.SharePointOnlineSamlAuthenticator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * WS-Security header carrying the user's credentials as a username token, marked mustUnderstand.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Security", namespace = SharePointOnlineSamlAuthenticator.SAML_SECURITY)
public class SamlRequestSecurityTokenSecurityHeader implements SoapHeader {

	/**
	 * With field access, JAXB reads these private fields directly, so no getters are needed.
	 */
	static class UsernameToken {
		@XmlElement(name = "Username", namespace = SharePointOnlineSamlAuthenticator.SAML_SECURITY)
		private String username;

		@XmlElement(name = "Password", namespace = SharePointOnlineSamlAuthenticator.SAML_SECURITY)
		private String password;
	}

	@XmlAttribute(name = "mustUnderstand", namespace = SharePointOnlineSamlAuthenticator.SOAP_ENVELOPE)
	private final String mustUnderstand = "1";

	@XmlElement(name = "UsernameToken", namespace = SharePointOnlineSamlAuthenticator.SAML_SECURITY)
	private final UsernameToken usernameToken = new UsernameToken();

	/**
	 * No-argument constructor for JAXB; the credentials are left null.
	 */
	public SamlRequestSecurityTokenSecurityHeader() {

	}

	/**
	 * The credentials are written as given into the Username and Password elements.
	 */
	public SamlRequestSecurityTokenSecurityHeader(String username, String password) {
		usernameToken.username = username;
		usernameToken.password = password;
	}
}
