package com.selvovo.internal.connector.microsoft.authentication.model;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.internal.connector.microsoft.authentication.SharePointOnlineSamlAuthenticator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bound to fields directly; the token text is read from the BinarySecurityToken element nested
 * inside RequestedSecurityToken in the trust namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "BinarySecurityToken", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
public class BinarySecurityToken extends SoapBody {

	@XmlElementWrapper(name = "RequestedSecurityToken", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
	@XmlElement(name = "BinarySecurityToken", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
	private String value;

	public String getValue() {
		return value;
	}
}
