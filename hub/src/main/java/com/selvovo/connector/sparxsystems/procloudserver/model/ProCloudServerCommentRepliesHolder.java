/*
 * Binds the replies block of a discussion: an rdf:Description wrapper around rdfs:member entries,
 * each of which wraps one reply.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerCommentRepliesHolder {

	@XmlElementWrapper(name = "Description", namespace = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
	@XmlElement(name = "member", namespace = "http://www.w3.org/2000/01/rdf-schema#")
	private @Nullable List<ProCloudServerCommentReplyMember> members;

	public @NonNull List<ProCloudServerCommentReplyMember> getMembers() {
		// An absent wrapper gives an immutable empty list, so callers can loop without a null
		// test; checkNotNull cannot fail here.
		return members == null ? Collections.emptyList() : Preconditions.checkNotNull(members);
	}

}
