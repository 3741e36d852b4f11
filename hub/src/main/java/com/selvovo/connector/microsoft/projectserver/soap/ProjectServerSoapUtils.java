package com.selvovo.connector.microsoft.projectserver.soap;

import com.selvovo.artifacts.exceptions.ConnectorException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * XML helpers for the SOAP payloads.
 */
public final class ProjectServerSoapUtils {

	private ProjectServerSoapUtils() {
	}

	/**
	 * A namespace-aware factory that rejects DOCTYPE declarations and resolves no external
	 * entities, schemas or DTDs, so parsed documents cannot reach outside resources.
	 */
	public static DocumentBuilderFactory getXXEConfiguredDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed so elements such as the diffgram can be matched by
		// namespace as well as by name.
		factory.setNamespaceAware(true);
		// If any of these features is unsupported, no factory is returned at all, not even one
		// configured only in part.
		try {
			// Rejecting any DOCTYPE blocks internal and external entity declarations before the
			// later settings even apply.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (ParserConfigurationException e) {
			throw new ConnectorException("Could not configure the XML parser", e);
		}
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		// XInclude and entity expansion stay off, so a document cannot pull in other content by
		// reference.
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}
}
