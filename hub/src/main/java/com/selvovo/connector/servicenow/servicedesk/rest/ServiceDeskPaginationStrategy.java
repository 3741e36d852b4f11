/*
 * Handles offset-based paging for REST list requests. The next offset is the previous offset plus
 * the sysparm_limit value parsed from the request path. More pages exist while the X-Total-Count
 * header is greater than that next offset. lastPageOffset starts at 0 and is never reset, and any
 * sysparm_offset in the first path is ignored. One instance therefore tracks a single paged query.
 * For each page, hasMorePages must be called before getNextPagePath, since the latter moves the
 * offset forward. The next path is rebuilt by parsing the query, replacing sysparm_offset and
 * re-encoding the values.
 */
package com.selvovo.connector.servicenow.servicedesk.rest;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskPaginationStrategy<T> extends PaginationStrategy<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskPaginationStrategy.class);

    private static final String OFFSET_PARAM_KEY = "sysparm_offset";
    private static final String LIMIT_PARAM_KEY = "sysparm_limit";

    private static final String TOTAL_RESULTS_HEADER_KEY = "X-Total-Count";

    private static final Pattern limitPattern = Pattern.compile("sysparm_limit=(\\d+)");

    private long lastPageOffset = 0L;


    @Override
    public boolean hasMorePages(String path, RestResponse<T> response) {
        // With a total of 250 and a limit of 100, the checks compare 250 with 100, then 200, then
        // 300, so three pages are read.
        return getTotalResultCount(response) > getNextOffset(path);
    }

    private Long getTotalResultCount(RestResponse<T> response) {
        String totalResultsHeader = response.getHeader(TOTAL_RESULTS_HEADER_KEY);

        try {
            return Long.parseLong(totalResultsHeader);
        } catch(NumberFormatException e) {
            // A missing total results header is expected for a 404 response, so only log for other responses
            if(response.getResponseCode() != 404) {
                LOGGER.warn(String.format("Invalid response header value for total results (\"%s\"): %s"
                        , TOTAL_RESULTS_HEADER_KEY, totalResultsHeader));
            }
        }

        // A missing or non-numeric header becomes 0, so hasMorePages returns false and paging
        // stops.
        return 0L;
    }

    private Long getNextOffset(String path) {
        return lastPageOffset + getLimitFromPath(path);
    }

    private Long getLimitFromPath(String path) {
        Matcher matcher = limitPattern.matcher(path);
        if(matcher.find()) {
            // tryParse returns null for digits too long for a long, and that case falls through to
            // the exception below.
            Long resultLimit = Longs.tryParse(matcher.group(1));

            if(resultLimit != null) {
                return resultLimit;
            }
        }

        // Any path without a parsable sysparm_limit fails here, in both hasMorePages and
        // getNextPagePath.
        throw new ConnectorException(String.format("Missing max results per page parameter (%s) from paginated request: %s"
                , LIMIT_PARAM_KEY, path));
    }

    @Override
    public String getNextPagePath(String path, RestResponse<T> response) {
        Map<String, Set<String>> parameters = getParameters(path);

        // This updates the shared offset before the path is built, so calling this twice for one
        // page skips a page.
        lastPageOffset = getNextOffset(path);
        parameters.put(OFFSET_PARAM_KEY, ImmutableSet.of(String.valueOf(lastPageOffset)));

        return resetParameters(path, parameters);
    }

    private Map<String, Set<String>> getParameters(String rawLink) {
        Map<String, Set<String>> parameters = new HashMap<String, Set<String>>();

        String query = getQueryFromUriString(rawLink);

        if(!query.isEmpty()) {
            // Pairs without '=' are dropped, so value-less flags do not appear in the next page's
            // path.
            String[] pairs = query.split("&");

            for(String pair : pairs) {
                int delimiterIndex = pair.indexOf("=");

                // Only handle query parameter pairs that include a '=' delimiter
                if(delimiterIndex != -1) {

                    String key = URLDecoder.decode(pair.substring(0, delimiterIndex), StandardCharsets.UTF_8);
                    String value = URLDecoder.decode(pair.substring(delimiterIndex + 1), StandardCharsets.UTF_8);

                    // A repeated key keeps each distinct value, and identical values collapse.
                    // Parameter order is lost because both the map and the sets are hashed.
                    parameters.computeIfAbsent(key, k -> new HashSet<>()).add(value);
                }
            }
        }

        return parameters;
    }

    private String getQueryFromUriString(String uriString) {
        if(hasQuery(uriString)) {
            // Returns everything after the first '?', including any fragment.
            return uriString.substring(getQueryStartIndex(uriString) + 1);
        }

        return "";
    }

    private String resetParameters(String rawLink, Map<String, Set<String>> parameters) {
        List<String> queryParams = new ArrayList<>();

        Escaper escaper = UrlEscapers.urlFormParameterEscaper();

        for (Map.Entry<String, Set<String>> entry : parameters.entrySet()) {
            queryParams.addAll(entry.getValue().stream().map(s -> MessageFormat
                    .format("{0}={1}", entry.getKey(), escaper.escape(s))).collect(Collectors.toList()));
        }

        String query = queryParams.isEmpty() ? "" : "?" + Joiner.on('&').join(queryParams);

        // Replaces the whole original query, including the old sysparm_offset, with the rebuilt
        // one.
        return getUrlWithoutParameters(rawLink) + query;
    }

    private String getUrlWithoutParameters(String rawLink) {
        if(hasQuery(rawLink)) {
            return rawLink.substring(0, getQueryStartIndex(rawLink));
        }

        return rawLink;
    }

    private boolean hasQuery(String rawLink) {
        return rawLink.contains("?");
    }

    private int getQueryStartIndex(String rawLink) {
        return rawLink.indexOf('?');
    }
}
