/*
 * One rdfs:member entry of a discussion list, binding the single Sparx discussion element inside
 * it; the getter returns null when that element is absent.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerCommentMember {

	@XmlElement(name = "discussion", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable ProCloudServerCommentDiscussion comment;

	public @Nullable ProCloudServerCommentDiscussion getComment() {
		return comment;
	}

}
