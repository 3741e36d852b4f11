/*
 * Spring component that configures the base file retriever with the connector.requirements.path
 * property key. It adds no behaviour of its own, so every lookup comes from
 * AbstractFileSystemFileRetriever.
 */
package com.selvovo.hub.repository;

import com.selvovo.hub.filesystem.AbstractFileSystemFileRetriever;
import com.selvovo.hub.filesystem.FileRetriever;
import com.selvovo.hub.systemproperties.SystemProperties;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConnectorRequirementsFileRetriever extends AbstractFileSystemFileRetriever {

	public static final String FILE_PATH_PROPERTY = "connector.requirements.path";

	@Inject
	ConnectorRequirementsFileRetriever(SystemProperties systemProperties, FileRetriever fileRetriever) {
		super(FILE_PATH_PROPERTY, systemProperties, fileRetriever);
	}

}
