/*
 * JAXB model of one top-level discussion comment, bound field by field to Dublin Core and Sparx
 * OSLC elements. Values read from the server fill fields such as identifier, created and replies,
 * which only have getters here. The setters fill the fields used when posting. getRequest wraps
 * this object in a discussion request, so it should be called after the setters.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

/**
 * FIELD access makes JAXB bind the private fields directly, so the getters and setters are not
 * treated as XML properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerCommentDiscussion implements ProCloudServerComment {

	@XmlElement(name = "description", namespace = "http://purl.org/dc/terms/")
	private @Nullable String description;

	@XmlElement(name = "creator", namespace = "http://purl.org/dc/terms/")
	private @Nullable ProCloudServerCommentCreatorWrapper creator;

	@XmlElement(name = "identifier", namespace = "http://purl.org/dc/terms/")
	private @Nullable String identifier;

	@XmlElement(name = "created", namespace = "http://purl.org/dc/terms/")
	private @Nullable String created;

	@XmlElement(name = "resourceidentifier", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable String resourceidentifier;

	@XmlElement(name = "useridentifier", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable String useridentifier;

	@XmlElement(name = "replies", namespace = "http://www.sparxsystems.com.au/oslc_am#")
	private @Nullable ProCloudServerCommentRepliesHolder replies;

	@Override
	public void setIdentifier(String resourceidentifier) {
		this.resourceidentifier = resourceidentifier;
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
	public @Nullable ProCloudServerCommentRepliesHolder getReplies() {
		return replies;
	}

	@Override
	public @Nullable ProCloudServerCommentRequest getRequest() {
		// Each call builds a new request and passes this discussion to it through setDescription.
		ProCloudServerCommentDiscussionRequest discussionRequest = new ProCloudServerCommentDiscussionRequest();
		discussionRequest.setDescription(this);
		return discussionRequest;
	}

}
