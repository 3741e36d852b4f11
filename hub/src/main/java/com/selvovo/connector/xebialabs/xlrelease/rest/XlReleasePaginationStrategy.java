/*
 * Pages through XL Release list results by page number. Paging continues while a response returns
 * at least the fixed page size of 10 items. The next request URL is built by raising the existing
 * "page" query value by one, or by appending "page=1" when there is none. PageSizeVariableResolver
 * supplies the same size to URL templates, so the size requested and the size used to decide
 * whether to stop always agree.
 */
package com.selvovo.connector.xebialabs.xlrelease.rest;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

// special handling of the way XL Release pages.
public class XlReleasePaginationStrategy<T> extends PaginationStrategy<T[]> {

    /**
     * Resolves the "defaultPageSize" URL variable to the same constant that hasMorePages compares
     * against.
     */
    public static class PageSizeVariableResolver extends UrlVariableResolver {
        @Override
        public String resolve(EntityContext context) {
            return String.valueOf(DEFAULT_PAGE_SIZE);
        }
    }

    private static final int DEFAULT_PAGE_SIZE = 10;

    @Override
    public boolean hasMorePages(String path, RestResponse<T[]> response) {
        // A full page means more may follow, and a short or empty page ends paging. When the total
        // is an exact multiple of 10, one extra request returns an empty page, and that ends
        // paging.
        return response.getPayload().length >= DEFAULT_PAGE_SIZE;
    }

    @Override
    public String getNextPagePath(String path, RestResponse<T[]> response) {
        Map<String, String> queryParams = getQueryParams(response);
        String requestString = response.getRequestURI().toASCIIString();

        // A missing or non-numeric page value yields empty. For example, no page gives page=1, and
        // page=2 gives page=3.
        Optional<Integer> currentPage = Optional.ofNullable(queryParams.get("page")).map(Ints::tryParse);
        int nextPage = currentPage.map(i -> i + 1).orElse(1);
        if (currentPage.isPresent()) {
            // The literal text "page=2" is replaced with "page=3" everywhere in the URL; the match
            // is case-sensitive.
            return requestString.replace("page=" + currentPage.get(), "page=" + nextPage);
        }
        // "?" is used only when the query has no parsed key=value pair.
        String joinOperator = queryParams.isEmpty() ? "?" : "&";
        return requestString + joinOperator + "page=" + nextPage;
    }

    private Map<String, String> getQueryParams(RestResponse<T[]> response) {
        String queryString = Strings.nullToEmpty(response.getRequestURI().getQuery());
        // Splits the raw query on "&" and "=", keeps only pieces with exactly one "=", and does
        // not decode them. A repeated key makes Collectors.toMap throw IllegalStateException.
        return Arrays.stream(queryString.split("&")).map(queryParam -> queryParam.split(
                "=")).filter(split -> split.length == 2).collect(Collectors.toMap(split -> split[0], split -> split[1]));
    }
}
