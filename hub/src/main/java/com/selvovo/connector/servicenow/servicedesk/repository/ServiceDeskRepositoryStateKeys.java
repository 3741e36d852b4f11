/*
 * Holds the connector's repository state keys; the one key here stores the language as a string.
 */
package com.selvovo.connector.servicenow.servicedesk.repository;

import com.selvovo.artifacts.spi.repository.RepositoryStateKey;

public class ServiceDeskRepositoryStateKeys {
	
	public static final RepositoryStateKey <String> LANGUAGE = RepositoryStateKey.createStringKey("language");
	   
	private ServiceDeskRepositoryStateKeys() {
		// No construction
	}
	

}
