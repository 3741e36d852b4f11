// Stand-in for the SharePoint Online sign-in as the SAML sign-in of 024 (SharePointOnlineSamlAuthenticator,
// SharePointDigestTokenRetriever) calls it: the security token service (POST /extSTS.srf, SOAP 1.2, WS-Trust Issue
// with a WS-Security user name token), the site's sign-in form (POST /_forms/default.aspx?wa=wsignin1.0), which
// answers the rtFa and FedAuth cookies, and, as what the cookies open, the site's /_api/contextinfo and /_api/search.
// Not the sign-in service itself: it issues and checks tokens so that the project's code runs.
package com.selvovo.stubs.servers.sharepointonline;

import com.google.gson.JsonObject;
import com.selvovo.stubs.servers.Exchange;
import com.selvovo.stubs.servers.StandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the SharePoint Online sign-in. The security token service at {@code POST /extSTS.srf} takes a SOAP 1.2
 * WS-Trust Issue request whose WS-Security user name token carries the user and secret it was started with, and
 * answers a RequestSecurityTokenResponse with a compact binary security token for the AppliesTo address; other
 * credentials get the service's SOAP fault (code Sender, subcode wst:FailedAuthentication). The site's sign-in form,
 * {@code POST /_forms/default.aspx}, takes such a token as its body and answers a redirect with the rtFa and FedAuth
 * cookies; a token it did not issue gets 403 with X-Forms_Based_Auth_Required. Those cookies open the site's
 * {@code POST /_api/contextinfo} (a form digest and "16.0.0.0") and {@code GET /_api/search}, also under
 * {@code /sites/{site}}; without them they answer 403 with X-Forms_Based_Auth_Required.
 */
public class SharepointonlineServer extends StandIn {

	private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
	private static final String ADDRESSING = "http://www.w3.org/2005/08/addressing";
	private static final String TRUST = "http://schemas.xmlsoap.org/ws/2005/02/trust";
	private static final String SECURITY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final String UTILITY = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	private static final String POLICY = "http://schemas.xmlsoap.org/ws/2004/09/policy";
	private static final String ISSUE = "http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue";

	private final Set<String> securityTokens = new HashSet<>();
	private final Set<String> sessions = new HashSet<>();

	public SharepointonlineServer(String user, String secret) {
		super(user, secret);
	}

	@Override
	protected void routes() {
		route("POST", "/extSTS.srf", this::issue);
		route("POST", "/_forms/default.aspx", this::signIn);
		for (String site : new String[] { "", "/sites/{site}" }) {
			route("POST", site + "/_api/contextinfo", this::contextInfo);
			route("GET", site + "/_api/search", exchange -> exchange.json(200,
					object("d", object("__metadata", object("type", "Microsoft.Office.Server.Search.REST.SearchService")))));
		}
	}

	@Override
	protected boolean authorize(Exchange exchange) {
		if (!exchange.path().contains("/_api/")) {
			return true;
		}
		synchronized (this) {
			return sessions.contains(exchange.cookie("FedAuth")) && exchange.cookie("rtFa") != null;
		}
	}

	@Override
	protected void refuse(Exchange exchange) throws IOException {
		exchange.responseHeader("X-Forms_Based_Auth_Required",
				"/_forms/default.aspx?ReturnUrl=/_layouts/15/error.aspx&Source=" + exchange.path());
		exchange.json(403, object("error", object("code", "-2147024891, System.UnauthorizedAccessException", "message",
				object("lang", "en-US", "value",
						"Access denied. You do not have permission to perform this action or access this resource."))));
	}

	/**
	 * The security token service: the WS-Trust Issue request with the user name token.
	 */
	private void issue(Exchange exchange) throws Exception {
		Document request = exchange.xml();
		String action = text(request, ADDRESSING, "Action");
		Element tokenRequest = (Element) request.getElementsByTagNameNS(TRUST, "RequestSecurityToken").item(0);
		String address = tokenRequest == null ? null : text(tokenRequest, ADDRESSING, "Address");
		if (!ISSUE.equals(action) || address == null) {
			fault(exchange, "wst:InvalidRequest", "Invalid Request", "0x80048820", "The request is not a WS-Trust Issue request for an AppliesTo address.");
			return;
		}
		if (!user.equals(text(request, SECURITY, "Username")) || !secret.equals(text(request, SECURITY, "Password"))) {
			fault(exchange, "wst:FailedAuthentication", "Authentication Failure", "0x80048821",
					"The entered and stored passwords do not match.");
			return;
		}
		String token = "t=" + UUID.randomUUID().toString().replace("-", "") + "&p=";
		synchronized (this) {
			securityTokens.add(token);
		}
		Instant created = now();
		soap(exchange, 200, "<S:Body><wst:RequestSecurityTokenResponse xmlns:wst=\"" + TRUST + "\" xmlns:wsse=\""
				+ SECURITY + "\" xmlns:wsu=\"" + UTILITY + "\" xmlns:wsp=\"" + POLICY + "\" xmlns:wsa=\"" + ADDRESSING
				+ "\"><wst:TokenType>urn:passport:compact</wst:TokenType><wsp:AppliesTo><wsa:EndpointReference>"
				+ "<wsa:Address>" + escape(address) + "</wsa:Address></wsa:EndpointReference></wsp:AppliesTo>"
				+ "<wst:Lifetime><wsu:Created>" + created + "</wsu:Created><wsu:Expires>"
				+ created.plus(1, ChronoUnit.DAYS) + "</wsu:Expires></wst:Lifetime><wst:RequestedSecurityToken>"
				// the token element as the project's model (BinarySecurityToken) reads it, in the trust namespace
				+ "<wst:BinarySecurityToken Id=\"Compact0\">" + escape(token) + "</wst:BinarySecurityToken>"
				+ "</wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse></S:Body>");
	}

	/**
	 * The site's sign-in form: a security token for the cookies of a session.
	 */
	private void signIn(Exchange exchange) throws IOException {
		String token = exchange.text().trim();
		synchronized (this) {
			if (!securityTokens.contains(token)) {
				exchange.responseHeader("X-Forms_Based_Auth_Required", "/_forms/default.aspx?ReturnUrl=/_layouts/15/error.aspx");
				exchange.text(403, "403 FORBIDDEN");
				return;
			}
			String session = "77u/" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
			sessions.add(session);
			exchange.responseHeader("Set-Cookie", "rtFa=" + UUID.randomUUID() + "; path=/; HttpOnly");
			exchange.responseHeader("Set-Cookie", "FedAuth=" + session + "; path=/; HttpOnly");
		}
		exchange.responseHeader("Location", "/_layouts/15/landing.aspx");
		exchange.respond(302, "text/html; charset=utf-8",
				"<html><head><title>Object moved</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8));
	}

	private void contextInfo(Exchange exchange) throws IOException {
		String digest = "0x" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT) + "," + now();
		exchange.json(200, object("d", object("GetContextWebInformation", object("FormDigestTimeoutSeconds", 1800,
				"FormDigestValue", digest, "LibraryVersion", "16.0.0.0"))));
	}

	private void fault(Exchange exchange, String subcode, String reason, String value, String text) throws IOException {
		soap(exchange, 500, "<S:Body><S:Fault><S:Code><S:Value>S:Sender</S:Value><S:Subcode><S:Value xmlns:wst=\"" + TRUST
				+ "\">" + subcode + "</S:Value></S:Subcode></S:Code><S:Reason><S:Text xml:lang=\"en-US\">" + reason
				+ "</S:Text></S:Reason><S:Detail><psf:error xmlns:psf=\"http://schemas.microsoft.com/Passport/SoapServices/SOAPFault\">"
				+ "<psf:value>" + value + "</psf:value><psf:internalerror><psf:code>0x80041012</psf:code><psf:text>"
				+ text + "</psf:text></psf:internalerror></psf:error></S:Detail></S:Fault></S:Body>");
	}

	private static void soap(Exchange exchange, int status, String body) throws IOException {
		exchange.respond(status, "application/soap+xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope xmlns:S=\"" + SOAP + "\">" + body
						+ "</S:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The text of the first element of the name in the document, or null.
	 */
	private static String text(Document document, String namespace, String name) {
		return text(document.getDocumentElement(), namespace, name);
	}

	private static String text(Element parent, String namespace, String name) {
		NodeList elements = parent.getElementsByTagNameNS(namespace, name);
		return elements.getLength() == 0 ? null : elements.item(0).getTextContent().trim();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			object.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
		}
		return object;
	}
}
