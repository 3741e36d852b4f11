/*
 * Looks up Bugzilla users and hands each match to the visitor as a PersonHandle. A search on the
 * ID field fetches the user path for that value. Any other field runs a text match on the value,
 * whichever field was given. Both paths convert every returned user the same way.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToEntityValueConverter;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaUser;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaUserApiListResponse;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaPersonSchema;

import javax.inject.Inject;

/**
 * Support simple general search.
 * 
 */
public class BugzillaPersonSearchOperation extends SearchPersonOperation {
    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
            PersonHandleVisitor visitor) {
        // Only the ID field gets a direct lookup, and neither branch uses the search scope.
        if (BugzillaPersonSchema.ID.equals(field)) {
            performIdLookup(valueToSearchFor, visitor);
        } else {
            performStringMatchSearch(valueToSearchFor, visitor);
        }
    }

    private void performIdLookup(Object valueToSearchFor, PersonHandleVisitor visitor) {
        // The value is joined into the path in its string form, so an ID of 42 requests
        // "/user/42".
        client.doGet("/user/" + valueToSearchFor, BugzillaUserApiListResponse.class).getStream()
                .map(this::convertBugzillaUserToPersonHandle).forEach(visitor::accept);

    }

    private void performStringMatchSearch(Object valueToSearchFor, PersonHandleVisitor visitor) {
        // Here the value is passed to createGet as the argument for the {String} placeholder
        // instead of being joined into the path.
        client.createGet("/user?match={String}", valueToSearchFor).execute(BugzillaUserApiListResponse.class)
                .getPayload().getStream().map(this::convertBugzillaUserToPersonHandle).forEach(visitor::accept);
    }

    private PersonHandle convertBugzillaUserToPersonHandle(BugzillaUser user) {
        return BugzillaToEntityValueConverter.convert(conversions, user,
                newPersonHandleBuilder()).create();
    }
}
