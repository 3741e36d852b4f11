/*
 * Holds a REST client and a workspace id. Each refresh call sends a GET with the id filled into
 * the path template and reads the response as Void, so no body is used.
 */
package com.selvovo.connector.tricentis.tosca;

import com.selvovo.artifacts.rest.RestClient;

/**
 * Runs the server's UpdateAll task for a workspace.
 */
public class ToscaRefreshWorkspaceOperation {

	private final RestClient client;
	private final String workspaceId;

	public ToscaRefreshWorkspaceOperation(RestClient client, String workspaceId) {
		this.client = client;
		this.workspaceId = workspaceId;
	}

	public void refresh() {
		client.createGet("/{workspace}/task/UpdateAll", workspaceId).execute(Void.class);
	}
}
