/*
 * Fetches the project list through the token-authenticated client with a GET on the projects path,
 * mapping the JSON array to QaSymphonyProject objects.
 */
package com.selvovo.connector.qasymphony.qtestmanager.repository;

import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyProject;

public class QaSymphonyProjectRetriever {

	public QaSymphonyProject[] retrieveProjects(QaSymphonyClientProvider clientProvider) {
		return clientProvider.getTokenAuthenticatedClient().doGet("{#base}/projects", QaSymphonyProject[].class);
	}
}
