/*
 * Finds Innovator users whose property for the searched field equals a given value, and passes
 * each match to the visitor as a person handle. The field's Innovator property name and the value
 * go into an OData $filter on the user endpoint. The paged GET walks the result pages, and each
 * returned item is converted into a person handle through the entity conversions.
 */
package com.selvovo.connector.aras.innovator.search;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.aras.innovator.convert.InnovatorToEntityConverter;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;
import com.selvovo.connector.aras.innovator.model.InnovatorPagedResponse;
import com.selvovo.connector.aras.innovator.rest.InnovatorPaginationStrategy;
import com.selvovo.connector.aras.innovator.schema.InnovatorFieldProperties;

import javax.inject.Inject;

public class InnovatorSearchPersonOperation extends SearchPersonOperation {

    @Override
    protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
            PersonHandleVisitor visitor) {
        // The value is turned into text with String.valueOf, so a null value becomes the text null
        // and is searched for literally.
        client.doGetPaged(createSearchUrl(field, String.valueOf(valueToSearchFor)), InnovatorPagedResponse.class,
                new InnovatorPaginationStrategy<InnovatorPagedResponse>(), createPartialAssetPageVisitor(visitor));

    }

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    /**
     * The filter reads fieldName eq 'value', with %20 standing for each space. For example, a
     * value of o'brien is sent as o''brien.
     */
    private String createSearchUrl(Field<?> field, String value) {
        // single quotes are doubled so the value stays inside the quoted OData literal
        return UriUtil.replaceFormParameters("/user?$filter={fieldName}%20eq%20'{value}'", field
                .getPropertyChecked(InnovatorFieldProperties.FIELD_NAME), value.replace("'", "''"));
    }

    private PageVisitor<InnovatorPagedResponse> createPartialAssetPageVisitor(final PersonHandleVisitor visitor) {
        return new PageVisitor<InnovatorPagedResponse>() {

            @Override
            public void acceptResponse(InnovatorPagedResponse response) {
                // Items are visited in the order the page returns them, one handle per user item.
                response.getValues().stream()
                        .forEach(personItem -> visitor.accept(toPersonHandle(personItem)));
            }
        };
    }

    /**
     * The converter writes the item's values into the builder through the conversions for that
     * builder. The handle is created only after conversion has finished.
     */
    PersonHandle toPersonHandle(InnovatorItem personItem) {
        PersonHandleBuilder personHandleBuilder = newPersonHandleBuilder();
        new InnovatorToEntityConverter(conversions.forEntity(personHandleBuilder), personItem, personHandleBuilder).convert();
        return personHandleBuilder.create();
    }

}
