/*
 * Paged container of comments; getItems can return null, which the assignable entity's getter
 * turns into an empty list.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessCommentItems extends TargetprocessPagedResponse {

	@SerializedName("Items")
	private List<TargetprocessComment> items;


	public List<TargetprocessComment> getItems() {
		return items;
	}
}
