/*
 * Gson target for a JSON array of status entries returned after adding traces.
 */
package com.selvovo.connector.blueprint.model;

public class BlueprintAddTraceListResponse extends BlueprintStatusResponse.BlueprintStatusListResponse {
	private static final long serialVersionUID = -2941004401501757630L;

}
