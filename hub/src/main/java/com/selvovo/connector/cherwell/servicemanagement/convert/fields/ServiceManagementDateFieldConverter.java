/*
 * Turns date-only field definitions into date fields that reject values before the start of 1901.
 * The lower bound is midnight in the repository's timezone offset. That offset is read from the
 * repository state provider each time a builder is created.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.fields;

import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectFieldDefinition;
import com.selvovo.connector.cherwell.servicemanagement.repository.ServiceManagementRetrieveRepositoryStateOperation;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

public class ServiceManagementDateFieldConverter implements ServiceManagementFieldConverter<Date> {

    /**
     * Only read inside applyFieldConstraints, to get the offset used for the minimum date.
     */
    private final RepositoryStateProvider repositoryStateProvider;

    public ServiceManagementDateFieldConverter(RepositoryStateProvider repositoryStateProvider) {
        this.repositoryStateProvider = repositoryStateProvider;
    }

    @Override
    public boolean canConvert(BusinessObjectFieldDefinition definition) {
        // Only definitions with a date and no time match; date-and-time definitions go to the
        // date-time converter. A definition with a time but no date matches neither converter.
        return definition.hasDate() && !definition.hasTime();
    }

    @Override
    public FieldBuilder<Date, ?> createFieldBuilder(BusinessObjectFieldDefinition definition,
            ManagedFields managedFields) {
        DateFieldBuilder builder = managedFields.newDateField();
        applyFieldConstraints(builder);
        return builder;
    }

    /**
     * The offset is fetched again on every call, so the bound follows the offset current at build
     * time. For example, an offset of +02:00 gives a minimum of 1900-12-31T22:00Z.
     */
    private void applyFieldConstraints(DateFieldBuilder builder) {
        ZoneOffset timezoneOffset = ServiceManagementRetrieveRepositoryStateOperation
                .getTimezoneOffset(repositoryStateProvider);
        builder.minValue(Date.from(LocalDateTime.of(1901, 01, 01, 0, 0).toInstant(timezoneOffset)));
    }
}
