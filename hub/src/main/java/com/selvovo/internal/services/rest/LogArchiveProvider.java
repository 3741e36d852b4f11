/*
 * Packs every log file reported by the log files service into one zip archive and writes it to the
 * caller's output stream, filing each file under a metrics or logs category chosen from its name.
 * The writer is fully filled before serve writes it out.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.applicationstate.FileZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipOutputStreamWriter;
import com.selvovo.hub.logging.LogFilesService;

import java.io.File;
import java.io.OutputStream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LogArchiveProvider {
    private final LogFilesService logFilesService;

    @Inject
    LogArchiveProvider(LogFilesService logfilesService) {
        this.logFilesService = logfilesService;
    }

    public void serve(OutputStream outputStream) {
        createArchiveWriter().write(outputStream);
    }

    private ZipOutputStreamWriter createArchiveWriter() {
        ZipOutputStreamWriter writer = ZipOutputStreamWriter.create();

        logFilesService.getLogFiles().stream()
                .map(log -> FileZipEntryStreamSource.create(getCategory(log), log))
                .forEach(z -> writer.append(z));
        return writer;
    }

    private String getCategory(File log) {
        // Plain substring match on the file name, so app-metrics.log goes to metrics and
        // server.log goes to logs.
        return log.getName().contains("metrics") ? "metrics" : "logs";
    }

}
