/*
 * Turns the log files that the log files service lists into zip entry sources, optionally keeping
 * only files last modified within a number of past days. A file whose name contains "metrics" is
 * filed under the metrics category, and every other file under logs. The no-argument getSources
 * passes an empty interval, so it includes every log file.
 */
package com.selvovo.internal.hub.logging.export;

import com.selvovo.hub.applicationstate.FileZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributorWithInterval;
import com.selvovo.hub.logging.LogFilesService;

import java.io.File;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class LogsZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributorWithInterval {

    private final LogFilesService logFilesService;

    @Inject
    LogsZipEntryStreamSourceContributor(LogFilesService logFilesService) {
        this.logFilesService = logFilesService;
    }

    @Override
    public List<ZipEntryStreamSource> getSources() {
        return getSources(Optional.empty());
    }

    @Override
    public List<ZipEntryStreamSource> getSources(Optional<Integer> pastDays) {
        // An absent interval becomes 0, which getFiles treats as no filtering.
        return getFiles(pastDays.orElse(0)).stream().map(log -> FileZipEntryStreamSource.create(getCategory(log), log))
                .collect(Collectors.toList());
    }

    private Set<File> getFiles(int pastDays) {
        // Zero or a negative count means no limit, so the date filter runs only for a positive
        // count.
        if (pastDays > 0) {
            return logFilesService.getLogFiles().stream()
                    .filter(file -> isInTheInterval(pastDays, convertTimestampToLocalDate(file.lastModified()))).collect(Collectors.toSet());
        }
        return logFilesService.getLogFiles();
    }

    private boolean isInTheInterval(int pastDays, LocalDate lastModification) {
        // Compares calendar days in the system zone, and the boundary day is included. With
        // pastDays 2 on the 10th, files modified any time on the 8th or later are kept.
        return lastModification.compareTo(LocalDate.now(ZoneId.systemDefault()).minusDays(pastDays)) >= 0;
    }

    private LocalDate convertTimestampToLocalDate(long lastModified) {
        return Instant.ofEpochMilli(lastModified).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private String getCategory(File log) {
        if (isMetrics(log)) {
            return "metrics";
        }
        return "logs";
    }

    private boolean isMetrics(File log) {
        // Case-sensitive substring match anywhere in the name, so "app-metrics.log" goes to
        // metrics and "Metrics.log" goes to logs.
        return log.getName().contains("metrics");
    }

}
