/*
 * Declares the repository connection fields: the location, a required username and password mapped
 * to the standard repository fields, proxy and throttling settings, and a timesheet hours-per-day
 * value. Each field is a static constant built once through the Fields builders.
 */
package com.selvovo.connector.clarizen;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class ClarizenRepositorySchema extends DefineRepositorySchemaOperation {

    /*
     * Fields
     */
    public static final Field<URI> LOCATION = Fields
            .newRepositoryLocationField()
            .description("Please enter the API base URL for your instance. For example: https://api.clarizen.com")
            .create();

    /**
     * mapsTo ties this field to the framework's standard username field; the password field below
     * does the same for passwords.
     */
    public static final Field<String> USERNAME = Fields.newStringField() //
            .mapsTo(RepositoryFields.USERNAME) //
            .required() //
            .create();

    public static final Field<String> PASSWORD = Fields.newStringField() //
            .mapsTo(RepositoryFields.PASSWORD) //
            .required() //
            .create();

    public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

    public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

    /**
     * Kept as a string field and not marked required, unlike username and password; it sets its
     * own label and identity.
     */
    public static final Field<String> HOURS_PER_DAY = Fields
            .newStringField()//
            .label("Timesheet Hours per Day")//
            .identity("hours-per-day")//
            .description("Please enter the number of hours representing a single day in your Clarizen instance.")//
            .create();
}
