/*
 * Fetches a user by record id with a GET request and turns it into a Person using
 * ServiceManagementToPersonConverter and a new person builder.
 */
package com.selvovo.connector.cherwell.servicemanagement.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.cherwell.servicemanagement.convert.ServiceManagementToPersonConverter;
import com.selvovo.connector.cherwell.servicemanagement.model.ServiceManagementUser;

import javax.inject.Inject;

public class ServiceManagementRetrievePersonOperation extends
		RetrievePersonOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected Person retrievePerson(PersonHandle personHandle)
			throws PersonNotFoundException {
		// The personHandle argument is not read; the {#person-id} placeholder gets no argument in
		// this call.
		ServiceManagementUser user = client.doGet(
				"/getuserbyrecid/recid/{#person-id}",
				ServiceManagementUser.class);
		return new ServiceManagementToPersonConverter().convertToPerson(
				conversions,
				newPersonBuilder(),
				user);
	}
}
