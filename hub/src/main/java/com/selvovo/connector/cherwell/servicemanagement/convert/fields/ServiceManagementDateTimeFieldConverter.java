/*
 * Turns definitions that carry both a date and a time into date-time fields. Four well-known field
 * names are mapped onto the standard created, due, completed and modified artifact fields. The
 * same 1901 lower bound as for date fields is applied in the repository's timezone offset. A fixed
 * list of field names is also marked VOLATILE. Mappings are applied first and constraints second,
 * on the same builder.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;
import com.selvovo.connector.cherwell.servicemanagement.repository.ServiceManagementRetrieveRepositoryStateOperation;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.List;

public class ServiceManagementDateTimeFieldConverter implements ServiceManagementFieldConverter<Date> {

    //@formatter:off
    private static final List<String> DATE_FIELDS_OFF_BY_ONE_SECOND = ImmutableList.of(
            "AcknowledgedDateTime", 
            "HoldDate",
            "HoldReviewDate",
            "ResolvedDateTime");
    //@formatter:on

    private final RepositoryStateProvider repositoryStateProvider;

    /**
     * The provider is kept so the timezone offset can be read when each builder is created, not
     * once at construction.
     */
    public ServiceManagementDateTimeFieldConverter(RepositoryStateProvider repositoryStateProvider) {
        this.repositoryStateProvider = repositoryStateProvider;
    }

    @Override
    public boolean canConvert(BusinessObjectFieldDefinition definition) {
        return definition.hasDate() && definition.hasTime();
    }

    @Override
    public FieldBuilder<Date, ?> createFieldBuilder(BusinessObjectFieldDefinition definition,
            ManagedFields managedFields) {
        DateTimeFieldBuilder builder = managedFields.newDateTimeField();
        applyFieldMappings(builder, definition);
        applyFieldConstraints(builder, definition);
        return builder;
    }

    private void applyFieldMappings(DateTimeFieldBuilder builder, BusinessObjectFieldDefinition definition) {
        // Names are compared ignoring case, so "createddatetime" also maps to CREATED. Any other
        // name gets no mapping and stays a plain field of the artifact.
        if ("CreatedDateTime".equalsIgnoreCase(definition.getName())) {
            builder.mapsTo(ArtifactFields.CREATED);
        } else if ("DueDate".equalsIgnoreCase(definition.getName())) {
            builder.mapsTo(ArtifactFields.DUE);
        } else if ("ClosedDateTime".equalsIgnoreCase(definition.getName())) {
            builder.mapsTo(ArtifactFields.COMPLETED);
        } else if ("LastModifiedDateTime".equalsIgnoreCase(definition.getName())) {
            builder.mapsTo(ArtifactFields.MODIFIED);
        }
    }

    private void applyFieldConstraints(DateTimeFieldBuilder builder, BusinessObjectFieldDefinition definition) {
        ZoneOffset timezoneOffset = ServiceManagementRetrieveRepositoryStateOperation
                .getTimezoneOffset(repositoryStateProvider);
        // Midnight 1901-01-01 in the repository offset. For example, an offset of -05:00 gives a
        // bound of 1901-01-01T05:00Z.
        builder.minValue(Date.from(LocalDateTime.of(1901, 01, 01, 0, 0).toInstant(timezoneOffset)));
        // Only these four names are set to VOLATILE. Every other date-time field keeps whatever
        // volatility the builder starts with.
        if (DATE_FIELDS_OFF_BY_ONE_SECOND.contains(definition.getName())) {
            builder.volatility(Volatility.VOLATILE);
        }
    }
}
