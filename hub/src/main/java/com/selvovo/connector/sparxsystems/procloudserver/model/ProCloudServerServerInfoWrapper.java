package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Root RDF element of the service provider document.
 */
@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerServerInfoWrapper {

	/**
	 * This is null when the document holds no oslc:ServiceProvider in the OSLC core namespace, so
	 * callers check it before reading.
	 */
	@XmlElement(name = "ServiceProvider", namespace = ProCloudServerNamespaces.OSLC_CORE)
	private @Nullable ProCloudServerServiceProvider serviceProvider;

	public @Nullable ProCloudServerServiceProvider getProCloudServerServiceProvider() {
		return serviceProvider;
	}
}
