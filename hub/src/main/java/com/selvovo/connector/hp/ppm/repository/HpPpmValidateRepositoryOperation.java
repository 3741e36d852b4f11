/*
 * Validates a repository by calling the ProjectService SOAP service with a small project search
 * built from fixed preferences. The response is deserialized but not inspected, so validation
 * rests only on the call completing without throwing.
 */
package com.selvovo.connector.hp.ppm.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapRequest;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.hp.ppm.model.HpPpmSearchProjectsPreferences;
import com.selvovo.connector.hp.ppm.model.soap.SearchProjectsRequest;
import com.selvovo.connector.hp.ppm.model.soap.SearchProjectsResponse;

import javax.inject.Inject;

public class HpPpmValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private SoapClient client;

	@Override
	@Blocking
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		SoapRequest call = client.createCall("ProjectService");
		SearchProjectsRequest payload = new SearchProjectsRequest(new HpPpmSearchProjectsPreferences(1, 1));
		// The result is discarded, and validationStatus is never updated here.
		call.execute(SearchProjectsResponse.class, payload);
	}

}
