package com.selvovo.artifacts.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.data.Serializer;
import com.selvovo.artifacts.rest.xml.JAXBContextProvider;

import java.io.StringWriter;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the SOAP envelope of a call: the headers and the body marshalled by JAXB, in UTF-8.
 */
public class SoapSerializer extends Serializer {

	private static final String PREFIX = "soap:";

	@Override
	public HttpEntity serialize(Object data) {
		// Anything that is not an envelope becomes the body of a SOAP 1.1 envelope with no action
		// and no headers.
		SoapEnvelope envelope = data instanceof SoapEnvelope ? (SoapEnvelope) data
				: new SoapEnvelope(SoapVersion.VERSION_1_1, null, ImmutableList.of(), data);
		String namespace = envelope.version.getNamespace();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().newDocument();
			Element root = document.createElementNS(namespace, PREFIX + "Envelope");
			document.appendChild(root);
			// The Header element is written only when there is at least one header; an empty list
			// leaves it out of the envelope.
			if (!envelope.headers.isEmpty()) {
				Element header = document.createElementNS(namespace, PREFIX + "Header");
				root.appendChild(header);
				for (SoapHeader soapHeader : envelope.headers) {
					marshal(soapHeader, header);
				}
			}
			Element body = document.createElementNS(namespace, PREFIX + "Body");
			root.appendChild(body);
			marshal(envelope.body, body);
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
					new StreamResult(writer));
			// The text is encoded with the same UTF-8 charset that the content type names.
			return new StringEntity(writer.toString(), contentType(envelope));
		} catch (JAXBException | ParserConfigurationException | TransformerException e) {
			throw new ConnectorException("Cannot write the SOAP request: " + e.getMessage(), e);
		}
	}

	/**
	 * Each value is marshalled with a JAXB context for its own runtime class, so headers and body
	 * may be of unrelated types.
	 */
	private static void marshal(Object value, Node parent) throws JAXBException {
		JAXBContextProvider.newInstance(value.getClass()).createMarshaller().marshal(value, parent);
	}

	private static ContentType contentType(SoapEnvelope envelope) {
		ContentType type = ContentType.create(envelope.version.getMediaType(), "UTF-8");
		// SOAP 1.2 carries the action as a content type parameter, e.g. application/soap+xml;
		// charset=UTF-8; action="urn:op". SOAP 1.1 leaves the action out of the content type.
		if (envelope.version == SoapVersion.VERSION_1_2 && envelope.action != null) {
			return ContentType.parse(type + "; action=\"" + envelope.action + "\"");
		}
		return type;
	}
}
