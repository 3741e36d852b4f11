/*
 * Flattens a resource's discussion into one list. First come the non-null comments of the non-null
 * members, then the replies of those comments, appended after them. Replies are gathered from the
 * already extracted comments, so a reply is reached only through a comment that survived the
 * filtering.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerComment;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerCommentMember;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerCommentRepliesHolder;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerCommentReply;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceFeaturesWrapper;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ProCloudServerCommentExtracter {

	/**
	 * The list collected from the members is extended in place, so it holds root comments first
	 * and their replies after, both in stream order.
	 */
	List<ProCloudServerComment> extract(ProCloudServerResourceFeaturesWrapper resourceFeaturesWrapper) {
		List<ProCloudServerCommentMember> members = resourceFeaturesWrapper.getMembers();

		List<ProCloudServerComment> comments = extractDiscussionComments(members);
		comments.addAll(extractReplyComments(comments));
		return comments;
	}

	/**
	 * Null members are dropped, and so are members with a null comment.
	 */
	private List<ProCloudServerComment> extractDiscussionComments(List<ProCloudServerCommentMember> members) {
		return members.stream().filter(member -> member != null).map(member -> member.getComment())
				.filter(comment -> comment != null)
				.collect(Collectors.toList());
	}

	/**
	 * A comment whose replies holder is null adds nothing, and only one level of replies is read;
	 * replies are not searched for further replies.
	 */
	private List<ProCloudServerCommentReply> extractReplyComments(List<ProCloudServerComment> comments) {
		return comments.stream().map(c -> c.getReplies()).filter(replies -> replies != null)
				.flatMap(c -> extractReplies(c))
				.collect(Collectors.toList());
	}

	private Stream<ProCloudServerCommentReply> extractReplies(ProCloudServerCommentRepliesHolder commentHolder) {
		// Null members are skipped, but a member whose reply is null still yields a null entry in
		// the stream.
		return commentHolder.getMembers().stream()
				.filter(member -> member != null)
				.map(member -> member.getReply());
	}
}
