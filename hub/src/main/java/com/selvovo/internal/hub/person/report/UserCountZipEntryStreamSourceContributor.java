/*
 * Lists the zip entries that make up the user count report. getSources takes today's date once and
 * builds two breakdown groups, one for current usage and one for the twelve-month period, each
 * starting at a date from AggregateUserCountService. It then appends four common files: the
 * settings JSON, the final counts CSV, the README and a blank override template. Each entry is
 * given a lambda or method reference that writes its content, not the content itself. The README
 * template is read once, when the class initializes, from a resource found relative to this
 * class's package.
 */
package com.selvovo.internal.hub.person.report;

import com.google.common.collect.ImmutableList;
import com.google.common.io.Resources;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.UserCountReport;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.person.AggregateUserCountService;
import com.selvovo.hub.person.settings.UserCountSettingsJsonReportCollector;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import org.springframework.stereotype.Component;

/**
 * Captures user counts for various time periods and outputs a zip archive with details for those counts.
 */
@Component
@UserCountReport
class UserCountZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor {
    /**
     * Category names passed as the first argument of each source; breakdown sources also pass
     * USER_COUNT_REPORT in a one-element list as their last argument.
     */
    private static final String USER_COUNT_REPORT = "user-count";
    private static final String CURRENT_USAGE_BREAKDOWN = "current-usage-breakdown";
    private static final String TWELVE_MONTH_USAGE_BREAKDOWN = "12-month-usage-breakdown";

    /**
     * The numeric prefixes are part of the file names themselves, and getReadmeContents passes
     * these four names to the template in prefix order 1 to 4.
     */
    private static final String RAW_USER_FILE = "1-raw-data.csv";
    private static final String DEDUPLICATED_USERS_FILE = "2-deduplicated-based-on-user-fields.csv";
    private static final String RECONCILED_USERS_FILE = "3-reconciled-based-on-settings.csv";
    private static final String UNMATCHED_USERS_FILE = "4-unmatched-based-on-settings.csv";
    private static final String FINAL_COUNTS_FILE = "final-counts.csv";
    private static final String PERSON_OVERRIDE_TEMPLATE_FILE = "person-reconciliation-template.csv";
    private static final String README_FILE = "README.txt";
    private static final String USER_COUNT_SETTINGS_FILE = "user-count-settings.json";

    /**
     * README_FILE is a compile-time constant, so it already has its value when this static
     * initializer calls readHelpFile.
     */
    private static final String README_FILE_TEMPLATE = readHelpFile();

    private final PersonObservationCsvReportService personObservationReportService;
    private final UserCountSettingsJsonReportCollector userCountSettingsJsonReportCollector;
    private final UserCountCsvReportService userCountReportService;
    private final AggregateUserCountService aggregateUserCountService;
    /**
     * A fresh Gson built here, so it carries only these two options and none of the adapters any
     * SerializationConfigurator registers elsewhere; pretty printing keeps the settings file
     * readable, and disabling HTML escaping writes characters such as < > & = literally rather
     * than as unicode escapes.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private static String readHelpFile() {
        URL url = UserCountZipEntryStreamSourceContributor.class.getResource(README_FILE);
        return CheckedExecutor.call(() -> Resources.toString(url, StandardCharsets.UTF_8));
    }

    @Override
    public List<ZipEntryStreamSource> getSources() {
        // Taken once and shared by both breakdowns, so both periods end on the same day even if
        // the call spans midnight.
        LocalDate endDate = LocalDate.now();
        List<ZipEntryStreamSource> commonFiles = ImmutableList.of(
                new StringZipEntryStreamSource(
                        USER_COUNT_REPORT,
                        USER_COUNT_SETTINGS_FILE,
                        () -> gson.toJson(userCountSettingsJsonReportCollector.collect())),
                new CsvWriterZipEntryStreamSource(
                        USER_COUNT_REPORT,
                        FINAL_COUNTS_FILE,
                        userCountReportService::outputReport),
                new StringZipEntryStreamSource(
                        USER_COUNT_REPORT,
                        README_FILE,
                        this::getReadmeContents),
                new CsvWriterZipEntryStreamSource(
                        USER_COUNT_REPORT,
                        PERSON_OVERRIDE_TEMPLATE_FILE,
                        personOverrideTemplateConsumer()));

        // Resulting order is the four current-usage entries, then the four twelve-month entries,
        // then the four common files.
        return ImmutableList.<ZipEntryStreamSource>builder()
                .addAll(getUserCountBreakdownSources(CURRENT_USAGE_BREAKDOWN,
                        aggregateUserCountService.getCurrentUserCountStartDate(),
                        endDate))
                .addAll(getUserCountBreakdownSources(TWELVE_MONTH_USAGE_BREAKDOWN,
                        aggregateUserCountService.getTwelveMonthCountStartDate(),
                        endDate))
                .addAll(commonFiles)
                .build();
    }

    /**
     * Builds four CSV entries for one period, all bounded by the same startDate and endDate; the
     * list order is raw, reconciled, deduplicated, unmatched, which is not the order of the
     * numeric file prefixes.
     */
    private List<ZipEntryStreamSource> getUserCountBreakdownSources(String category, LocalDate startDate, LocalDate endDate) {
        return ImmutableList.of(
                new CsvWriterZipEntryStreamSource(
                        category,
                        RAW_USER_FILE,
                        consumer -> personObservationReportService
                                .outputReportIncludingMetadataAndExcludedFromUserCountColumn(startDate, endDate, consumer),
                        ImmutableList.of(USER_COUNT_REPORT)),
                new CsvWriterZipEntryStreamSource(
                        category,
                        RECONCILED_USERS_FILE,
                        consumer -> personObservationReportService
                                .outputReconciledHandlesReport(startDate, endDate, consumer),
                        ImmutableList.of(USER_COUNT_REPORT)),
                new CsvWriterZipEntryStreamSource(
                        category,
                        DEDUPLICATED_USERS_FILE,
                        consumer -> personObservationReportService
                                .outputUnreconciledHandlesReport(startDate, endDate, consumer),
                        ImmutableList.of(USER_COUNT_REPORT)),
                new CsvWriterZipEntryStreamSource(
                        category,
                        UNMATCHED_USERS_FILE,
                        consumer -> personObservationReportService
                                .outputUnmatchedHandlesReport(startDate, endDate, consumer),
                        ImmutableList.of(USER_COUNT_REPORT)));
    }

    /**
     * Positional fill: the template's placeholders must match these seven names in this order, so
     * adding or reordering a file means changing both the template and this call; a literal
     * percent sign in the template must be written as %%.
     */
    private String getReadmeContents() {
        return String.format(README_FILE_TEMPLATE,
                USER_COUNT_SETTINGS_FILE,
                RAW_USER_FILE,
                DEDUPLICATED_USERS_FILE,
                RECONCILED_USERS_FILE,
                UNMATCHED_USERS_FILE,
                FINAL_COUNTS_FILE,
                PERSON_OVERRIDE_TEMPLATE_FILE);
    }

    /**
     * Supplies the template's content: a single header row of four column names and no data rows.
     */
    @SuppressWarnings("checkstyle:lineLength")
    private Consumer<Consumer<List<String>>> personOverrideTemplateConsumer() {
        return rowConsumer -> rowConsumer.accept(ImmutableList.of(
                "Repository ID",
                "Tasktop Generated Repository Person Identifier",
                "Overridden Repository ID",
                "Overridden Tasktop Generated Repository Person Identifier"));
    }

    @SuppressWarnings({"checkstyle:redundantmodifier", "checkstyle:hiddenfield"})
    UserCountZipEntryStreamSourceContributor(PersonObservationCsvReportService personObservationReportService,
            UserCountSettingsJsonReportCollector userCountSettingsJsonReportCollector,
            UserCountCsvReportService userCountReportService,
            AggregateUserCountService aggregateUserCountService) {
        // All four collaborators arrive through this constructor when the component is created.
        this.personObservationReportService = personObservationReportService;
        this.userCountSettingsJsonReportCollector = userCountSettingsJsonReportCollector;
        this.userCountReportService = userCountReportService;
        this.aggregateUserCountService = aggregateUserCountService;
    }
}
