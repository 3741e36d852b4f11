/*
 * Wraps the FOAF Person element under a comment's creator and exposes that person's name directly.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerCommentCreatorWrapper {

	@XmlElement(name = "Person", namespace = "http://xmlns.com/foaf/0.1/")
	private final @Nullable ProCloudServerCommentCreator nameWrapper;

	public ProCloudServerCommentCreatorWrapper(String name) {
		this.nameWrapper = new ProCloudServerCommentCreator(name);
	}

	/**
	 * The name starts as an empty string rather than null.
	 */
	public ProCloudServerCommentCreatorWrapper() {
		this.nameWrapper = new ProCloudServerCommentCreator("");
	}

	public @Nullable String getName() {
		// Yields null when no Person is bound; the checkNotNull after the null test cannot fail
		// and only narrows the type for the null analysis.
		return nameWrapper == null ? null : Preconditions.checkNotNull(nameWrapper).getName();
	}

}
