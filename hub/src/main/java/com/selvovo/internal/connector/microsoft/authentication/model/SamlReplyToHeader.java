/*
 * JAXB model of the WS-Addressing ReplyTo header. Its single Address element is a constant field
 * holding the anonymous address URI, so every instance marshals identically.
 */
package com.selvovo.internal.connector.microsoft.authentication.model;

import com.selvovo.artifacts.soap.SoapHeader;
import com.selvovo.internal.connector.microsoft.authentication.SharePointOnlineSamlAuthenticator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReplyTo", namespace = SharePointOnlineSamlAuthenticator.SAML_ADDRESSING)
public class SamlReplyToHeader implements SoapHeader {

	@XmlElement(name = "Address", namespace = SharePointOnlineSamlAuthenticator.SAML_ADDRESSING)
	private final String address = "http://www.w3.org/2005/08/addressing/anonymous";

}
