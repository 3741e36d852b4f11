package com.selvovo.artifacts.soap;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.xml.JAXBContextProvider;
import com.selvovo.artifacts.rest.xml.XmlDeserializer;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jdt.annotation.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the envelope of a SOAP answer (whatever its HTTP status, since faults come with 500): the content of the
 * Body as the expected type, or a {@link SoapFault}. Answers that are no envelope are handled as plain HTTP
 * responses.
 */
class SoapEnvelopeResponseProcessor extends ResponseProcessor {

	SoapEnvelopeResponseProcessor() {
		super(new XmlDeserializer());
	}

	@Override
	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T process(Class<T> payloadType, RestResponse<?> response, Reader reader) {
		// The content is read once into a string so it can be handed again to the plain processor
		// when it is not an envelope.
		String content = readFully(reader);
		Element body = findBody(content);
		if (body == null) {
			return super.process(payloadType, response, new StringReader(content));
		}
		Element first = firstChildElement(body);
		if (first == null) {
			return null;
		}
		// The namespace check keeps a payload element that happens to be named Fault from being
		// taken as a fault.
		if ("Fault".equals(first.getLocalName()) && isEnvelopeNamespace(first.getNamespaceURI())) {
			return (T) toFault(first);
		}
		if (payloadType == SoapBody.class) {
			// the caller reads nothing of the answer (the base class is no JAXB-bound type): any body but a fault
			return (T) new SoapBody();
		}
		try {
			return JAXBContextProvider.newInstance(payloadType).createUnmarshaller().unmarshal(first, payloadType)
					.getValue();
		} catch (JAXBException e) {
			throw new ConnectorException("Cannot read the SOAP response as " + payloadType.getSimpleName() + ": "
					+ e.getMessage(), e);
		}
	}

	@Nullable
	private static Element findBody(String content) {
		// Content that cannot be XML, such as empty or JSON text, skips parsing.
		if (!content.trim().startsWith("<")) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for getLocalName, which returns null otherwise.
			factory.setNamespaceAware(true);
			// A document with a DOCTYPE fails to parse, so it is handled as a plain HTTP response.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(content)));
			Element envelope = document.getDocumentElement();
			if (!"Envelope".equals(envelope.getLocalName())) {
				return null;
			}
			// Only direct children of the Envelope are searched for the Body.
			for (Node node = envelope.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && "Body".equals(node.getLocalName())) {
					return (Element) node;
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Both SOAP versions are read by local name. A missing code or reason stays an empty string.
	 */
	private static SoapFault toFault(Element fault) {
		String code = "";
		String reason = "";
		// details stays null without a detail element, and getDetails then returns an empty
		// string.
		List<Serializable> details = null;
		for (Element child = firstChildElement(fault); child != null; child = nextElement(child)) {
			switch (child.getLocalName()) {
			case "faultcode":
				code = child.getTextContent().trim();
				break;
			case "Code":
				code = mostSpecificCode(child);
				break;
			case "faultstring":
				reason = child.getTextContent().trim();
				break;
			case "Reason":
				Element text = firstChildElement(child);
				// Only the first Reason Text is used when there are several.
				reason = (text == null ? child : text).getTextContent().trim();
				break;
			case "detail":
			case "Detail":
				details = new ArrayList<>();
				for (Element entry = firstChildElement(child); entry != null; entry = nextElement(entry)) {
					details.add((Serializable) entry);
				}
				// A detail holding only text becomes a single string entry.
				if (details.isEmpty() && !child.getTextContent().trim().isEmpty()) {
					details.add(child.getTextContent().trim());
				}
				break;
			default:
				break;
			}
		}
		return new SoapFault(code, reason, details);
	}

	/**
	 * The value of a SOAP 1.2 Code, or that of its innermost Subcode where it has one (such as wst:FailedAuthentication
	 * under env:Sender).
	 */
	private static String mostSpecificCode(Element code) {
		// The whole text of the Code is the fallback when it has no Value child.
		String value = code.getTextContent().trim();
		for (Element child = firstChildElement(code); child != null; child = nextElement(child)) {
			if ("Subcode".equals(child.getLocalName())) {
				// The innermost Subcode wins. For example, Value env:Sender with a Subcode whose
				// Value is wst:FailedAuthentication gives wst:FailedAuthentication.
				return mostSpecificCode(child);
			}
			if ("Value".equals(child.getLocalName())) {
				value = child.getTextContent().trim();
			}
		}
		return value;
	}

	private static boolean isEnvelopeNamespace(@Nullable String namespace) {
		for (SoapVersion version : SoapVersion.values()) {
			// A null namespace matches no version.
			if (version.getNamespace().equals(namespace)) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	private static Element firstChildElement(Node parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	@Nullable
	private static Element nextElement(Node node) {
		for (Node next = node.getNextSibling(); next != null; next = next.getNextSibling()) {
			if (next instanceof Element) {
				return (Element) next;
			}
		}
		return null;
	}
}
