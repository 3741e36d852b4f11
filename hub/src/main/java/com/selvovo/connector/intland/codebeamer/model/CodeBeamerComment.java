/*
 * Models a comment in both directions. Gson fills every field of a received comment through the
 * public no-argument constructor, while builder() makes an outgoing comment with only its text,
 * parent URI and format set; creator, dates, uri, version and attachments stay null on built
 * comments.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Model of a comment.
 * 
 */
public class CodeBeamerComment {

	/**
	 * The fields stay null until their setters are called; build passes them to the private
	 * constructor unchecked.
	 */
	public static class CodeBeamerCommentBuilder {
		private String comment;
		private String parentCommentUri;

		private CodeBeamerCommentBuilder() {
		}

		public CodeBeamerCommentBuilder comment(String commentParameter) {
			comment = commentParameter;
			return this;
		}

		public CodeBeamerCommentBuilder parentCommentUri(String uri) {
			parentCommentUri = uri;
			return this;
		}

		public CodeBeamerComment build() {
			return new CodeBeamerComment(this);
		}
	}

	public static CodeBeamerCommentBuilder builder() {
		return new CodeBeamerCommentBuilder();
	}

	/**
	 * Package-visible, so other model classes can compare a received commentFormat against it.
	 */
	static final String WIKI_COMMENT_FORMAT = "Wiki";

	@SerializedName("comment")
	private String comment;

	@SerializedName("commentFormat")
	private String commentFormat;

	@SerializedName("createdAt")
	private String createdDate;

	@SerializedName("createdBy")
	private CodeBeamerObject creator;

	/**
	 * Holds the URI of the comment this one replies to; a null value means a top-level comment.
	 */
	@SerializedName("replyTo")
	private String parentCommentUri;

	@SerializedName("uri")
	private String uri;

	/**
	 * Read only by toString; no getter exposes it.
	 */
	@SerializedName("version")
	private String version;

	@SerializedName("attachments")
	private List<CodeBeamerAttachment> attachments;

	/**
	 * Private constructor. Used by the builder; new comments are always in wiki format.
	 */
	private CodeBeamerComment(CodeBeamerCommentBuilder builder) {
		this.comment = builder.comment;
		this.commentFormat = WIKI_COMMENT_FORMAT;
		this.parentCommentUri = builder.parentCommentUri;
	}

	/**
	 * Lets Gson create instances when parsing; without it only the builder constructor would
	 * exist.
	 */
	public CodeBeamerComment() {
	};

	public @Nullable
	String getComment() {
		return comment;
	}

	public @Nullable
	String getCommentFormat() {
		return commentFormat;
	}

	public @Nullable
	String getCreatedDate() {
		return createdDate;
	}

	public @Nullable
	String getParentCommentUri() {
		return parentCommentUri;
	}

	public @Nullable
	String getUri() {
		return uri;
	}

	public @Nullable
	CodeBeamerObject getCreator() {
		return creator;
	}

	/**
	 * @return An un-modifiable, possibly empty but never null, list of attachments belonging to the comment.
	 */
	public @NonNull
	List<CodeBeamerAttachment> getAttachments() {
		// A new copy is made on every call, so later changes to the parsed list never show
		// through. ImmutableList.copyOf throws NullPointerException if the JSON array held a null
		// entry.
		return attachments != null ? ImmutableList.copyOf(attachments) : ImmutableList.<CodeBeamerAttachment> of();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("uri", uri)
				.add("version", version).add("createdDate", createdDate)
				.add("creator", creator)
				.add("comment", comment).add("commentFormat", commentFormat)
				.add("parentCommentUri", parentCommentUri)
				.add("attachments", attachments).toString();
	}

}
