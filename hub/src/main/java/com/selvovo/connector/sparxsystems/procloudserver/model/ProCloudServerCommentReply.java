/*
 * JAXB model of a reply within a discussion. It mirrors the discussion model but links upward
 * through a discussion identifier instead of holding further replies. Setters fill the fields used
 * when posting, and getters expose values read from the server. getRequest wraps this object in a
 * reply request.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * FIELD access binds the private fields directly, so accessor methods are not read as XML
 * properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerCommentReply implements ProCloudServerComment {

	@XmlElement(name = "description", namespace = "http://purl.org/dc/terms/")
	private @Nullable String description;

	@XmlElement(name = "creator", namespace = "http://purl.org/dc/terms/")
	private @Nullable ProCloudServerCommentCreatorWrapper creator;

	@XmlElement(name = "identifier", namespace = "http://purl.org/dc/terms/")
	private @Nullable String identifier;

	@XmlElement(name = "created", namespace = "http://purl.org/dc/terms/")
	private @Nullable String created;

	@XmlElement(name = "discussionidentifier", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable String discussionidentifier;

	@XmlElement(name = "useridentifier", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable String useridentifier;

	@Override
	public void setIdentifier(String discussionIdentifier) {
		this.discussionidentifier = discussionIdentifier;

	}

	@Override
	public void setDescription(String discussions) {
		description = discussions;
	}

	@Override
	public void setUseridentifier(String useridentifier) {
		this.useridentifier = useridentifier;
	}

	@Override
	public void setCommentCreator(ProCloudServerCommentCreatorWrapper creator) {
		this.creator = creator;
	}

	@Override
	public @Nullable String getCreatedDateTime() {
		return created;
	}

	@Override
	public @Nullable String getDescription() {
		return description;
	}

	@Override
	public @Nullable ProCloudServerCommentCreatorWrapper getCreator() {
		return creator;
	}

	@Override
	public @Nullable String getIdentifier() {
		return identifier;
	}

	@Override
	public @Nullable String getParentIdentifier() {
		return discussionidentifier;
	}

	@Override
	public @Nullable ProCloudServerCommentRequest getRequest() {
		// Each call builds a fresh reply request and passes this reply to it through
		// setDescription.
		ProCloudServerCommentReplyRequest replyRequest = new ProCloudServerCommentReplyRequest();
		replyRequest.setDescription(this);
		return replyRequest;
	}

}
