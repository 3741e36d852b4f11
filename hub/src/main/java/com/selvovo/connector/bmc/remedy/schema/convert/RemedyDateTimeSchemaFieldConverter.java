/*
 * Builds date-time schema fields for SOAP elements of type xsd:dateTime and REST fields of type
 * DATE_TIME, each bounded from 1970-01-01 to 2038-01-18 at midnight UTC. For every artifact type
 * except work orders, a few well-known date fields are also mapped to shared field templates. SOAP
 * elements are matched by underscored names such as "Scheduled_Start_Date", and REST fields by
 * spaced database names such as "Scheduled Start Date". Only the REST path maps "Activate Time".
 */
package com.selvovo.connector.bmc.remedy.schema.convert;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdlElement;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField.RemedyRestFieldDataType;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class RemedyDateTimeSchemaFieldConverter extends RemedySchemaFieldConverter<Date> {
    /**
     * The underscored identities double as the SOAP element names that are compared in
     * applyDateConstraints.
     */
    private static final String SCHEDULED_START_IDENTITY = "Scheduled_Start_Date";
    private static final String ACTUAL_START_START_IDENTITY = "Actual_Start_Date";
    private static final String REQUESTED_START_IDENTITY = "Requested_Start_Date";
    private static final String RESPONDED_DATE_IDENTITY = "Responded_Date";
    private static final String REPORTED_DATE_IDENTITY = "Reported_Date";
    /**
     * Unlike the others, this identity contains a space, and only the REST mapping uses it.
     */
    private static final String ACTIVATE_TIME_IDENTITY = "Activate Time";
    /**
     * Each template is created with the identity string passed as both of its arguments.
     */
    private static final FieldTemplate<Date> SCHEDULED_START = FieldTemplate.newFieldTemplate(
            SCHEDULED_START_IDENTITY, SCHEDULED_START_IDENTITY);
    private static final FieldTemplate<Date> ACTUAL_START = FieldTemplate.newFieldTemplate(ACTUAL_START_START_IDENTITY,
            ACTUAL_START_START_IDENTITY);
    private static final FieldTemplate<Date> REQUESTED_START = FieldTemplate.newFieldTemplate(
            REQUESTED_START_IDENTITY, REQUESTED_START_IDENTITY);
    private static final FieldTemplate<Date> REPORTED_DATE = FieldTemplate.newFieldTemplate(REPORTED_DATE_IDENTITY,
            REPORTED_DATE_IDENTITY);
    private static final FieldTemplate<Date> RESPONDED_DATE = FieldTemplate.newFieldTemplate(RESPONDED_DATE_IDENTITY,
            RESPONDED_DATE_IDENTITY);
    private static final FieldTemplate<Date> ACTIVATE_TIME = FieldTemplate.newFieldTemplate(ACTIVATE_TIME_IDENTITY,
            ACTIVATE_TIME_IDENTITY);

    @Override
    public boolean canConvert(RemedyWsdlElement element) {
        // This is an exact string comparison that includes the "xsd:" prefix, so a type written
        // with any other prefix is not accepted.
        return element.getType().equals("xsd:dateTime");
    }

    @Override
    public boolean canConvert(RemedyRestField restField) {
        return restField.getDataType().equals(RemedyRestFieldDataType.DATE_TIME);
    }

    @Override
    protected FieldBuilder<Date, ?> createField(ValueWithLabel artifactType, RemedyWsdlElement element) {
        DateTimeFieldBuilder builder = newDateTimeField();
        applyDateConstraints(artifactType, element.getName(), builder);
        return builder;
    }

    @Override
    protected FieldBuilder<Date, ?> createField(ValueWithLabel artifactType, RemedyRestField restField) {
        DateTimeFieldBuilder builder = newDateTimeField();
        applyDateConstraintsForRestField(artifactType, restField.getFieldDatabaseName(), builder);
        return builder;
    }

    public static DateTimeFieldBuilder newDateTimeField() {
        // Both bounds are recomputed through new calendars on every call.
        return Fields.newDateTimeField().minValue(getMinValue()).maxValue(getMaxValue());
    }

    /**
     * return Jan, 1, 1970, UTC time
     */
    private static Date getMinValue() {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time of day and milliseconds that the constructor filled in,
        // so the bound is exactly midnight UTC rather than a moment that varies between runs.
        c.clear();
        c.set(Calendar.YEAR, 1970);
        // Calendar months are zero-based, so 0 is January.
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DATE, 1);
        return c.getTime();
    }

    /**
     * return Jan, 18, 2038, UTC time
     */
    private static Date getMaxValue() {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // The same clear() is needed here so that the upper bound falls exactly at midnight UTC.
        c.clear();
        c.set(Calendar.YEAR, 2038);
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DATE, 18);
        return c.getTime();
    }

    private void applyDateConstraints(ValueWithLabel artifactType, String soapFieldName, DateTimeFieldBuilder builder) {
        // Work-order fields keep only the bounds and are never mapped to a template.
        if (!RemedyArtifactType.isWorkOrder(artifactType)) {
            applyDateConstraints(builder, soapFieldName);
        }

    }

    private void applyDateConstraints(DateTimeFieldBuilder builder, String soapFieldName) {
        // These are independent ifs, but the identities are all different, so at most one mapping
        // applies to any given name.
        if (SCHEDULED_START_IDENTITY.equals(soapFieldName)) {
            builder.mapsTo(SCHEDULED_START);
        }
        if (ACTUAL_START_START_IDENTITY.equals(soapFieldName)) {
            builder.mapsTo(ACTUAL_START);
        }
        if (REQUESTED_START_IDENTITY.equals(soapFieldName)) {
            builder.mapsTo(REQUESTED_START);
        }
        if (REPORTED_DATE_IDENTITY.equals(soapFieldName)) {
            builder.mapsTo(REPORTED_DATE);
        }
        if (RESPONDED_DATE_IDENTITY.equals(soapFieldName)) {
            builder.mapsTo(RESPONDED_DATE);
        }
    }

    private void applyDateConstraintsForRestField(ValueWithLabel artifactType, String databaseName,
            DateTimeFieldBuilder builder) {
        if (!RemedyArtifactType.isWorkOrder(artifactType)) {
            applyDateConstraintsForRestField(builder, databaseName);
        }

    }

    /**
     * REST database names use spaces where the SOAP names use underscores; for example, "Reported
     * Date" and "Reported_Date" both map to REPORTED_DATE.
     */
    private void applyDateConstraintsForRestField(DateTimeFieldBuilder builder, String databaseName) {
        if ("Scheduled Start Date".equals(databaseName)) {
            builder.mapsTo(SCHEDULED_START);
        }
        if ("Actual Start Date".equals(databaseName)) {
            builder.mapsTo(ACTUAL_START);
        }
        if ("Requested Start Date".equals(databaseName)) {
            builder.mapsTo(REQUESTED_START);
        }
        if ("Reported Date".equals(databaseName)) {
            builder.mapsTo(REPORTED_DATE);
        }
        if ("Responded Date".equals(databaseName)) {
            builder.mapsTo(RESPONDED_DATE);
        }
        // This mapping has no SOAP counterpart.
        if ("Activate Time".equals(databaseName)) {
            builder.mapsTo(ACTIVATE_TIME);
        }
    }

}
