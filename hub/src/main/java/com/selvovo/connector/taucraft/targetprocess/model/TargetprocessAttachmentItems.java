/*
 * Paged container of attachments; getItems can return null, which the assignable entity's getter
 * replaces with an empty list.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TargetprocessAttachmentItems extends TargetprocessPagedResponse {
	@SerializedName("Items")
	private List<TargetprocessAttachment> items;

	public List<TargetprocessAttachment> getItems() {
		return items;
	}
}
