/*
 * JAXB-bound person holding one FOAF name element; it sits inside the creator wrapper and exposes
 * only a getter for that name.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerCommentCreator {

	public ProCloudServerCommentCreator(String name) {
		super();
		this.name = name;
	}

	public ProCloudServerCommentCreator() {
	}

	@XmlElement(name = "name", namespace = "http://xmlns.com/foaf/0.1/")
	private @Nullable String name;

	public @Nullable String getName() {
		return name;
	}
}
