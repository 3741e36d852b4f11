/*
 * Looks up users whose given field equals a value, and hands each match to the caller's visitor as
 * a person handle that carries its ID. performSearch builds an equality filter. runQuery then
 * limits it to user kinds and issues a paged GET on GeneralUsers. The page visitor converts every
 * item on each page it receives.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessModelPerson;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessUsersResponse;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonHandleSchema;

import java.text.MessageFormat;

import javax.inject.Inject;

public class TargetprocessSearchByPersonOperation extends SearchPersonOperation {

    @Inject
    private RestClient client;

    @Override
    protected void performSearch(PersonSearchScope PersonSearchScope, Field<?> field, Object valueToSearchFor,
            final PersonHandleVisitor visitor) {


        // The value is wrapped in single quotes, with any quote inside it doubled so it stays
        // within the literal.
        String where = field.getIdentity() + " eq \'" + String.valueOf(valueToSearchFor).replace("'", "''") + "\'";

        // The visitor receives handles page by page as runQuery walks the result pages.
        runQuery(where, createPageVisitor(visitor));
    }

    /**
     * A fresh builder is made per user, so no attribute carries over from one handle to the next.
     */
    private PageVisitor<TargetprocessUsersResponse> createPageVisitor(final PersonHandleVisitor visitor) {
        return new PageVisitor<TargetprocessUsersResponse>() {

            @Override
            public void acceptResponse(TargetprocessUsersResponse response) {
                for (TargetprocessModelPerson user : response.getItems()) {
                    PersonHandleBuilder personHandleBuilder = newPersonHandleBuilder();
                    personHandleBuilder.setAttribute(TargetprocessPersonHandleSchema.ID, user.getId());
                    visitor.accept(personHandleBuilder.create());
                }
            }
        };
    }

    private void runQuery(String whereBase, PageVisitor<TargetprocessUsersResponse> visitor) {
        // MessageFormat reads a doubled quote as one literal quote, so a base of Login eq 'x'
        // gives (Login eq 'x')and(Kind in ('User','Requester')); quotes inside the substituted
        // base are not reinterpreted, and the parentheses keep an or in the base inside its own
        // group.
        String where = MessageFormat.format("({0})and(Kind in (''User'',''Requester''))", whereBase);
        String url = "/GeneralUsers?format=json&where={where}";
        // The {where} placeholder is filled with the filter built above.
        url = UriUtil.replaceUriVariables(url, where);
        // Pages are followed through the next link in each payload until none is left.
        client.doGetPaged(url, TargetprocessUsersResponse.class, new TargetprocessPaginationStrategy(), visitor);
    }

}
