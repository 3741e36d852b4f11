/*
 * Assembles relative REST paths for the ServiceNow table API from settings gathered through
 * chained setters. Each setter stores one value on this mutable builder and returns it.
 * toCreateUrl, toItemUrl or toQueryUrl then reads those values, and all three need a table to be
 * set first. Query text and field lists go through encode, which hands them to UriUtil unless
 * withoutEncoding was called.
 */
package com.selvovo.connector.servicenow.servicedesk;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.spi.UriUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Build URLs for various operations on the service desk tables.
 */
public class ServiceDeskTableApiUrlBuilder {

    public static final String API_BASE = "api/now/v1/table/";

    @Nullable
    private String tableName;

    @Nullable
    private String itemSysId;

    @Nullable
    private String query;

    private Optional<List<String>> fieldIdsToSelect = Optional.empty();

    private boolean shouldEncode = true;

    private boolean expandDisplayValues = false;

    /**
     * This is the default row limit, and toQueryUrl always appends it as sysparm_limit.
     */
    @Nullable
    private Long maxResults = 10000L;

    public ServiceDeskTableApiUrlBuilder withoutEncoding() {
        this.shouldEncode = false;
        return this;
    }

    public ServiceDeskTableApiUrlBuilder table(String tableNameParameter) {
        this.tableName = tableNameParameter;
        return this;
    }

    public ServiceDeskTableApiUrlBuilder item(String sysId) {
        this.itemSysId = sysId;
        return this;
    }

    public ServiceDeskTableApiUrlBuilder query(String queryParameter) {
        // An empty query leaves any earlier query in place rather than clearing it.
        if (!queryParameter.isEmpty()) {
            this.query = queryParameter;
        }
        return this;
    }

    public ServiceDeskTableApiUrlBuilder limitResults(@Nullable Long maxResultsParameter) {
        this.maxResults = maxResultsParameter;
        return this;
    }

    public ServiceDeskTableApiUrlBuilder limitToFields(List<String> fields) {
        // An empty list keeps any earlier field selection. The given list is stored by reference.
        if (!fields.isEmpty()) {
            fieldIdsToSelect = Optional.of(fields);
        }
        return this;
    }

    public ServiceDeskTableApiUrlBuilder limitToFields(String... fields) {
        return limitToFields(Arrays.asList(fields));
    }

    public ServiceDeskTableApiUrlBuilder expandDisplayValues(boolean expandValues) {
        this.expandDisplayValues = expandValues;
        return this;
    }

    public String toCreateUrl() {
        return constructTableUrl().toString();
    }

    public String toItemUrl() {
        StringBuilder sb = constructTableUrl();
        // This check runs after constructTableUrl, so a missing table is reported before a missing
        // item.
        Preconditions.checkState(itemSysId != null, "Must set the item to be updated");
        sb.append(encode("/", itemSysId));
        fieldIdsToSelect.ifPresent(fields -> {
            sb.append("?").append(buildFieldsParameter(fields));

            // Add mandatory fields
            if (!fields.contains("sys_mod_count")) {
                // These names are appended unencoded after the field list. With encoding off,
                // fields ["number"] give "?sysparm_fields=number,sys_mod_count,sys_class_name".
                sb.append(",").append("sys_mod_count");
            }
            if (!fields.contains("sys_class_name")) {
                sb.append(",").append("sys_class_name");
            }

        });
        return sb.toString();
    }

    public String toQueryUrl() {
        StringBuilder sb = constructTableUrl();
        List<String> parameters = buildParameterList();
        // The list always holds the limit and pagination entries. With no other settings, table
        // "incident" gives
        // "api/now/v1/table/incident?sysparm_limit=10000&sysparm_suppress_pagination_header=true".
        if (parameters.size() > 0) {
            sb.append("?").append(Joiner.on("&").join(parameters));
        }
        return sb.toString();
    }

    private List<String> buildParameterList() {
        List<String> parameters = new ArrayList<>();
        if (query != null) {
            // Parameters are joined in this order: query, fields, display values, limit, then
            // pagination header.
            parameters.add(encode("sysparm_query=", query));
        }

        fieldIdsToSelect.ifPresent(fields -> {
            parameters.add(buildFieldsParameter(fields));
        });

        if (expandDisplayValues) {
            parameters.add("sysparm_display_value=true");
        }
        parameters.add("sysparm_limit=" + maxResults);
        parameters.add("sysparm_suppress_pagination_header=true");
        return parameters;
    }

    private String buildFieldsParameter(List<String> fields) {
        return encode("sysparm_fields=", Joiner.on(',').join(fields));

    }

    private StringBuilder constructTableUrl() {
        Preconditions.checkState(tableName != null, "Must set the table to be updated");
        StringBuilder sb = new StringBuilder();
        // API_BASE has no leading slash, so results are relative paths such as
        // api/now/v1/table/sys_properties.
        sb.append(API_BASE);
        sb.append(tableName);
        return sb;
    }

    private String encode(String prefix, String unencoded) {
        if (shouldEncode) {
            // The prefix becomes template text before the {encoded} placeholder, which UriUtil
            // fills with the value.
            return UriUtil.replaceFormParameters(prefix + "{encoded}", unencoded);
        }
        return prefix + unencoded;
    }
}
