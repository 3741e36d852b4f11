/*
 * JAXB model of the WS-Addressing To header. Its text is the security token service URL passed in,
 * and its mustUnderstand attribute is fixed at "1" in the SOAP 1.2 envelope namespace.
 */
package com.selvovo.internal.connector.microsoft.authentication.model;

import com.selvovo.artifacts.soap.SoapHeader;
import com.selvovo.internal.connector.microsoft.authentication.SharePointOnlineSamlAuthenticator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "To", namespace = SharePointOnlineSamlAuthenticator.SAML_ADDRESSING)
public class SamlToHeader implements SoapHeader {

	@XmlValue
	@Nullable
	private final String value;

	@XmlAttribute(name = "mustUnderstand", namespace = SharePointOnlineSamlAuthenticator.SOAP_ENVELOPE)
	private final String mustUnderstand = "1";

	public SamlToHeader(String authProviderUrl) {
		this.value = authProviderUrl;
	}

	public SamlToHeader() {
		this.value = null;
	}

}
