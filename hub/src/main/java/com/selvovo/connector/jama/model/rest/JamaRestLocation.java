/*
 * Places an item in the hierarchy: parent names the parent item, and the JSON sequence value is
 * exposed as the heading string.
 */
package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class JamaRestLocation {
	@SerializedName("parent")
	private JamaRestParentItem parent;
	
	@SerializedName("sequence")
	private String heading;
	
	@Nullable
	public JamaRestParentItem getParent() {
		return parent;
	}
	
	public void setParent(JamaRestParentItem parent) {
		this.parent = parent;
	}

	@Nullable
	public String getHeading() {
		return heading;
	}
}
