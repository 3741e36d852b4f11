/*
 * Turns a query into one page by adding LIMIT and OFFSET.
 */
package com.selvovo.hub.sql;

import org.springframework.stereotype.Component;

/**
 * This pagination strategy uses limit/offset.
 */
@Component
public class LimitOffsetPaginationStrategy {

    public String paginatedQuery(String query, int offset, int pageSize) {
        // Offset counts rows, so ("SELECT * FROM t", 20, 10) gives "... LIMIT 10 OFFSET 20".
        return query + String.format(" LIMIT %s OFFSET %s", pageSize, offset);
    }
}
