/*
 * Serves configuration change history to the REST layer. Query parameters are validated and
 * combined into a storage filter, the delta storage returns one page of entries, and the converter
 * maps them into a REST page that carries the total and the offset. A separate set of methods
 * reads records that belong to an upload id from transfer storage. Further methods expose example
 * entries that have an import id, for use as import filter options.
 */
package com.selvovo.internal.services.rest.controllers;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.services.rest.model.WebServicePreconditions.validate;
import static java.util.Optional.of;
import static java.util.Optional.ofNullable;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter.ConfigurationDeltaStorageFilterBuilder;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter.ImportFilter;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter.User;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageService;
import com.selvovo.hub.configuration.transfer.ConfigurationTransferDeltaStorageService;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.model.TimeFrame;
import com.selvovo.internal.services.rest.converters.ConfigurationHistoryConverter;
import com.selvovo.services.rest.model.RestConfigurationHistoryRecord;
import com.selvovo.services.rest.model.RestConfigurationHistoryRecordPage;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationHistoryController {

    private final ConfigurationDeltaStorageService configurationDeltaStorageService;
    private final ConfigurationTransferDeltaStorageService configurationTransferDeltaStorageService;
    private final ConfigurationHistoryConverter configurationHistoryConverter;
    private final DeploymentEnvironmentService environmentService;
    /**
     * In hosted environments, entries by this account name are excluded from listed history.
     */
    public static final String SERVICE_ACCOUNT_NAME = "service-account-tasktop";

    @Inject
    ConfigurationHistoryController(ConfigurationDeltaStorageService configurationDeltaStorageService,
            ConfigurationTransferDeltaStorageService configurationTransferDeltaStorageService,
            ConfigurationHistoryConverter configurationHistoryConverter,
            DeploymentEnvironmentService environmentService) {
        this.configurationDeltaStorageService = configurationDeltaStorageService;
        this.configurationTransferDeltaStorageService = configurationTransferDeltaStorageService;
        this.configurationHistoryConverter = configurationHistoryConverter;
        this.environmentService = environmentService;
    }

    /**
     * Builds the filter first, so invalid parameter combinations fail validation before storage is
     * queried; total and offset come from the storage page, not from the request.
     */
    public RestConfigurationHistoryRecordPage list(int offset, int pageSize, @Nullable String searchText,
            @Nullable String user, boolean withUnknownUser,
            @Nullable String startDate, @Nullable String endDate,
            @Nullable String importFilter, boolean withNoImport, boolean withImport) {
        ConfigurationDeltaStorageFilter filter = createFilter(searchText, user, withUnknownUser, startDate, endDate,
                importFilter, withNoImport, withImport);
        Page<ConfigurationDeltaEntry> deltas = configurationDeltaStorageService.list(offset, pageSize, filter);
        List<RestConfigurationHistoryRecord> records = configurationHistoryConverter.toRest(deltas.getItems());
        return new RestConfigurationHistoryRecordPage(deltas.getTotal(), deltas.getOffset(), records);
    }

    /**
     * Each optional parameter group is validated and converted by its own helper, and these
     * helpers throw on contradictory input. The hosted-environment exclusion is added after the
     * builder chain and is applied regardless of the caller's user filter.
     */
    public ConfigurationDeltaStorageFilter createFilter(@Nullable String searchText, @Nullable String user,
            boolean withUnknownUser, @Nullable String startDate,
            @Nullable String endDate,
            @Nullable String importFilter, boolean withNoImport, boolean withImport) {
        ConfigurationDeltaStorageFilterBuilder builder = ConfigurationDeltaStorageFilter.builder()
                .searchText(Optional.ofNullable(searchText))
                .user(toUser(user, withUnknownUser))
                .timeFrame(toTimeFrame(startDate, endDate))
                .importFilter(toImport(importFilter, withNoImport, withImport));
        if (environmentService.get().isHosted()) {
            builder.excludedUser(Optional.of(new User(of(SERVICE_ACCOUNT_NAME))));
        }
        return builder.create();
    }

    /**
     * Visits every stored entry for the upload and converts each one without details; the
     * collected records are returned as an immutable copy.
     */
    public List<RestConfigurationHistoryRecord> listUploadedHistoryRecordsWithoutDetails(String uploadId) {
        List<RestConfigurationHistoryRecord> records = new ArrayList<>();
        configurationTransferDeltaStorageService.visit(uploadId, (entry) -> {
            records.add(configurationHistoryConverter.toRestWithoutDetails(entry));
            return true;
        });
        return ImmutableList.copyOf(records);
    }

    /**
     * Fetches a single record of the upload by id and converts it with its details.
     */
    public RestConfigurationHistoryRecord retrieveUploadedRecordDetails(String uploadId, String recordId) {
        return configurationHistoryConverter
                .toRestHistoryRecord(configurationTransferDeltaStorageService.retrieve(uploadId, recordId));
    }

    /**
     * Each exemplar entry that has an import id is converted into a full history record and
     * returned in the order the storage service provides.
     */
    public List<RestConfigurationHistoryRecord> getImportOptions() {
        return configurationDeltaStorageService.retrieveExemplarEntriesWithImportId().stream()
                .map(configurationHistoryConverter::toRestHistoryRecord).collect(Collectors.toList());
    }

    /**
     * Validation runs before conversion: a start date with an empty or null end date, or the
     * reverse, is rejected. When both are null or empty, the result is empty and no time filter is
     * applied. Otherwise both strings are parsed to instants.
     */
    private Optional<TimeFrame> toTimeFrame(@Nullable String startDate, @Nullable String endDate) {
        validate(bothOrNoneAreProvided(startDate, endDate),
                "Either both or none of startDate and endDate must be provided");
        if (Strings.isNullOrEmpty(startDate)) {
            return Optional.empty();
        } else {
            // The validation above already guarantees that both values are non-empty here;
            // checkNotNull only narrows the nullable type for the analyser.
            return Optional.of(TimeFrame.create(toInstant(checkNotNull(startDate)), toInstant(checkNotNull(endDate))));
        }
    }

    /**
     * Parses an ISO local date (year-month-day) and takes the start of that day in the JVM's
     * default zone, so the end date becomes midnight at the beginning of that day and the result
     * depends on the server's time zone.
     */
    private Instant toInstant(String dateString) {
        try {
            return LocalDate.parse(dateString).atStartOfDay(ZoneId.systemDefault()).toInstant();
        } catch (DateTimeParseException e) {
            // A parse failure becomes a validation exception that names the rejected string and
            // keeps the parse error as its cause.
            throw ValidationStatus.builder().add("\"{0}\" is not a valid date", e, dateString).toException();
        }
    }

    /**
     * Null and empty are treated alike, so an empty string counts as not provided.
     */
    private boolean bothOrNoneAreProvided(@Nullable String startDate, @Nullable String endDate) {
        return (Strings.isNullOrEmpty(startDate) && Strings.isNullOrEmpty(endDate))
                || (!Strings.isNullOrEmpty(startDate) && !Strings.isNullOrEmpty(endDate));
    }

    /**
     * There are three outcomes. withUnknownUser gives a user filter with no name, meaning entries
     * without a user. A non-null user gives a filter for that name. Null with false gives empty,
     * meaning no user filtering. A non-null user together with withUnknownUser fails validation.
     */
    private Optional<User> toUser(@Nullable String user, boolean withUnknownUser) {
        validate(user == null || !withUnknownUser, "Cannot provide both non-null user and true withUnknownUser");
        if (withUnknownUser) {
            return Optional.of(new User(Optional.empty()));
        } else {
            return Optional.ofNullable(user).map(u -> new User(of(u)));
        }
    }

    /**
     * withNoImport matches entries without an import. A non-null importFilter matches that import,
     * while withImport without a filter matches any import, because an empty id is passed. With
     * none of these there is no import filtering. Combining withNoImport with either of the others
     * fails validation.
     */
    private Optional<ImportFilter> toImport(@Nullable String importFilter, boolean withNoImport, boolean withImport) {
        validate(importFilter == null || !withNoImport, "Cannot provide both non-null importFilter and true withNoImport");
        validate(!withNoImport || !withImport, "Cannot enable both withNoImport and withImport");
        if (withNoImport) {
            return Optional.of(ImportFilter.createMatchingNoImport());
        } else if (importFilter != null || withImport) {
            return Optional.of(ImportFilter.createMatchingImport(ofNullable(importFilter)));
        } else {
            return Optional.empty();
        }
    }
}
