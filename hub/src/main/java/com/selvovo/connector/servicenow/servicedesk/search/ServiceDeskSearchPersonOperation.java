/*
 * Looks up ServiceNow users through ServiceDeskUserRetriever and reports them to a person visitor.
 * performSearch wraps the visitor in a page visitor, so results arrive page by page. Each page is
 * deduplicated by user id, duplicates are logged, and the remaining users become handles carrying
 * only id and display name.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskUserRetriever;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.model.SysUser;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches ServiceNow users by a person field and reports each distinct user as a person handle.
 */
public class ServiceDeskSearchPersonOperation extends SearchPersonOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskSearchPersonOperation.class);

    /**
     * Injected client used to build a new user retriever on every search; it must be set before
     * performSearch runs.
     */
    @Inject
    private RestClient client;

    @Override
    protected void performSearch(PersonSearchScope personSearchScope, final Field<?> field, final Object valueToSearchFor,
            final PersonHandleVisitor visitor) {
        PageVisitor<ResultList.SysUserList> pageVisitor = new PageVisitor<ResultList.SysUserList>() {

            @Override
            public void acceptResponse(ResultList.SysUserList response) {
                // Deduplication runs separately for each page, so the same user id on two
                // different pages is reported twice.
                acceptUsers(distinct(response.getRecords()), visitor);
            }
        };

        // The search value is sent as its string form; a null value throws NullPointerException
        // here.
        new ServiceDeskUserRetriever(client).queryUsersByField(field, valueToSearchFor.toString(), pageVisitor);
    }

    private void acceptUsers(Collection<SysUser> users, PersonHandleVisitor visitor) {
        for (SysUser user : users) {
            visitor.accept(convertToHandle(user));
        }
    }

    @VisibleForTesting
    List<SysUser> distinct(List<SysUser> users) {
        Set<String> uniqueUserIds = new HashSet<>();
        List<SysUser> distinctUsers = new LinkedList<>();

        // Keep track of the duplicate ids so we can log them
        Set<String> duplicates = new HashSet<>();

        for (SysUser user : users) {
            // A null id is handled like any other id, because HashSet accepts null.
            String uid = user.getUserId();
            if (!uniqueUserIds.contains(uid)) {
                distinctUsers.add(user);
                uniqueUserIds.add(uid);
            } else {
                duplicates.add(uid);
            }
        }

        logDuplicateUsers(duplicates);

        return distinctUsers;
    }

    private void logDuplicateUsers(Set<String> duplicateUserIds) {
        if (!duplicateUserIds.isEmpty()) {
            String formattedDuplicates = Joiner.on(", ").join(duplicateUserIds);
            // Only one warning is written per page, and only when at least one duplicate was
            // found.
            LOGGER.warn("Duplicate users with the following IDs have been ignored: {}", formattedDuplicates);
        }
    }

    private PersonHandle convertToHandle(SysUser user) {
        PersonHandleBuilder builder = newPersonHandleBuilder();
        // Handles carry only the user id and display name; no other user attributes are copied.
        builder.setAttribute(PersonFields.ID, user.getUserId());
        builder.setAttribute(PersonFields.DISPLAY_NAME, user.getDisplayName());
        return builder.create();
    }
}
