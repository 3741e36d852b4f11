/*
 * One rdfs:member entry in a replies list, binding the Sparx reply element it contains; the getter
 * returns null when that element is missing.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerCommentReplyMember {

	@XmlElement(name = "reply", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable ProCloudServerCommentReply reply;

	public @Nullable ProCloudServerCommentReply getReply() {
		return reply;
	}

}
