/*
 * Converts DOM elements into link descriptions during JAXB reads; writing is refused. unmarshal
 * chooses a path by the rdf:about attribute. A value starting with #LID yields a single link,
 * whose direction and type come from the first matching descendant elements. Any other value
 * yields a map built from direct Sparx-namespace children, keyed by their rdf:ID and valued by a
 * substring cut from their rdf:resource.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.selvovo.artifacts.exceptions.ConnectorException;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProCloudServerLinkDescriptionAdapter
		extends XmlAdapter<Object, ProCloudServerLinkDescription> {

	/**
	 * Number of characters kept before the '{' when cutting the value out of an rdf:resource
	 * string.
	 */
	private static final int PREFIX_LENGTH = 3;

	// Link descriptions are only read, never written
	@Override
	public Element marshal(ProCloudServerLinkDescription description) throws Exception {
		// Throwing here makes any JAXB marshal of an object that contains a link description fail.
		throw new UnsupportedOperationException("ProCloudServerLinkDescription objects are not sent to server");
	}

	@Override
	public ProCloudServerLinkDescription unmarshal(@Nullable Object elementObject)
			throws Exception {
		if (elementObject == null) {
			throw new ConnectorException("Cannot unmarshal null object");
		}
		// Anything other than a DOM Element fails this cast with ClassCastException.
		Element element = (Element) elementObject;
		// DOM returns an empty string, not null, for a missing attribute, so an element without
		// rdf:about takes the reference-list branch.
		String linkId = element.getAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about");
		if (linkId != null && linkId.startsWith("#LID")) {
			return unmarshalLink(element, linkId);
		} else {
			return unmarshalLinkReferenceList(element);
		}
	}

	private ProCloudServerLinkDescription unmarshalLink(@NonNull Element element, @NonNull String linkId) {
		ProCloudServerLinkDescription linkDescription = new ProCloudServerLinkDescription();
		linkDescription.setLinkId(linkId);

		// getElementsByTagNameNS searches all descendants, not just children, and only the first
		// match in document order is used; a missing element leaves the direction null.
		NodeList linkDirectionNodeList = element.getElementsByTagNameNS(
				"http://www.sparxsystems.com.au/oslc_am#", "linkdirection");
		if (linkDirectionNodeList != null && linkDirectionNodeList.getLength() > 0) {
			String linkDirection = linkDirectionNodeList.item(0).getTextContent();
			linkDescription.setLinkDirection(linkDirection);
		}

		NodeList typeNodeList = element.getElementsByTagNameNS("http://purl.org/dc/terms/", "type");
		if (typeNodeList != null && typeNodeList.getLength() > 0) {
			String type = typeNodeList.item(0).getTextContent();
			linkDescription.setType(type);
		}

		return linkDescription;
	}

	private ProCloudServerLinkDescription unmarshalLinkReferenceList(@NonNull Element element) {
		ProCloudServerLinkDescription linkDescription = new ProCloudServerLinkDescription();
		Map<String, String> referenceMap = new HashMap<>();

		// childNodes also contains whitespace text nodes; isApplicableNode drops them because text
		// nodes have no namespace.
		NodeList childNodes = element.getChildNodes();
		if (childNodes != null) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node childNode = childNodes.item(i);
				if (isApplicableNode(childNode)) {
					// Keys repeat when children share an rdf:ID or lack one, in which case they
					// all map to ""; HashMap then keeps only the last child's value.
					referenceMap.put(getLinkIdFromNode(childNode),
							getLinkedResourceGuidFromNode(childNode));
				}
			}
		}

		linkDescription.setLinkReferences(referenceMap);

		return linkDescription;
	}

	private boolean isApplicableNode(Node childNode) {
		// Link-ref elements belong to this namespace
		return "http://www.sparxsystems.com.au/oslc_am#".equals(childNode.getNamespaceURI());
	}

	private String getLinkIdFromNode(Node node) {
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null && attributes.getNamedItemNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#",
				"ID") != null) {
			// An attribute rdf:ID="abc" gives the key "#abc".
			return "#" + attributes.getNamedItemNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "ID")
					.getTextContent();
		} else {
			return "";
		}
	}

	private String getLinkedResourceGuidFromNode(Node node) {
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null && attributes.getNamedItemNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#",
				"resource") != null) {
			return extractGuid(attributes.getNamedItemNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource")
					.getTextContent());
		} else {
			return "";
		}
	}

	private String extractGuid(String resource) {
		if (resource != null) {
			// Example: "pkg_abc{12}" has '{' at 7 and '}' at 10, so begin is 4 and end is 11,
			// giving "abc{12}".
			int beginIndex = resource.indexOf('{') - PREFIX_LENGTH;
			int endIndex = resource.indexOf('}') + 1;
			// A missing '{' gives begin -4 and a missing '}' gives end 0, so either case returns
			// ""; begin must also be positive, which needs at least four characters before the
			// '{'.
			if (beginIndex > 0 && endIndex > 0) {
				return resource.substring(beginIndex, endIndex);
			}

		}

		return "";
	}

}
