/*
 * Supplies one zip entry source per crash report file that the log files service lists, each filed
 * under the "crash-reports" category, so crash reports can be bundled into a zip export. The list
 * is rebuilt on every getSources call.
 */
package com.selvovo.internal.hub.logging.export;

import com.google.common.base.Preconditions;
import com.selvovo.hub.applicationstate.FileZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;
import com.selvovo.hub.logging.LogFilesService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class CrashReportZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor {

    private final LogFilesService logFilesService;

    @Inject
    CrashReportZipEntryStreamSourceContributor(LogFilesService logFilesService) {
        // Fails with a NullPointerException at construction when no service is given, instead of
        // on the first getSources call.
        this.logFilesService = Preconditions.checkNotNull(logFilesService);
    }

    @Override
    public List<ZipEntryStreamSource> getSources() {
        return logFilesService.getCrashReportFiles().stream().map(log -> FileZipEntryStreamSource.create("crash-reports", log))
                .collect(Collectors.toList());
    }
}
