package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An element that only refers to another resource through its rdf:resource attribute, such as
 * oslc:valueType or oslc:propertyDefinition.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerResourceElement {

	/**
	 * This is read from the rdf:resource attribute. It is null when the element has no such
	 * attribute in the RDF namespace.
	 */
	@XmlAttribute(name = "resource", namespace = ProCloudServerNamespaces.RDF)
	private @Nullable String type;

	/**
	 * The referenced URI, e.g. "http://www.w3.org/2001/XMLSchema#string".
	 */
	public @Nullable String getType() {
		return type;
	}
}
