/*
 * Lists people for person pickers by fetching the whole user list from the service in one GET. It
 * drops null entries and converts each user into a Person through a converter that uses the
 * injected conversions. The search scope is never read, so every call returns the full user list.
 */
package com.selvovo.connector.cherwell.servicemanagement.options;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.cherwell.servicemanagement.convert.ServiceManagementToPersonConverter;
import com.selvovo.connector.cherwell.servicemanagement.model.ServiceManagementUser;
import com.selvovo.connector.cherwell.servicemanagement.model.ServiceManagementUsers;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ServiceManagementListPersonsOperation extends ListPersonsOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    private final ServiceManagementToPersonConverter converter = new ServiceManagementToPersonConverter();

    @Override
    protected List<Person> listPersons(PersonSearchScope personSearchScope) {
        // The query string sets the login-id filter and the stop-on-error flag for the server. The
        // user list is taken straight from the response wrapper.
        List<ServiceManagementUser> users = client
                .doGet("/getlistofusers?loginidfilter=Both&stoponerror=false", ServiceManagementUsers.class)
                .getUsers();
        // Each user gets a fresh builder from newPersonBuilder, so no builder state carries over
        // from one person to the next.
        return users.stream().filter(Objects::nonNull).map(u -> convertToPerson(newPersonBuilder(), u))
                .collect(Collectors.toList());
    }

    private Person convertToPerson(PersonBuilder builder, ServiceManagementUser user) {
        return converter.convertToPerson(conversions, builder, user);
    }

}
