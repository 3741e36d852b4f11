/*
 * Comment that also holds its replies, one level deep since replies are plain BlueprintComment
 * objects; missing Replies gives an empty immutable list.
 */
package com.selvovo.connector.blueprint.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class BlueprintTopLevelComment extends BlueprintComment {

	@SerializedName("Replies")
	private List<BlueprintComment> replies;

	@NonNull
	public List<BlueprintComment> getReplies() {
		return replies == null ? ImmutableList.<BlueprintComment> of() : ImmutableList.copyOf(replies);
	}

}
