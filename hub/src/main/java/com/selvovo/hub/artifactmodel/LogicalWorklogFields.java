/*
 * Defines the four required worklog fields, each mapped to its SmartFields worklog template under
 * a fixed identity, and a default schema made of them.
 */
package com.selvovo.hub.artifactmodel;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class LogicalWorklogFields {

    public static final Field<String> ID = Fields.newStringField().mapsTo(SmartFields.WORKLOG_ID).identity("id").required().create();
    public static final Field<PersonHandle> WORKER = Fields.newPersonHandleField().mapsTo(SmartFields.WORKLOG_WORKER).identity("worker").required().create();
    public static final Field<Date> START = Fields.newDateField().mapsTo(SmartFields.WORKLOG_START).identity("start").required().create();
    public static final Field<Duration> DURATION = Fields.newDurationField().mapsTo(SmartFields.WORKLOG_DURATION).identity("duration").required().create();

    /**
     * Fields come in the order ID, WORKER, START, DURATION; no charge code field is included,
     * though SmartFields has a template for one.
     */
    public static Schema defaultSchema() {
        return Schemas.schemaWithFields(ID, WORKER, START, DURATION);
    }

    /**
     * Only static members are meant to be used; the private constructor stops instances.
     */
    private LogicalWorklogFields() {
    }

}
