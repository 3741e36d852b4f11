/*
 * Converts between DOM elements and RemedyField values for JAXB. marshal builds a namespaced
 * element whose text is the field value. unmarshal reads an element's local name, namespace URI
 * and text back into a field.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RemedyFieldAdapter extends XmlAdapter<Element, RemedyField> {

	/**
	 * Created on the first marshal and reused by later calls on the same adapter instance.
	 */
	@Nullable
	private DocumentBuilder documentBuilder;

	@Override
	public Element marshal(@Nullable RemedyField field) throws JAXBException, ParserConfigurationException {
		Preconditions.checkNotNull(field);
		// Each call gets a fresh empty document as owner, so returned elements belong to separate
		// documents.
		Document document = getDocumentBuilder().newDocument();
		Element element = document.createElementNS(field.getNamespace(), field.getName());
		element.setTextContent(field.getValue());
		return element;
	}

	@Override
	public RemedyField unmarshal(@Nullable Element element) throws JAXBException {
		Preconditions.checkNotNull(element);
		// For example, an element Status in namespace N with text Open becomes a RemedyField with
		// name Status, namespace N and value Open; any prefix is dropped.
		return new RemedyField(element.getLocalName(), element.getNamespaceURI(), element.getTextContent());
	}

	private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		if (documentBuilder == null) {
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		return Preconditions.checkNotNull(documentBuilder);
	}
}
