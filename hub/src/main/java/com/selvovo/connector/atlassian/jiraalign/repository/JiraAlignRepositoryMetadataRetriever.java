/*
 * Fetches Jira Align server information over REST for the metadata and state operations. It turns
 * a failed request into a null result so that callers can carry on without it.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignServerInfo;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraAlignRepositoryMetadataRetriever {

	private static final Logger LOGGER = LoggerFactory.getLogger(JiraAlignRepositoryMetadataRetriever.class);

	@Inject
	private RestClient client;

	/**
	 * Fetches server info from the server. May return null if user lacks permission.
	 */
	@Nullable
	JiraAlignServerInfo fetchServerInfo() {
		// A ConnectorException from the request is logged at debug level and swallowed, which is
		// why callers must handle null.
		try {
			return client.doGet("/serverInfo", JiraAlignServerInfo.class);
		} catch (ConnectorException e) {
			LOGGER.debug("Unable to retrieve repository metadata. User may have insufficient permissions.");
		}
		return null;
	}
}
