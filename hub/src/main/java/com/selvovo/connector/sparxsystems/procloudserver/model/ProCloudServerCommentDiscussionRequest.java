package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Root RDF element around a new discussion, posted to the discussion creation endpoint.
 */
@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerCommentDiscussionRequest implements ProCloudServerCommentRequest {

	/**
	 * This stays null until setDescription is called. While it is null, JAXB omits the element and
	 * the RDF root is sent empty.
	 */
	@XmlElement(name = "discussion", namespace = ProCloudServerNamespaces.SPARX_OSLC)
	private @Nullable ProCloudServerCommentDiscussion discussion;

	public void setDescription(ProCloudServerCommentDiscussion discussion) {
		this.discussion = discussion;
	}

	/**
	 * Each request type names its own endpoint, so a caller can post any
	 * ProCloudServerCommentRequest without knowing which kind it is.
	 */
	@Override
	public @NonNull String getEndpoint() {
		return "/am/cf/discussion/";
	}
}
