package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.selvovo.hub.integration.CommentFlow.Visibility;

/**
 * Represents the flow for a given comment visibility
 */
public class RestCommentFlow {

	/**
	 * The comment visibility to allow to flow
	 */
	private final Visibility visibilityToAllowFlow;

	/**
	 * Determines what the comment visibility should be set as for the comment
	 */
	private final Visibility visibilityToCreateWith;

	/**
	 * Both visibilities are required, and the constructor throws NullPointerException with the
	 * given message if either is null.
	 */
	public RestCommentFlow(Visibility toAllowFlow, Visibility toCreateWith) {
		super();
		this.visibilityToAllowFlow = Preconditions.checkNotNull(toAllowFlow, "Must provide comment visibility to allow flow");
		this.visibilityToCreateWith = Preconditions.checkNotNull(toCreateWith, "Must provide comment visibility to create with");
	}

	public Visibility getAllowFlowCommentsVisibility() {
		return visibilityToAllowFlow;
	}

	public Visibility getCreateWithCommentsVisibility() {
		return visibilityToCreateWith;
	}

}
