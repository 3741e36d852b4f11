/*
 * Signs in to a SharePoint Online site in two steps, which authenticate runs in this order because
 * the second needs the token from the first. First, getSecurityToken sends a WS-Trust SOAP 1.2
 * request with the repository's username and password to the security token service. Second,
 * getAccessToken posts the returned token as plain text to the site's sign-in form. The SOAP
 * processor turns FailedAuthentication faults into AuthenticationFailedException. The REST
 * processor accepts a reply setting the rtFa and FedAuth cookies. Nothing is returned: completing
 * without an exception is the success signal.
 */
package com.selvovo.internal.connector.microsoft.authentication;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PlaintextDeserializer;
import com.selvovo.artifacts.rest.data.PlaintextSerializer;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapRequest;
import com.selvovo.artifacts.soap.SoapVersion;
import com.selvovo.internal.connector.microsoft.authentication.model.SamlActionHeader;
import com.selvovo.internal.connector.microsoft.authentication.model.SamlReplyToHeader;
import com.selvovo.internal.connector.microsoft.authentication.model.SamlRequestSecurityTokenRequest;
import com.selvovo.internal.connector.microsoft.authentication.model.SamlRequestSecurityTokenSecurityHeader;
import com.selvovo.internal.connector.microsoft.authentication.model.BinarySecurityToken;
import com.selvovo.internal.connector.microsoft.authentication.model.SamlToHeader;

import java.net.URI;

public class SharePointOnlineSamlAuthenticator {
	public static final String SAML_ADDRESSING = "http://www.w3.org/2005/08/addressing";
	public static final String SAML_POLICY = "http://schemas.xmlsoap.org/ws/2004/09/policy";
	public static final String SAML_TRUST = "http://schemas.xmlsoap.org/ws/2005/02/trust";
	public static final String SAML_SECURITY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static final String SOAP_ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * Default security token service endpoint, used when the system property below is not set.
	 */
	private static final String MS_AUTH_PROVIDER = "https://login.microsoftonline.com/extSTS.srf";

	/**
	 * A system property that names another security token service than Microsoft's, such as a stand-in in a test.
	 */
	static final String AUTH_PROVIDER_PROPERTY = "com.selvovo.connector.microsoft.sharepoint.online.sts";

	private final SoapClient soapClient;
	private final RestClient restClient;

	public SharePointOnlineSamlAuthenticator(RestClient restClient, SoapClient soapClient) {
		// The plaintext serializer sends the token string unchanged as the POST body. The
		// SharePoint response processor decides success from the cookies and the 403 challenge.
		this.restClient = restClient.with(new RequestProcessor(new PlaintextSerializer())).with(
				new SharePointSamlAuthenticationResponseProcessor(new PlaintextDeserializer()));
		// SOAP 1.2 matches the envelope namespace used for the mustUnderstand attributes on the
		// headers.
		this.soapClient = soapClient.with(SoapVersion.VERSION_1_2).with(
				new SharePointSamlAuthenticationSoapResponseProcessor());
	}

	public void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
		getAccessToken(repository, getSecurityToken(repository));
	}

	/*
	 * Retrieve a SAML Security Token from the ClaimsToken authentication provider.
	 * 
	 * @return the SAML SecurityToken
	 */
	private String getSecurityToken(ArtifactRepository repository) {
		// The AppliesTo address is the repository's normalized location in ASCII form, naming the
		// site the token is requested for.
		SamlRequestSecurityTokenRequest request = new SamlRequestSecurityTokenRequest(repository
				.getNormalizedLocation().toASCIIString());

		// The property is read on every call, so changing it affects the next authentication
		// without rebuilding this object.
		String authProvider = System.getProperty(AUTH_PROVIDER_PROPERTY, MS_AUTH_PROVIDER);
		SoapRequest soapCall = soapClient.createCall(authProvider);
		soapCall.soapHeader(new SamlActionHeader());
		soapCall.soapHeader(new SamlReplyToHeader());
		// The To header carries the same endpoint the call is sent to, so an overridden service
		// also receives its own address.
		soapCall.soapHeader(new SamlToHeader(authProvider));
		soapCall.soapHeader(new SamlRequestSecurityTokenSecurityHeader(repository.getUsername(), repository
				.getPassword()));
		BinarySecurityToken securityTokenResponse = soapCall.execute(BinarySecurityToken.class, request)
				.getBody();

		return checkSecurityTokenValidity(securityTokenResponse);
	}

	@VisibleForTesting
	String checkSecurityTokenValidity(BinarySecurityToken securityTokenResponse) {
		String securityTokenValue = securityTokenResponse.getValue();
		// Only null is rejected, which happens when the reply holds no RequestedSecurityToken; an
		// empty string is passed on.
		if (securityTokenValue == null) {
			throw new AuthenticationFailedException("Unable to get security token based on null response");
		}
		return securityTokenValue;
	}

	/*
	 * Send the SAML security token to the site handler to retrieve an actual access token in a cookie.
	 */
	private void getAccessToken(ArtifactRepository repository, String securityToken) {
		String url = getUrlWithoutPath(repository.getNormalizedLocation()) + "/_forms/default.aspx?wa=wsignin1.0";
		// Posts the security token as a plaintext body.
		restClient.createPost(url).execute(String.class, securityToken);
		// Any auth failures will be surfaced as exceptions by the response processor.
	}

	String getUrlWithoutPath(URI uri) {
		String fullUri = uri.toASCIIString();
		int pathStartIndex = fullUri.indexOf('/', "https://".length());
		return pathStartIndex == -1 ? fullUri : fullUri.substring(0, pathStartIndex);
	}
}
