package com.selvovo.connector.salesforce.rest;

import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;
import com.selvovo.artifacts.rest.RestResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds static functions for helping transform SOQL queries embedded in a URL.
 */
final class SalesforceQueryUrlUtils {

    /**
     * The form-parameter escaper encodes spaces as "+", so the constants below match query URLs
     * built with the same escaper.
     */
    private static final Escaper URL_ESCAPER = UrlEscapers.urlFormParameterEscaper();
    private static final String QUERY_PATH = "/query/?q=";
    /**
     * Stored already escaped because isQueryingUsers searches the raw, still-encoded request URI.
     */
    private static final String SEARCH_PERSONS_QUERY = URL_ESCAPER.escape(MessageFormat.format("SELECT {0} FROM {1} WHERE",
            "Id", "User"));

    private static final Logger LOGGER = LoggerFactory.getLogger(SalesforceQueryUrlUtils.class);

    /**
     * @return true iff the uri represents one that is requesting users based on any of the user's fields.
     */
    static boolean isQueryingUsers(String requestUri) {
        // Only a substring check: any query whose text starts with this user select counts,
        // whatever follows WHERE.
        return requestUri.contains(SEARCH_PERSONS_QUERY);
    }

    /**
     * @param response
     *            A query URL.
     * @return true iff the provided response represents a query URL with a server error
     */
    static boolean responseIsQueryError(RestResponse<?> response) {
        // A 400 alone is not enough; the URI must also carry the query path so that other bad
        // requests pass through.
        return response.getResponseCode() == 400 && response.getRequestURI().toASCIIString().contains(QUERY_PATH);
    }

    /**
     * @param uriString
     *            A query URL.
     * @return a containing message for a URL with a SOQL query embedded
     */
    static String getDecodedQueryStringMessage(String uriString) {
        String query;
        try {
            // Decoding only the part after the query path keeps the message readable, for example
            // "SELECT+Id" becomes "SELECT Id".
            query = URLDecoder.decode(getRawQuery(uriString), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            LOGGER.debug(e.getMessage(), e);
            // Falls back to the still-encoded text so that a message is still produced.
            query = getRawQuery(uriString);
        }
        return MessageFormat.format("Invalid SOQL Query: \"{0}\".", query) + " Likely missing comma delimiter"
                + " or quotations around a multi-word value.";
    }

    /**
     * @param uriString
     *            A query URL.
     * @return The encoded query string from the provided query url string
     */
    private static String getRawQuery(String uriString) {
        // If the query path is absent, indexOf gives -1 and the substring starts at
        // QUERY_PATH.length() - 1, so the caller must pass a query URL.
        return uriString.substring(uriString.indexOf(QUERY_PATH) + QUERY_PATH.length());
    }

}
