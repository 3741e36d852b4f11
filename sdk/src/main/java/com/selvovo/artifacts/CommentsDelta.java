package com.selvovo.artifacts;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.Comment;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The comments added to an artifact: those not yet created in the repository and not in the original.
 */
public class CommentsDelta {

	private final List<Comment> newComments;

	public CommentsDelta(@Nullable List<Comment> comments, @Nullable List<Comment> originalComments) {
		// A null original counts as no comments, so every comment not yet created is new.
		List<Comment> original = originalComments == null ? ImmutableList.of() : originalComments;
		this.newComments = comments == null ? ImmutableList.of()
				: ImmutableList.copyOf(comments.stream().filter(comment -> !isCreated(comment) && !original.contains(comment))
						.collect(Collectors.toList()));
	}

	public List<Comment> getNewComments() {
		return newComments;
	}

	private static boolean isCreated(Object comment) {
		// A comment that is not a CreatableEntity counts as not created.
		return comment instanceof CreatableEntity && ((CreatableEntity) comment).isCreated();
	}
}
