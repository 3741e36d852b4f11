/*
 * Checks that a repository is reachable by sending one DescribeTypes SOAP call with an empty
 * request and ignoring the response. The validation status is never written, so the outcome
 * depends only on whether the call returns normally.
 */
package com.selvovo.connector.ptc.windchill.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillDescribeTypesRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillDescribeTypesResponse;

import javax.inject.Inject;

public class WindchillValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private SoapClient soapClient;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		performAnInexpensiveCall();
	}

	/**
	 * An empty DescribeTypes request names no types, which keeps the round trip cheap.
	 */
	private void performAnInexpensiveCall() {
		soapClient
				.createCall()
				.soapAction("urn:ie-soap:com.ptc.windchill.ws!DescribeTypes")
				.execute(WindchillDescribeTypesResponse.class, new WindchillDescribeTypesRequest());
	}
}
