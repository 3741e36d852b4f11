/*
 * Defines the schema fields behind EmailSettings, where each static Field gives an identity, a
 * label and its constraints. Those constraints include required, a minimum duration, a required
 * "@", a secret flag or http/https schemes. createSchema gathers the fields into the schema the
 * builder starts from, and the nested options provider supplies the protocol choices.
 */
package com.selvovo.hub.notification.settings;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.net.URI;
import java.util.concurrent.TimeUnit;

public class EmailSettingsFields {

    /**
     * Both minimums must stay above the field declarations that read them. Static fields
     * initialize in textual order, so moving them below would leave them null when the fields are
     * built.
     */
    private static final Duration MINIMUM_CONNECTION_TIMEOUT_SECONDS = Duration.create(1, TimeUnit.SECONDS);
    private static final Duration MINIMUM_FREQUENCY = Duration.create(30, TimeUnit.SECONDS);

    /**
     * Offers every Protocol constant as a choice for the protocol field, and an empty option list
     * for any other field.
     */
    public static class EmailSettingsProtocolOptionsProvider implements OptionsProvider {

        @Override
        public Options listOptions(Entity entity, Field<?> field) throws ValidationException {
            if (field.equals(PROTOCOL_FIELD)) {
                return Options.create(ValueWithLabels.fromEnum(EmailSettings.Protocol.class));
            }
            return Options.create();
        }

    }

    /**
     * The minimum is converted to seconds, so the lower bound is 30 seconds.
     */
    public static final Field<Duration> FREQUENCY_FIELD = Fields.newDurationField() //
            .minValue(MINIMUM_FREQUENCY.getAsSeconds(), TimeUnit.SECONDS) //
            .required().identity("frequency") //
            .label("Notification Frequency") //
            .create();

    /**
     * Required here, although EmailSettings.getProtocol falls back to SMTP when no value is
     * stored.
     */
    public static final Field<ValueWithLabel> PROTOCOL_FIELD = Fields.newValueWithLabelField() //
            .identity("protocol") //
            .label("Protocol") //
            .required() //
            .create();

    /**
     * The only format rule is that the text contains "@"; EmailValidator parses the address fully.
     */
    public static final Field<String> FROM_ADDRESS_FIELD = Fields.newStringField() //
            .contains("@") //
            .required() //
            .identity("fromAddress") //
            .label("From Address") //
            .create();

    /**
     * Lower bound of one second, given in seconds like the frequency bound.
     */
    public static final Field<Duration> CONNECTION_TIMEOUT_FIELD = Fields.newDurationField() //
            .minValue(MINIMUM_CONNECTION_TIMEOUT_SECONDS.getAsSeconds(), TimeUnit.SECONDS) //
            .required() //
            .identity("connectionTimeout") //
            .label("Connection Timeout") //
            .create();

    public static final Field<String> USERNAME_FIELD = Fields.newStringField() //
            .identity("username") //
            .label("Username") //
            .create();

    /**
     * Marked secret, unlike the username field.
     */
    public static final Field<String> PASSWORD_FIELD = Fields.newStringField() //
            .identity("password") //
            .label("Password") //
            .secret() //
            .create();

    public static final Field<String> SMTP_SERVER_FIELD = Fields.newStringField() //
            .required() //
            .identity("smtpServer") //
            .label("SMTP Server") //
            .create();

    /**
     * One string that may name several addresses; EmailValidator extracts them before checking
     * each one.
     */
    public static final Field<String> TO_ADDRESSES_FIELD = Fields.newStringField() //
            .required() //
            .identity("toAddresses") //
            .label("To Email Addresses") //
            .create();

    public static final Field<String> SUBJECT_PREFIX_FIELD = Fields.newStringField() //
            .identity("subjectPrefix") //
            .label("Subject Prefix") //
            .create();

    /**
     * Accepts only http and https URLs.
     */
    public static final Field<URI> TASKTOP_URL_FIELD = Fields.newUriField() //
            .required() //
            .identity("tasktopUrl") //
            .label("Tasktop Server URL") //
            .urlWithSchemes("http", "https") //
            .create();

    public static final Field<Long> SMTP_PORT_FIELD = Fields.newLongField() //
            .required() //
            .identity("smtpPort") //
            .label("SMTP Port") //
            .create();

    /**
     * Not required; EmailSettings reads an absent value as false.
     */
    public static final Field<Boolean> NOTIFICATIONS_ACTIVE_FIELD = Fields.newBooleanField() //
            .identity("notificationsActive") //
            .label("Notifications Active") //
            .description("Activate Email Notifications") //
            .create();

    /**
     * Builds a new schema holding all twelve fields; a field left off this list is not part of the
     * settings' schema.
     */
    static Schema createSchema() {
        return Schemas.schemaWithFields(TO_ADDRESSES_FIELD, //
                FROM_ADDRESS_FIELD, //
                SUBJECT_PREFIX_FIELD, //
                TASKTOP_URL_FIELD, //
                FREQUENCY_FIELD, //
                USERNAME_FIELD, //
                PASSWORD_FIELD, //
                SMTP_SERVER_FIELD, //
                SMTP_PORT_FIELD, //
                CONNECTION_TIMEOUT_FIELD, //
                PROTOCOL_FIELD, //
                NOTIFICATIONS_ACTIVE_FIELD);
    }

    /**
     * Holds only static members, so no instances are created.
     */
    private EmailSettingsFields() {
    }
}
