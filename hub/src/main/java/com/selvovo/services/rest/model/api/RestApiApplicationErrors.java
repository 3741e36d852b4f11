/*
 * Concrete paged error listing returned by the REST API, filling the ApplicationErrors contract
 * with values fixed at construction. Offset, page size and total are stored as given with no range
 * checks, so a total smaller than offset is not rejected.
 */
package com.selvovo.services.rest.model.api;

import com.google.common.collect.ImmutableList;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(name = "Errors", description = "Provides metadata relating to the number of errors and a list of errors corresponding to the given offset and page size.")
public class RestApiApplicationErrors extends ApplicationErrors {
    @Schema(description = "The offset of the first error.")
    private final int offset;

    @Schema(description = "The page size, which indicates the maximum number of errors included in this response.")
    private final int pageSize;

    @Schema(description = "The total number of available errors.")
    private final int total;

    @Schema(description = "An list of errors.")
    private final List<RestApiApplicationError> errors;

    public RestApiApplicationErrors(int offset, int pageSize, int total, List<RestApiApplicationError> errors) {
        super();
        this.offset = offset;
        this.pageSize = pageSize;
        this.total = total;
        // The copy makes getErrors return a list that cannot be modified and that does not follow
        // later changes to the caller's list; a null list or a null element throws
        // NullPointerException.
        this.errors = ImmutableList.copyOf(errors);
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

    @Override
    public List<RestApiApplicationError> getErrors() {
        return errors;
    }
}
