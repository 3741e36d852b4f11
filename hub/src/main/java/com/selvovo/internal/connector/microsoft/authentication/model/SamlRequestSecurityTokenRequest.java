/*
 * JAXB model of the WS-Trust RequestSecurityToken SOAP body. It holds an AppliesTo,
 * EndpointReference and Address chain naming the site the token is for, plus fixed KeyType,
 * RequestType and TokenType elements. Only the address varies between instances.
 */
package com.selvovo.internal.connector.microsoft.authentication.model;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.internal.connector.microsoft.authentication.SharePointOnlineSamlAuthenticator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RequestSecurityToken", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
public class SamlRequestSecurityTokenRequest extends SoapBody {

	@XmlRootElement(name = "EndpointReference", namespace = SharePointOnlineSamlAuthenticator.SAML_ADDRESSING)
	static class EndpointReference {
		@XmlElement(name = "Address", namespace = SharePointOnlineSamlAuthenticator.SAML_ADDRESSING)
		private String address;
	}

	@XmlRootElement(name = "AppliesTo", namespace = SharePointOnlineSamlAuthenticator.SAML_POLICY)
	static class AppliesTo {
		@XmlElement(name = "EndpointReference", namespace = SharePointOnlineSamlAuthenticator.SAML_ADDRESSING)
		private final EndpointReference endpointReference = new EndpointReference();
	}

	@XmlElement(name = "AppliesTo", namespace = SharePointOnlineSamlAuthenticator.SAML_POLICY)
	private final AppliesTo appliesTo = new AppliesTo();

	/**
	 * Leaves the address null; JAXB needs a no-argument constructor to create instances.
	 */
	public SamlRequestSecurityTokenRequest() {

	}

	/**
	 * Field initializers run before this body, so appliesTo and its endpointReference already
	 * exist when the address is written into them.
	 */
	public SamlRequestSecurityTokenRequest(String serviceEndpoint) {
		appliesTo.endpointReference.address = serviceEndpoint;
	}

	@XmlElement(name = "KeyType", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
	private final String keyType = "http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey";

	@XmlElement(name = "RequestType", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
	private final String requestType = "http://schemas.xmlsoap.org/ws/2005/02/trust/Issue";

	@XmlElement(name = "TokenType", namespace = SharePointOnlineSamlAuthenticator.SAML_TRUST)
	private final String tokenType = "urn:oasis:names:tc:SAML:1.0:assertion";
}
