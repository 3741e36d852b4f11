package com.selvovo.connector.blueprint.model;

/**
 * Gson reads this as a JSON array with one status entry per published item.
 */
public class BlueprintPublishChangesResponse extends BlueprintStatusResponse.BlueprintStatusListResponse {
	private static final long serialVersionUID = 2233537054278088937L;

}
