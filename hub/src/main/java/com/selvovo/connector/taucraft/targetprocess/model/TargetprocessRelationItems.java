/*
 * Paged container of relations; getItems can return null, which the assignable entity's relation
 * getters replace with empty lists.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessRelationItems extends TargetprocessPagedResponse {
	@SerializedName("Items")
	private List<TargetprocessRelation> items;

	public List<TargetprocessRelation> getItems() {
		return items;
	}
}
