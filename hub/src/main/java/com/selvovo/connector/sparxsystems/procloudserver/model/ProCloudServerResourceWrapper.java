package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Root RDF element around one oslc_am:Resource, read when retrieving a resource and written when creating or
 * updating one.
 */
@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerResourceWrapper {

	/**
	 * The document holds one oslc_am:Resource. It is null when a reply lacks one, and on the write
	 * side until setResource is called.
	 */
	@XmlElement(name = "Resource", namespace = ProCloudServerNamespaces.OSLC_AM)
	private @Nullable ProCloudServerResource resource;

	public @Nullable ProCloudServerResource getResource() {
		return resource;
	}

	public void setResource(ProCloudServerResource resource) {
		this.resource = resource;
	}
}
