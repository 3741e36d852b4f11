/*
 * Names the hub's kinds of resource filter, so that exclusions and matchers can be grouped by
 * kind.
 */
package com.selvovo.services.rest.filters;

public enum HubResourceFilterKind implements ResourceFilterKind {

    SECURITY_NOT_INITIALIZED,

    STOPPED_HUB,

    HOSTED_DEPLOYMENT_ENVIRONMENT,

    USER_PERMISSIONS,

    UNAUTHORIZED_USER,

    LICENSE_VALIDATION,

    INITIALIZATION_IN_PROGRESS,

    CONFIGURATION_TRANSACTION,

    ETAG;

}
