package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The sparx diagramimage element of the resource features; the image sits in its rdf:Description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerDiagramImage {

	/**
	 * This binds only rdf:Description in the RDF namespace. A missing element, or one in another
	 * namespace, leaves description null.
	 */
	@XmlElement(name = "Description", namespace = ProCloudServerNamespaces.RDF)
	private @Nullable ProCloudServerDiagramImageDescription description;

	public @Nullable ProCloudServerDiagramImageDescription description() {
		return description;
	}
}
