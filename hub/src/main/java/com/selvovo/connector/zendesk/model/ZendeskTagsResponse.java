package com.selvovo.connector.zendesk.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Represents the JSON structure returned by Zendesk for a tags request
 */
public class ZendeskTagsResponse extends ZendeskPaginatedResponse {
	
	@SerializedName("tags")
	private List<ZendeskTag> tags;
	
	@NonNull
	public List<ValueWithLabel> getTagOptions() {
		// The tags list stays null when the JSON lacks "tags"; this call passes it along
		// unchecked.
		return ValueWithLabels.fromObjects(tags);
	}
	
}
