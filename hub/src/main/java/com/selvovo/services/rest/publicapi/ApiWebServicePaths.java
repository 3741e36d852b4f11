/*
 * Holds the versioned base URL paths of the public REST API as shared constants, so endpoints can
 * reference one definition. The private constructor keeps the class from being instantiated.
 */
package com.selvovo.services.rest.publicapi;

public class ApiWebServicePaths {

    public static final String BASE_PATH_ERRORS = "/api/v1/errors";
    public static final String BASE_PATH_CUSTOMER_USAGE = "/api/v1/customer-usage";
    public static final String BASE_PATH_INTEGRATION = "/api/v1/integrations";
    public static final String BASE_PATH_KEY_VALUE_STORES = "/api/v1/key-value-stores";
    public static final String BASE_PATH_EXTENSIONS = "/api/v1/extensions";
    public static final String BASE_PATH_USAGE_OVERVIEW = "api/v1/usage-overview";

    private ApiWebServicePaths() {
    }

}
