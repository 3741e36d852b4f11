/*
 * Gson target for the JSON array of status entries returned when discarding changes.
 */
package com.selvovo.connector.blueprint.model;

public class BlueprintDiscardChangesResponse extends BlueprintStatusResponse.BlueprintStatusListResponse {
	private static final long serialVersionUID = 4120267768155445188L;

}
