package com.selvovo.internal.connector.microsoft.authentication.model;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.internal.connector.microsoft.authentication.SharePointOnlineSamlAuthenticator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bound to fields directly; the token text is read from the BinarySecurityToken element nested
 * inside RequestedSecurityToken in the trust namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "BinarySecurityToken", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
public class BinarySecurityToken extends SoapBody {

	/**
	 * The RequestedSecurityToken element; JAXB wraps only collections, so the single token element
	 * it holds is bound here.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	static class RequestedSecurityToken {
		@XmlElement(name = "BinarySecurityToken", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
		private String value;
	}

	@XmlElement(name = "RequestedSecurityToken", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
	private RequestedSecurityToken requestedSecurityToken;

	/**
	 * Null when the response holds no token.
	 */
	public String getValue() {
		return requestedSecurityToken == null ? null : requestedSecurityToken.value;
	}
}
