/*
 * One page of REST application errors, holding the offset, page size, total and a hash over all
 * errors, and overriding the base class getters. The error list is copied into an immutable list.
 * toFormattedMessage joins each error's formatted text into one listing.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.services.rest.model.api.ApplicationErrors;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

public class RestApplicationErrors extends ApplicationErrors {
    private final int offset;
    private final int pageSize;
    private final int total;
    /**
     * The hash is supplied by the caller; nothing here computes or checks it.
     */
    private final int allEntitiesHash;
    private final List<RestApplicationError> errors;

    public RestApplicationErrors(int offset, int pageSize, int total, int allEntitiesHash,
            List<RestApplicationError> errors) {
        this.offset = offset;
        this.pageSize = pageSize;
        this.total = total;
        this.allEntitiesHash = allEntitiesHash;
        this.errors = ImmutableList.<RestApplicationError> copyOf(errors);
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public int getTotal() {
        return total;
    }

    public int getAllEntitiesHash() {
        return allEntitiesHash;
    }

    @Override
    public List<RestApplicationError> getErrors() {
        return errors;
    }

    /**
     * With two errors, the result is the header "Application errors (2) are:" followed by each
     * error's text, each after a newline and a tab. With no errors, the header ends in a newline
     * and tab with nothing after them. MessageFormat groups large counts by locale, so 1000 errors
     * print as "1,000" in English locales.
     */
    public String toFormattedMessage() {
        String separator = "\n\t";
        return MessageFormat.format("Application errors ({0}) are:{1}{2}", errors.size(), separator, String.join(
                separator,
                errors.stream().map(RestApplicationError::toFormattedMessage).collect(Collectors.toList())));
    }
}
