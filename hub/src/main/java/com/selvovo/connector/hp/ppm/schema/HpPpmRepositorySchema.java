/*
 * Declares the connection settings for a repository. The location, username and password map to
 * standard repository fields, and the username and password are marked required. The resource ID
 * and the resource pool IDs are optional free-text strings. The pool IDs are kept as one string
 * that, per its description, holds comma-separated IDs enabling worklog retrieval for users beyond
 * an artifact's assignee. The time zone is a required value-with-label field.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

/**
 * The schema for a HP PPM repository.
 * 
 */
public class HpPpmRepositorySchema extends DefineRepositorySchemaOperation {

    /** The URL of the HP PPM server. */
    public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

    /** The HP PPM username. */
    public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required()
            .create();
    
    /** The HP PPM resource ID. Only for Tasktop Dev. */
    public static final Field<String> RESOURCE_ID = Fields.newStringField().identity("resourceId")
    		.label("Resource ID")
    		.description("ID of Resource to be used for creating Worklogs (for Tasktop Dev only). Please see help documentation for more information.")
    		.create();

    /** The HP PPM password */
    public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).required()
            .create();
    
    /** The HP PPM resource pool ID(s). */
    public static final Field<String> RESOURCE_POOL_IDS = Fields.newStringField()
    		.label("Resource Pool IDs")
    		.identity("resourcePools")
    		.description("By default only the worklogs from the assigned user of an " +
    				"artifact can be retrieved. To enable worklog retrieval of users in a resource pool, " +
    				"add resource pool ID(s) here, separated by commas. Please see help documentation for more information.")
    		.create();

    /** The HP PPM timezone. */
    public static final Field<ValueWithLabel> TIME_ZONE = Fields.newValueWithLabelField()
    		.description("Timezone of the repository")
    		.label("Time Zone")
    		.identity("timeZone")
    		.required()
    		.create();

    /**
     * Proxy settings are built with no label, identity or required flag set here, so nothing in
     * this schema overrides the builder's defaults.
     */
    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

    /**
     * Throttling settings likewise take the builder's defaults, with nothing here changing them.
     */
    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
