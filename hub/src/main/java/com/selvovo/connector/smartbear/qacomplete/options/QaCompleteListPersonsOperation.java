/*
 * Lists the people available for a project by fetching every page of QAComplete users for that
 * project and turning each user record into a Person. The project comes from the person search
 * scope, and the same project value is handed to the person builder.
 */
package com.selvovo.connector.smartbear.qacomplete.options;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.crud.QaCompletePersonBuilder;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteListResponse.QaCompleteUsersResponse;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class QaCompleteListPersonsOperation extends ListPersonsOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected List<Person> listPersons(PersonSearchScope personSearchScope) {
        // The project is required here, and the users URL is built from its id.
        ValueWithLabel project = personSearchScope.getAttributeChecked(ArtifactFields.PROJECT);

        // retrieve users from QAComplete
        String url = new QaCompleteUrl().forUsers(project.getId());
        QaCompletePaginationStrategy<QaCompleteUsersResponse> paginationStrategy = new QaCompletePaginationStrategy<>(
                url);
        // The result is a list of page responses, each holding that page's users in its results.
        List<QaCompleteUsersResponse> userResponses = client.doGetPaged(paginationStrategy.getFirstPagePath(),
                QaCompleteUsersResponse.class, paginationStrategy);

        // convert to Tasktop model
        QaCompletePersonBuilder personBuilder = new QaCompletePersonBuilder(conversions, newPersonBuilder(), project);
        // Pages are flattened in the order they are listed, so people keep the server's order
        // across page boundaries.
        return userResponses.stream().flatMap(r -> r.getResults().stream()).map(personBuilder::create)
                .collect(Collectors.toList());
    }
}
