package com.selvovo.hub.applicationstate;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Application state export (part 001) with contributors wired by Spring: report contributors only
 * reach their own exports, folders and names are normalised and made unique, a failing source is
 * recorded without stopping the export, and the past-days interval reaches interval contributors.
 */
class ApplicationStateExportTest {

    /**
     * Contributor with no report annotation, so it belongs to the default export. Its sources
     * exercise normalisation: "Task Logs" and "task.logs" both become the folder "task-logs".
     */
    public static class Diagnostics implements ZipEntryStreamSourceContributorWithInterval {
        @Override
        public List<ZipEntryStreamSource> getSources() {
            // The no-argument form means no interval, so the default export can still call it.
            return getSources(Optional.empty());
        }

        @Override
        public List<ZipEntryStreamSource> getSources(Optional<Integer> pastDays) {
            // The content records the interval it was given, so the test can see that the
            // past-days value arrived.
            return List.of(new StringZipEntryStreamSource("Task Logs", "run.log", () -> "days=" + pastDays),
                    new StringZipEntryStreamSource("task.logs", "run.log", () -> "second"),
                    new ZipEntryStreamSource("Task Logs", "broken.log") {
                        @Override
                        public void write(OutputStream os) throws IOException {
                            throw new IOException("disk gone");
                        }
                    });
        }
    }

    /**
     * Reaches the user count report and, as the default export test shows, the default export too.
     */
    @UserCountReport
    public static class Users implements ZipEntryStreamSourceContributor {
        @Override
        public List<ZipEntryStreamSource> getSources() {
            return List.of(new StringZipEntryStreamSource("usage", "users.txt", () -> "3"));
        }
    }

    /**
     * Reaches only the customer usage report; the default export never holds "usage/customer.txt".
     */
    @CustomerUsageReport
    public static class Usage implements ZipEntryStreamSourceContributor {
        @Override
        public List<ZipEntryStreamSource> getSources() {
            return List.of(new StringZipEntryStreamSource("usage", "customer.txt", () -> "c"));
        }
    }

    private static AnnotationConfigApplicationContext context;
    private static ApplicationStateService service;

    @BeforeAll
    static void wire() {
        context = new AnnotationConfigApplicationContext(ApplicationStateService.class, Diagnostics.class,
                Users.class, Usage.class);
        service = context.getBean(ApplicationStateService.class);
    }

    @AfterAll
    static void close() {
        context.close();
    }

    /**
     * Keys follow zip entry order. Folder entries such as "task-logs/" map to empty text. A
     * repeated entry name would overwrite the earlier one, so the key check would fail on it.
     */
    private static Map<String, String> unzip(byte[] zip) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    void defaultExportHoldsDiagnosticsAndUserCountWithFailuresRecorded() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        service.export(out, Optional.of(7));
        Map<String, String> entries = unzip(out.toByteArray());

        // Both "run.log" sources are kept, and the later one gets the ".2" suffix. The failing
        // source still has an entry, and its error goes into a separate listing.
        assertThat(entries.keySet()).containsExactlyInAnyOrder("task-logs/", "task-logs/run.log",
                "task-logs/run.log.2", "task-logs/broken.log", "usage/", "usage/users.txt",
                "failed-to-export-files.txt");
        // The two contents are joined because the test does not fix which source received the
        // suffix.
        assertThat(entries.get("task-logs/run.log") + entries.get("task-logs/run.log.2"))
                .contains("days=Optional[7]").contains("second");
        // Failures are listed by their normalised path, followed by the exception message.
        assertThat(entries.get("failed-to-export-files.txt")).startsWith("task-logs/broken.log: ")
                .contains("disk gone");
    }

    @Test
    void reportExportsHoldOnlyTheirOwnContributors() throws IOException {
        ByteArrayOutputStream usage = new ByteArrayOutputStream();
        service.exportCustomerUsageReport(usage);
        assertThat(unzip(usage.toByteArray())).containsOnlyKeys("usage/", "usage/customer.txt");

        ByteArrayOutputStream users = new ByteArrayOutputStream();
        service.exportUserCountReport(users);
        assertThat(unzip(users.toByteArray())).containsOnlyKeys("usage/", "usage/users.txt");
    }
}
