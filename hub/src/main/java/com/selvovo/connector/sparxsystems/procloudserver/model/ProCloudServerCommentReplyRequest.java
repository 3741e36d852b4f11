package com.selvovo.connector.sparxsystems.procloudserver.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Root RDF element around a new reply to a discussion, posted to the reply creation endpoint.
 */
@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
@XmlAccessorType(XmlAccessType.FIELD)
public class ProCloudServerCommentReplyRequest implements ProCloudServerCommentRequest {

	/**
	 * This stays null until setDescription is called. While it is null, JAXB writes the RDF root
	 * without a reply child.
	 */
	@XmlElement(name = "reply", namespace = ProCloudServerNamespaces.SPARX_OSLC)
	private @Nullable ProCloudServerCommentReply reply;

	public void setDescription(ProCloudServerCommentReply reply) {
		this.reply = reply;
	}

	/**
	 * The endpoint comes with the request, so the posting code is shared between replies and
	 * discussions.
	 */
	@Override
	public @NonNull String getEndpoint() {
		return "/am/cf/reply/";
	}
}
