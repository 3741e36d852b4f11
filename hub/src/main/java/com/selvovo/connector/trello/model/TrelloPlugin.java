/*
 * Gson-mapped holder for a Trello plugin's url, left null when the JSON omits it.
 */
package com.selvovo.connector.trello.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class TrelloPlugin {
	@SerializedName("url")
	private String url;

	@Nullable
	public String getUrl() {
		return url;
	}
}
