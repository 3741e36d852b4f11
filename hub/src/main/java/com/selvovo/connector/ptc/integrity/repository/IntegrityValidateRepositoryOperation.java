/*
 * Validates the connection by sending a "types" command for the repository to the generic
 * endpoint. The response is discarded, so validation rests only on whether the call completes
 * without throwing.
 */
package com.selvovo.connector.ptc.integrity.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import javax.inject.Inject;

/**
 * A simple connection test by requesting a list of available types from the PTC Integrity repository.
 **/
public class IntegrityValidateRepositoryOperation extends ValidateRepositoryOperation {
	@Inject
	private SoapClient client;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		// validationStatus is not written here; success or failure is signalled only by whether
		// doCall throws.
		client.doCall("/2009/Generic/", IntegrityWorkItemsResponse.class,
				IntegrityCommandBuilder.newIntegrityCommandBuilder(repository, "types").create());
	}

}
