/*
 * JAXB model of the WS-Addressing Action SOAP header. Its text is the fixed WS-Trust Issue action,
 * and its mustUnderstand attribute is "1" in the SOAP 1.2 envelope namespace. Both are constant
 * fields, so every instance marshals identically.
 */
package com.selvovo.internal.connector.microsoft.authentication.model;

import com.selvovo.artifacts.soap.SoapHeader;
import com.selvovo.internal.connector.microsoft.authentication.SharePointOnlineSamlAuthenticator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Action", namespace = SharePointOnlineSamlAuthenticator.SAML_ADDRESSING)
public class SamlActionHeader implements SoapHeader {

	@XmlValue
	private final String value = "http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue";

	@XmlAttribute(name = "mustUnderstand", namespace = SharePointOnlineSamlAuthenticator.SOAP_ENVELOPE)
	private final String mustUnderstand = "1";
}
