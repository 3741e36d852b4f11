/*
 * Validates an Innovator repository in three steps. It first checks that the location path holds
 * only the web alias, recording a problem in validationStatus instead of throwing. It then makes a
 * REST call and a SOAP call that both need permissions. Their results are discarded, so only
 * whether each call completes matters.
 */
package com.selvovo.connector.aras.innovator.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.aras.innovator.model.InnovatorSoapResult;
import com.selvovo.connector.aras.innovator.model.InnovatorSoapValidateUser;

import javax.inject.Inject;

public class InnovatorValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private SoapClient soapClient;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		validateLocationFormat(validationStatus, repository);
		validateRestEndpoint();
		validateSoapEndpoint();
	}

	private void validateLocationFormat(ValidationStatus validationStatus, ArtifactRepository repository) {
		// A path such as /innovator splits into an empty first segment and the alias, giving
		// length 2; /innovator/extra gives 3 and an empty path gives 1, and both are reported as
		// errors.
		String[] pathSegments = repository.getNormalizedLocation().getPath().split("/");
		if (pathSegments.length != 2) {
			validationStatus.addError(
					"Repository location field should contain only the host and web alias.", new Field<?>[0]);
		}
	}

	private void validateRestEndpoint() {
		// Invoke a RESTful endpoint that requires permissions (validation will fail there)
		restClient.createPost(
				UriUtil.replacePathSegments("/method.{methodName}", "Confirm User Password"), new Object[0])
				.execute(Void.class);
	}

	private void validateSoapEndpoint() {
		// Invoke SOAP endpoint that requires permissions
		soapClient.createCall()
				.soapAction("ValidateUser")
				.execute(InnovatorSoapResult.class, new InnovatorSoapValidateUser());
	}
}
