/*
 * Lists users by fetching every page of /user through the pagination strategy. Each page's user
 * maps are flattened into one list, and each map is turned into a Person by the person conversion.
 * The order of persons follows the page order and the order of users within each page.
 */
package com.selvovo.connector.leankit.crud;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.leankit.LeanKitPaginationStrategy;
import com.selvovo.connector.leankit.model.LeanKitUsersResult;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class LeanKitListPersonsOperation extends ListPersonsOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected List<Person> listPersons(PersonSearchScope personSearchScope) {
        LeanKitPaginationStrategy<LeanKitUsersResult> paginationStrategy = new LeanKitPaginationStrategy<>("/user");
        List<LeanKitUsersResult> userResults = client.doGetPaged("/user", LeanKitUsersResult.class,
                paginationStrategy);

        return userResults.stream().flatMap(result -> result.getUsers().stream())
                .map(this::convertUser)
                .collect(Collectors.toList());
    }

    private Person convertUser(Map<?, ?> user) {
        // A new conversion object and a builder from newPersonBuilder are used for each user map.
        return new LeanKitPersonConversion(conversions).convert(newPersonBuilder(), user);
    }
}
