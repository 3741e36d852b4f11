/*
 * Identifies a parent by item id or project id; Gson writes them under item and project, and
 * setItem and setProject fill them.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Used within {@link JamaRestLocation}.
 * 
 * 
 */
public class JamaRestParentItem {

	@SerializedName("item")
	private Long parentItemId;

	public JamaRestParentItem() {
	}

	@Nullable
	public Long getParentItemId() {
		return parentItemId;
	}

	/**
	 * JamaRestCommentRequest also uses this setter to name the commented item.
	 */
	public void setItem(Long item) {
		this.parentItemId = item;
	}

	@SerializedName("project")
	private Long parentProjectId;

	public void setProject(Long project) {
		this.parentProjectId = project;
	}

}
