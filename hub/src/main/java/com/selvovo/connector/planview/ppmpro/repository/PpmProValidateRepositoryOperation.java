/*
 * Validates a repository by asking for the updatable fields of the Tasks entity. The request is
 * sent over the injected SoapClient, and its response is not inspected. The check is only that the
 * call completes, which exercises the connection settings against a real request.
 */
package com.selvovo.connector.planview.ppmpro.repository;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetEntityFieldsRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetEntityFieldsResponse;
import com.selvovo.connector.planview.ppmpro.options.PpmProListTypesOperation;

public class PpmProValidateRepositoryOperation extends ValidateRepositoryOperation {
	@Inject
	private SoapClient soapClient;

	/**
	 * Mode "2" asks only for updatable fields, as its name states.
	 */
	private static final String MODE_RETRIEVE_UPDATABLE_FIELDS_ONLY = "2";

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		PpmProGetEntityFieldsRequest payload = new PpmProGetEntityFieldsRequest(PpmProListTypesOperation.TASKS_ID,
				MODE_RETRIEVE_UPDATABLE_FIELDS_ONLY);
		// The response is discarded and nothing is added to validationStatus. Any exception thrown
		// by doCall therefore propagates out of the validation.
		soapClient.doCall(PpmProGetEntityFieldsResponse.class, payload);
	}
}
