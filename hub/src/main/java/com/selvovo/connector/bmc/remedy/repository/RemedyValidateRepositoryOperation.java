/*
 * Checks a Remedy repository, when the SOAP API is in use, by searching the people records for the
 * configured login name. performRepositoryValidation runs that search through RemedyPersonFetcher
 * on the injected SOAP client. An empty result becomes an AuthenticationFailedException, so a bad
 * username fails validation by throwing.
 */
package com.selvovo.connector.bmc.remedy.repository;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.model.soap.PeopleQueryListResponseEntry;
import com.selvovo.connector.bmc.remedy.person.RemedyPersonFetcher;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private SoapClient soapClient;

	private static final Logger LOG = LoggerFactory.getLogger(RemedyValidateRepositoryOperation.class);

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		performSoapValidation(repository);
	}

	private void performSoapValidation(ArtifactRepository repository) {
		if (!canFetchLoginUserDetails(repository)) {
			throw new AuthenticationFailedException("Username is invalid");
		}
	}

	private boolean canFetchLoginUserDetails(ArtifactRepository repository) {
		// Preconditions.checkNotNull throws NullPointerException when no username is set, before
		// any SOAP call is made.
		String loginName = Preconditions.checkNotNull(repository.getUsername());
		// Searches on PersonFields.ID with the login name as the value; any number of matches
		// above zero counts as success.
		List<PeopleQueryListResponseEntry> entries = new RemedyPersonFetcher(soapClient, repository).doSearch(
				PersonFields.ID, loginName);
		return confirmLoginUserDetails(entries, loginName, "Login Name");
	}

	private boolean confirmLoginUserDetails(List<PeopleQueryListResponseEntry> entries,
			String fieldValue, String fieldName) {
		if (entries.isEmpty()) {
			LOG.debug("Unable to find a person with {} equal to {}.", fieldName, fieldValue);
			return false;
		} else {
			return true;
		}
	}

}
